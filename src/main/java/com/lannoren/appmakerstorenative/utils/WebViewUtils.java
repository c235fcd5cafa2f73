package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    /**
     * Shows the html page as if it was loaded from baseUrl (relative links and plugins like facebook comments need it).
     */
    public static void loadDataWithBaseUrl(WebView webView, String baseUrl, String html) {
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    /**
     * Opens every link the user follows in an external app (browser, dialer, mail) instead of the web view.
     */
    public static class OpenLinkExternalWebViewClient extends WebViewClient {

        private final Activity mActivity;

        public OpenLinkExternalWebViewClient(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No activity to open " + url);
            }
            return true;
        }
    }
}
