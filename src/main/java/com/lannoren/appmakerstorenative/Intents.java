package com.lannoren.appmakerstorenative;

import android.content.Intent;
import android.net.Uri;

public class Intents {

    /**
     * Opens the video in the YouTube app, or in the browser when the app is not installed.
     */
    public static Intent youtubeIntent(String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
