// Stand-in for the YouTube player service's base activity (a player service, not rebuilt here).
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here; the library's base activity manages the lifecycle of its player views.
 */
public class YouTubeBaseActivity extends Activity {
}
