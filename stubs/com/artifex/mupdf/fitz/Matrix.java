// Replacement for MuPDF's fitz Matrix: a scale, the only transform that the project makes.
package com.artifex.mupdf.fitz;

public class Matrix {
    /**
     * Only a and d exist here; MuPDF's Matrix also holds b, c, e and f.
     */
    public float a, d;

    public Matrix(float scale) {
        a = d = scale;
    }
}
