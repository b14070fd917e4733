/*
 * Shows a cancelable progress dialog while a WebView page loads and dismisses it when loading
 * finishes. Cancelling the dialog finishes the host activity. A single dialog is built on the
 * first page start and shown again for later loads.
 */
package com.artifex.mupdf.mini;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebViewClient extends WebViewClient {
    private final Activity activity;
    private static final String LOADING_MSG = "Please Wait\n\nLoading...";
    /**
     * Null until the first onPageStarted while the activity is not finishing; after that it is
     * kept and reused for the client's lifetime.
     */
    private ProgressDialog dialog;

    public AppWebViewClient(Activity activity) {
        this.activity = activity;
    }

    // Execute when the page finish loading
    public void onPageFinished(WebView view, String url) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPageFinished(view, url);
    }

    //To show your custom message on loading Webpage
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // No dialog is created or shown once the activity is finishing.
        if (!activity.isFinishing()) {
            if (dialog == null) {
                dialog = ProgressDialog.show(activity, "", LOADING_MSG, false, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        });
            } else {
                dialog.show();
            }
        }

        super.onPageStarted(view, url, favicon);
    }
}
