/*
 * Shows a YouTube video named by the "url" extra of the launching intent, under a top bar with a
 * masthead image and a close button. onCreate starts player initialization. On success, getVideoId
 * turns the URL into an id and the player loads it. On failure, a recovery dialog is shown whose
 * result re-runs initialization. Configuration and fullscreen changes both go through doLayout.
 */
package com.artifex.mupdf.mini;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFeedActivity extends YouTubeFailureRecoveryActivity implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.OnFullscreenListener, View.OnClickListener {

    /**
     * Request code for the recovery dialog; onActivityResult matches on it to retry
     * initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Static, so it is shared by every instance; onInitializationSuccess overwrites it with the id
     * parsed from each new URL.
     */
    public static String YOUTUBE_VIDEO_CODE = "pT68FS3YbQ4"; // enter video code here, within the double-quotes
    ImageView apazineLogo;
    LinearLayout topBar, homeLayout;
    private boolean fullscreen;
    private YouTubePlayerView youTubeView;
    private ImageView closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_feed_layout);
        youTubeView = findViewById(R.id.youtube_view);
        apazineLogo = findViewById(R.id.apazineLogo);
        topBar = findViewById(R.id.topBar);
        homeLayout = findViewById(R.id.layout_home);

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        File dataFolder = getDataFolder(this); //Main dir on device

        File imgFile = new File(dataFolder, "masthead.png");
        try {
            new FileInputStream(imgFile).close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The bitmap is decoded only when the masthead file exists, so without it the logo keeps
        // whatever the layout gives it.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            apazineLogo.setImageBitmap(bitmap);
        }

        youTubeView.initialize(KeyConstant.getDeveloperKey(), this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors get the service's dialog, whose outcome returns through
        // onActivityResult with RECOVERY_DIALOG_REQUEST; other errors only show a long toast built
        // from the error_player string.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // A restored player keeps its own video, so the intent URL is only parsed and loaded on a
        // fresh start.
        if (!wasRestored) {
            String value = getIntent().getExtras().getString("url");
            YOUTUBE_VIDEO_CODE = getVideoId(value);
            player.loadVideo(YOUTUBE_VIDEO_CODE);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries for any resultCode once the recovery dialog closes.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(KeyConstant.getDeveloperKey(), this);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return findViewById(R.id.youtube_view);
    }

    public File getDataFolder(Context context) {
        File Main_dir = null;

        // Tries the fixed folder only when external storage is mounted, creating it if missing;
        // when that is skipped or the folder still is not a directory, the check below falls back
        // to the app's private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Main_dir = new File("data/data/com.seltadex.racecar",
                    "/pdfReader/" + "/pdf/Masthead/");

            if (!Main_dir.isDirectory()) {
                Main_dir.mkdirs();
            }

        }
        if (Main_dir == null || !Main_dir.isDirectory()) {
            Main_dir = context.getFilesDir();
        }

        return Main_dir;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        doLayout();
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
        doLayout();
    }

    public static String getVideoId(String videoUrl) {
        String pattern = ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    private void doLayout() {

        // The top bar follows orientation only: landscape hides it and portrait shows it, whatever
        // value onFullscreen passed in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen = true;
        } else {
            fullscreen = false;
        }
        if (fullscreen) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view's tag rather than its id; only the "closeButton" tag closes the
        // screen.
        String tag = v.getTag().toString();
        switch (tag) {
            case "closeButton":
                finish();
                break;
        }
    }
}
