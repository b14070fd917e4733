/*
 * Starts the app under Robolectric the way Android would and prints what appears. The launcher
 * intent goes to MainActivity, then a VIEW intent for the -Dpdf file goes to DocumentActivity
 * under the -Dqualifiers device. Password dialogs are answered from -Dpassword, and every pager
 * item is laid out in turn to report the pages it drew. It asserts nothing and fails only on an
 * exception.
 */
package com.artifex.mupdf.mini;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seltadex.racecar.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the app under Robolectric as Android would, and prints what shows: the launcher's intent on
 * MainActivity, then the PDF named by -Dpdf in DocumentActivity as a VIEW intent. -Dqualifiers picks
 * the device (sw600dp-land: a tablet in landscape); -Dpassword (a comma-separated list) answers the password dialog,
 * and Cancel when the list runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // At launch MainActivity has a dialog up, and the line prints whether it is showing.
        System.out.println("launch: splash dialog showing " + ShadowDialog.getLatestDialog().isShowing());

        // Qualifiers set after the launch affect only the reader built next.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(System.getProperty("pdf"))), "application/pdf");
        DocumentActivity reader = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        // Splitting an empty property gives one empty string, so with no -Dpassword the first
        // dialog gets Cancel; with wrong,secret the answers are "wrong", then "secret", then ""
        // (Cancel) for any further dialog.
        String[] passwords = System.getProperty("password", "").split(",");
        // Repeats while the latest dialog is a showing AlertDialog; idling after each answer lets
        // a retry dialog replace it before the next check.
        for (int i = 0; ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            String password = i < passwords.length ? passwords[i] : "";
            System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " <- " + password);
            ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(password);
            dialog.getButton(password.isEmpty() ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        if (reader.isFinishing()) {
            System.out.println("reader closed");
            return;
        }
        System.out.println("pager items: " + reader.adapter.getCount());
        for (int item = 0; item < reader.adapter.getCount(); item++) {
            // Jumping without animation and then idling makes the item built and rendered before
            // it is looked up by tag.
            reader.pager.setCurrentItem(item, false);
            ShadowLooper.idleMainLooper();
            View layout = reader.pager.findViewWithTag(item);
            for (int id : new int[]{R.id.page_view, R.id.page_view1, R.id.page_view2}) {
                PageView page = layout.findViewById(id);
                // Only visible page views are printed, which skips the hidden second view of
                // spread item 0 and the ids missing from a layout.
                if (page != null && page.getVisibility() == View.VISIBLE)
                    System.out.println("item " + item + ": page " + page.pageNumber + " drawn "
                            + (page.bitmap == null ? "nothing" : page.bitmap.getWidth() + "x" + page.bitmap.getHeight()));
            }
        }
    }
}
