// Replacement for MuPDF's fitz Rect, in page space (points, y down from the page's top).
package com.artifex.mupdf.fitz;

public class Rect {
    public float x0, y0, x1, y1;

    public Rect(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /**
     * Only scales here; MuPDF also applies shear and translation.
     */
    public Rect transform(Matrix m) {
        x0 *= m.a;
        x1 *= m.a;
        y0 *= m.d;
        y1 *= m.d;
        return this;
    }

    public boolean contains(float x, float y) {
        return x >= x0 && x < x1 && y >= y0 && y < y1;
    }
}
