// Replacement for MuPDF's fitz Document, which no registry serves: only the members that the
// project calls, handing the work on to Apache PDFBox. PDF only, so never reflowable.
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Document {
    public static final String META_INFO_TITLE = "info:Title";

    final byte[] data;
    PDDocument pdf;

    Document(byte[] data) {
        this.data = data;
        try {
            pdf = Loader.loadPDF(data);
        } catch (InvalidPasswordException e) {
            pdf = null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Document openDocument(String path) {
        try {
            return new Document(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The mimetype is ignored, so the bytes are always parsed as PDF, whereas MuPDF uses it to
     * pick the document handler.
     */
    public static Document openDocument(byte[] buffer, String mimetype) {
        return new Document(buffer);
    }

    public boolean needsPassword() {
        return pdf == null;
    }

    public boolean authenticatePassword(String password) {
        try {
            pdf = Loader.loadPDF(data, password);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int countPages() {
        return pdf.getNumberOfPages();
    }

    public String getMetaData(String key) {
        // Keys other than the title give null here, while MuPDF also answers keys such as
        // info:Author.
        return META_INFO_TITLE.equals(key) ? pdf.getDocumentInformation().getTitle() : null;
    }

    public boolean isReflowable() {
        return false;
    }

    public void layout(float width, float height, float em) {
    }

    public long makeBookmark(int page) {
        return page;
    }

    public int findBookmark(long mark) {
        return (int) mark;
    }

    public Page loadPage(int number) {
        return new Page(this, pdf.getPage(number), number);
    }
}
