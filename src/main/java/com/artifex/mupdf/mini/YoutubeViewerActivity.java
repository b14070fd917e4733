/*
 * Plays a Vimeo video in an HTML5WebView, under a toolbar with a close button. onCreate normalizes
 * the "url" extra and then either restores the web view's saved state or asks VimeoExtractor for
 * the video's streams. The extractor's callback picks the highest listed quality and loads that
 * stream URL into the web view on the UI thread. The lifecycle methods stop, save and destroy the
 * web view. Back first leaves the web view's custom full-screen view.
 */
package com.artifex.mupdf.mini;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Map;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class YoutubeViewerActivity extends Activity implements View.OnClickListener {

    HTML5WebView mWebView;
    FrameLayout rootView;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = getIntent().getExtras().getString("url");

        if (value.contains("hdembed")) {
            value = value.replace("hdembed", "http");
        } else if (value.contains("embed")) {
            value = value.replace("embed", "http");
        }

        mWebView = new HTML5WebView(this);

        // After recreation the saved web view state is reused, and no new extraction starts.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            initVimeoExtractor(value);
        }
        rootView = mWebView.getLayout();

        //Add close button
        RelativeLayout toolbarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.toolbar_vimeo, null);

        //Set Layout Parameters for the toolbar
        toolbarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toolbarLayout.setMinimumHeight(100);

        //Find the close button and add click listener to it
        ImageView close = toolbarLayout.findViewById(R.id.btnClose);
        close.setOnClickListener(this);

        //Add toolbar to root view of HTML5WebView
        rootView.addView(toolbarLayout);

        setContentView(rootView);
    }

    private void initVimeoExtractor(String vimeoUrl) {
        final String videoId = vimeoUrl.replace("https://player.vimeo.com/video/", "");
        VimeoExtractor.getInstance().fetchVideoWithIdentifier(videoId, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                Log.d("VimeoExtractor", "Success");
                String downloadURL = "";
                // Qualities are tried from 1080p down to 270p; if there are no streams or none of
                // those keys is present, nothing is loaded.
                if (video.hasStreams()) {
                    final Map<String, String> videoStreams = video.getStreams();

                    // Pick the highest available quality
                    if (videoStreams.containsKey("1080p")) {
                        downloadURL = String.valueOf(videoStreams.get("1080p"));
                    } else if (videoStreams.containsKey("720p")) {
                        downloadURL = String.valueOf(videoStreams.get("720p"));
                    } else if (videoStreams.containsKey("360p")) {
                        downloadURL = String.valueOf(videoStreams.get("360p"));
                    } else if (videoStreams.containsKey("270p")) {
                        downloadURL = String.valueOf(videoStreams.get("270p"));
                    } else {
                        downloadURL = "";
                    }
                    if (!downloadURL.equals("")) {
                        final String finalUrl = downloadURL;
                        // The web view must be touched on the UI thread, so the load is posted
                        // there from the extractor callback.
                        YoutubeViewerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(finalUrl);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failure is only logged, and nothing is loaded.
                Log.d("VimeoExtractor", "Failure");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebView.stopLoading();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate when the activity is recreated.
        mWebView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the web view shows its custom full-screen view only leaves that view, and the
        // key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.inCustomView()) {
            mWebView.hideCustomView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view along with the activity.
        mWebView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;
        }
    }
}
