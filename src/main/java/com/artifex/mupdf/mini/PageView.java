/*
 * Shows one rendered page in a view whose zoom and pan state live in scale, offsetX and offsetY.
 * Touches go first to a pinch detector and then, when no pinch is running, to a tap and scroll
 * detector. A tap resolves to a link of the page or to a screen third, and every outcome, like
 * every size change, goes to the CustomPagerAdapter. setBitmap and setError deliver results back
 * and reset the view state.
 */
package com.artifex.mupdf.mini;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.artifex.mupdf.fitz.Link;
import com.artifex.mupdf.fitz.Quad;

/**
 * Draws one page's bitmap, fit to the view's width, with its search hits. Taps follow links or page
 * back (left third), forward (right third) or toggle the reader's bar (middle); a pinch zooms the
 * page and a drag pans it.
 */
public class PageView extends View {
    /**
     * Must be set before the view is laid out, since onSizeChanged calls it.
     */
    protected CustomPagerAdapter actionListener;
    protected int pageNumber;
    protected Bitmap bitmap;
    protected Link[] links;
    protected Quad[] hits;
    protected boolean error;
    /**
     * scale 1 is the bitmap drawn at its own size, which fits the view's width; the offsets are
     * the scroll in scaled pixels, counted from the scaled bitmap's top-left corner.
     */
    protected float scale = 1, offsetX, offsetY;
    protected final GestureDetector detector;
    protected final ScaleGestureDetector scaleDetector;
    protected final Paint hitPaint = new Paint();

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hitPaint.setColor(0x80FFEB3B);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this detector.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances are the last position minus the current one, so adding them
                // moves the content with the finger: a drag to the left raises offsetX.
                pan(offsetX + dx, offsetY + dy);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setActionListener(CustomPagerAdapter actionListener) {
        this.actionListener = actionListener;
    }

    public void setBitmap(Bitmap bitmap, boolean wentBack, Link[] links, Quad[] hits) {
        this.bitmap = bitmap;
        this.links = links;
        this.hits = hits;
        error = false;
        scale = 1;
        offsetX = 0;
        // Returning to a page from the next one shows its bottom: a 1000-pixel-tall bitmap in an
        // 800-pixel view starts at offsetY 200, while a bitmap shorter than the view starts at 0.
        offsetY = wentBack ? Math.max(0, bitmap.getHeight() - getHeight()) : 0;
        invalidate();
    }

    public void setError() {
        // Drops the bitmap, so onDraw paints red and nothing else.
        bitmap = null;
        error = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reports the new size with the page number; the readsOnePagePerItem test shows the bitmap
        // ends up as wide as the view.
        actionListener.onPageViewSizeChanged(w, h, this, pageNumber);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event; the other detector is skipped during a pinch, so
        // two fingers do not also pan or tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            detector.onTouchEvent(event);
        return true;
    }

    protected void tap(float x, float y) {
        // Converts the tap into unzoomed bitmap coordinates, the space in which links are tested
        // and hits drawn: at scale 2 with offsetX 100, a tap at x 50 gives px 75.
        float px = (x + offsetX) / scale, py = (y + offsetY) / scale;
        if (links != null) {
            for (Link link : links) {
                if (!link.bounds.contains(px, py))
                    continue;
                // A link without a URI is internal and goes to its page; any URI containing
                // "vimeo", whatever its scheme, goes to the Vimeo player, and every other URI to
                // gotoURI.
                if (link.uri == null)
                    actionListener.gotoPage(link.page);
                else if (link.uri.contains("vimeo"))
                    actionListener.playVimeoVideo(link.uri);
                else
                    actionListener.gotoURI(link.uri);
                // The first link that holds the tap wins, and the page-turn zones are then
                // skipped.
                return;
            }
        }
        // The zones use the raw view x, not the zoomed x, so they stay fixed on screen: on a
        // 320-pixel-wide view they split at about 107 and 213.
        if (x < getWidth() / 3f)
            actionListener.goBackward();
        else if (x > getWidth() * 2 / 3f)
            actionListener.goForward();
        else
            actionListener.toggleUI();
    }

    /** Zooms from fit-width to four times about the focus; the pager swipes only at fit-width. */
    protected void zoom(float factor, float focusX, float focusY) {
        float newScale = Math.max(1, Math.min(4, scale * factor));
        // Keeps the bitmap point under the focus fixed: from scale 1 and offset 0, a factor of 2
        // about focusX 100 gives x = 100 * 2 - 100 = 100, and bitmap point 100 still sits under
        // the fingers.
        float x = (offsetX + focusX) * newScale / scale - focusX, y = (offsetY + focusY) * newScale / scale - focusY;
        scale = newScale;
        pan(x, y);
        // Only a page back at fit width lets the pager swipe again.
        actionListener.setViewPagerEnable(scale == 1);
    }

    protected void pan(float x, float y) {
        if (bitmap == null)
            return;
        // Clamps each offset between 0 and the scaled bitmap's size minus the view's size; for a
        // 1080-pixel bitmap in a 1080-pixel view at scale 2 the range is 0 to 1080, and at scale 1
        // it is 0 (the upper bound is never below 0 after max).
        offsetX = Math.max(0, Math.min(x, bitmap.getWidth() * scale - getWidth()));
        offsetY = Math.max(0, Math.min(y, bitmap.getHeight() * scale - getHeight()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (error)
            canvas.drawColor(Color.RED);
        if (bitmap == null)
            return;
        // Translating before scaling puts bitmap point p at p * scale - offset, the inverse of
        // what tap computes.
        canvas.translate(-offsetX, -offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (hits != null)
            for (Quad hit : hits)
                canvas.drawRect(hit.ul_x, hit.ul_y, hit.lr_x, hit.lr_y, hitPaint);
    }
}
