/*
 * Lets a page view's internal links move the reader; DocumentActivity maps the page to a pager
 * item.
 */
package com.artifex.mupdf.mini;

/**
 * Moves the reader to a page of the document, as an internal link asks.
 */
public interface PageRender {
    void gotoPage(int page);
}
