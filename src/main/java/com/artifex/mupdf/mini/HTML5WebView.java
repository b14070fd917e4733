/*
 * Wraps a JavaScript-enabled WebView in its own FrameLayout, and callers add that layout rather
 * than the WebView to their views. When a page asks for fullscreen video, the custom view joins
 * the layout and the WebView is hidden. hideCustomView undoes this and tells the page, whether the
 * chrome client or the owner calls it.
 */
package com.artifex.mupdf.mini;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A WebView inside a FrameLayout, which also holds a page's fullscreen (custom) video view while
 * it shows.
 */
public class HTML5WebView extends WebView {
    private final FrameLayout layout;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public HTML5WebView(Activity activity) {
        super(activity);
        layout = new FrameLayout(activity);
        layout.addView(this);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new AppWebViewClient(activity));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                layout.addView(view);
                // Hides the web content while the custom view fills the frame.
                setVisibility(GONE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    public FrameLayout getLayout() {
        return layout;
    }

    public boolean inCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        // Without a custom view there is nothing to hide; otherwise the callback was stored with
        // it and is non-null.
        if (customView == null)
            return;
        layout.removeView(customView);
        customView = null;
        setVisibility(VISIBLE);
        // Tells the page that fullscreen ended, after the WebView is visible again.
        customViewCallback.onCustomViewHidden();
    }
}
