// Stand-in for the YouTube player service's initialization results.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING, INVALID_APPLICATION_SIGNATURE;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // Shows the bare constant name, unlike the library's localized error dialog.
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
