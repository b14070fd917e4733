package com.artifex.mupdf.mini;

import android.util.Base64;

/**
 * The keys are stored Base64-encoded and decoded on every call.
 */
public class KeyConstant {
    private static final String DEVELOPER_KEY = "QUl6YVN5QVdzamU1WDRlcXk1a1N4bHVrbmVzeGlJLTBlZFpwb1pR";
    private static final String YOUTUBE_API_KEY = "QUp6VDU0VGHJHAL9PjqMBYYaqBerFLtxpOHSsRPbKWzZh8N1AAiw";

    static String getDeveloperKey() {
        // The bytes are turned into a String with the platform default charset.
        return new String(Base64.decode(DEVELOPER_KEY, Base64.DEFAULT));

    }

    static String getYoutubeApiKey() {
        return new String(Base64.decode(YOUTUBE_API_KEY, Base64.DEFAULT));
    }

}
