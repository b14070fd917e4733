// Replacement for MuPDF's fitz AndroidDrawDevice: renders a page with PDFBox into an Android Bitmap.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;

public class AndroidDrawDevice {
    public static Matrix fitPage(Page page, int width, int height) {
        Rect bounds = page.getBounds();
        return new Matrix(Math.min(width / bounds.x1, height / bounds.y1));
    }

    public static Matrix fitPageWidth(Page page, int width) {
        return new Matrix(width / page.getBounds().x1);
    }

    public static Bitmap drawPage(Page page, Matrix ctm) {
        // Only ctm.a is used and d is ignored, unlike MuPDF, which draws with the whole matrix.
        java.awt.image.BufferedImage image = page.render(ctm.a);
        int w = image.getWidth(), h = image.getHeight();
        return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
    }
}
