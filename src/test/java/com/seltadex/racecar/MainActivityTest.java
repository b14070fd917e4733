/*
 * Launches MainActivity under Robolectric with a launcher intent and checks two things: a splash
 * dialog is showing with a solid colour behind its content, and the first ReactNative log line
 * names the expected main component.
 */
package com.seltadex.racecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheSplashDialogAndStartsTheMainComponent() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.seltadex.racecar");
        // setup() drives the activity through create, start and resume, so the dialog has already
        // been shown when the test reads it.
        Robolectric.buildActivity(MainActivity.class, launcher).setup();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(0xFF1565C0, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertEquals("Running \"Apazine\"", ShadowLog.getLogsForTag("ReactNative").get(0).msg);
    }
}
