/*
 * Holds app-wide constants: request codes, the app package name, fixed storage paths, a title and
 * a share message.
 */
package com.artifex.mupdf.mini;

public class Constants {

    public static final int REQ_START_STANDALONE_PLAYER = 1;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    public static final String APP_NAME = "com.example.magreader";
    public static final String INTERNAL_STORAGE_DIRECTORY = "data/data/com.example.magreader";
    public static final String TEMP_LOCAL_PATH = "/data/user/0/com.example.magreader/ProductDetails/";
    public static final String LOCAL_PATH = "/data/user/0/com.example.magreader/ProductDetails/pdfs";
    public static final String TITLE = "Sample Motorsport Monthly";
    public static final String MSG_TEXT = "Information shared successfully.";
    /**
     * Unlike the other fields, these two are not final, so they are shared mutable state that any
     * code can reassign at runtime.
     */
    public static String PdfName = "";
    public static String PDF_LOCAL_PATH = "";
}
