// Replacement for MuPDF's fitz Link: its bounds and its target, a uri or a page of the document.
package com.artifex.mupdf.fitz;

public class Link {
    public Rect bounds;
    public int page = -1;
    public String uri;

    Link(Rect bounds) {
        this.bounds = bounds;
    }
}
