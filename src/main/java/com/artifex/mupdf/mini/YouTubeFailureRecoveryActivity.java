/*
 * An abstract YouTube player activity that leaves the provider, and the initialization callbacks
 * of OnInitializedListener, for subclasses to supply.
 */
package com.artifex.mupdf.mini;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the activities that play a YouTube video; a failed initialization is retried through the
 * provider that the subclass returns.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
