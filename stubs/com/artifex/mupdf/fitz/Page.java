// Replacement for MuPDF's fitz Page on a PDFBox page: bounds, links and text search, in page space
// (points from the crop box's top left corner, y down).
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Page {
    final Document doc;
    final PDPage page;
    final int number;

    Page(Document doc, PDPage page, int number) {
        this.doc = doc;
        this.page = page;
        this.number = number;
    }

    public Rect getBounds() {
        // The page's Rotate entry is ignored, so width and height never swap here, unlike MuPDF's
        // bounds for a quarter-turned page.
        PDRectangle box = page.getCropBox();
        return new Rect(0, 0, box.getWidth(), box.getHeight());
    }

    /** The replacement's bridge to AndroidDrawDevice: PDFBox draws the page at this scale. */
    public BufferedImage render(float scale) {
        try {
            return new PDFRenderer(doc.pdf).renderImage(number, scale);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Link[] getLinks() {
        PDRectangle box = page.getCropBox();
        List<Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink))
                    continue;
                PDAnnotationLink pdLink = (PDAnnotationLink) annotation;
                PDRectangle r = pdLink.getRectangle();
                Link link = new Link(new Rect(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
                        r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY()));
                PDDestination destination = pdLink.getDestination();
                if (pdLink.getAction() instanceof PDActionURI)
                    link.uri = ((PDActionURI) pdLink.getAction()).getURI();
                else if (pdLink.getAction() instanceof PDActionGoTo)
                    destination = ((PDActionGoTo) pdLink.getAction()).getDestination();
                // Internal links get a page index and a null uri here, whereas MuPDF gives them a
                // uri for the document to resolve.
                if (destination instanceof PDPageDestination)
                    link.page = doc.pdf.getPages().indexOf(((PDPageDestination) destination).getPage());
                links.add(link);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return links.toArray(new Link[0]);
    }

    /** Each word that holds the needle, case aside, gives the quad of the needle's characters. */
    public Quad[] search(final String needle) {
        final List<Quad> hits = new ArrayList<>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    // PDFBox passes one word per call, so a needle containing a space never
                    // matches here, unlike MuPDF, which also finds phrases across words.
                    String word = text.toLowerCase();
                    int at = word.indexOf(needle.toLowerCase());
                    for (; at >= 0 && at + needle.length() <= positions.size(); at = word.indexOf(needle.toLowerCase(), at + 1)) {
                        TextPosition first = positions.get(at), last = positions.get(at + needle.length() - 1);
                        hits.add(new Quad(first.getXDirAdj(), first.getYDirAdj() - first.getHeightDir(),
                                last.getXDirAdj() + last.getWidthDirAdj(), last.getYDirAdj()));
                    }
                }
            };
            stripper.setStartPage(number + 1);
            stripper.setEndPage(number + 1);
            stripper.writeText(doc.pdf, Writer.nullWriter());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return hits.toArray(new Quad[0]);
    }
}
