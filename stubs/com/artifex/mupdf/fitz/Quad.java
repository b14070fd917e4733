// Replacement for MuPDF's fitz Quad: a search hit's corners, upper left and lower right.
package com.artifex.mupdf.fitz;

public class Quad {
    /**
     * MuPDF's Quad also has ur and ll corners.
     */
    public float ul_x, ul_y, lr_x, lr_y;

    public Quad(float ul_x, float ul_y, float lr_x, float lr_y) {
        this.ul_x = ul_x;
        this.ul_y = ul_y;
        this.lr_x = lr_x;
        this.lr_y = lr_y;
    }

    public Quad transform(Matrix m) {
        ul_x *= m.a;
        lr_x *= m.a;
        ul_y *= m.d;
        lr_y *= m.d;
        return this;
    }
}
