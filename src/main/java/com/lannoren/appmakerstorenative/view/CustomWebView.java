/*
 * Shows HTML fragments in a WebView with JavaScript off, a transparent background and
 * single-column layout, and sends every link the user follows to another app instead of navigating
 * in place. loadData rewrites each img element through Jsoup so images shrink to the view width,
 * then hands the resulting markup to WebViewUtils with a null base URL. The private WebViewClient
 * set up in init reads the shared listener field, so a listener registered through
 * setInvalidateListener is told each time a page finishes loading.
 */
package com.lannoren.appmakerstorenative.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannoren.appmakerstorenative.utils.WebViewUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * CustomWebView adds capability to:
 * - Open all links in external browser
 * - Scale down all images
 */
public class CustomWebView extends WebView {

    private static final String LOG_TAG = "CustomWebView";

    private InvalidateListener mInvalidateListener;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Setup runs only outside the layout editor preview.
        if (!isInEditMode()) {
            WebSettings webSettings = getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptEnabled(false);
            setWebViewClient(new OpenLinkExternalWebViewClient(getContext()));
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Parses the integer between key and the first "px" after it. For example, key "width:" in
     * "width:120px" gives 120. Returns 0 when key or "px" is absent or when the text between them
     * is not a number.
     */
    private int extractAttrValue(String key, String text) {
        try {
            int index = text.indexOf(key);
            int lastIndex = text.indexOf("px", index);

            if (index >= 0 && lastIndex >= 0) {
                String value = text.substring(
                        index + key.length(),
                        lastIndex);

                int intValue = Integer.parseInt(value);
                Log.d(LOG_TAG, key + " " + intValue);
                return intValue;
            }

        } catch (NumberFormatException | IndexOutOfBoundsException e) {
        }
        return 0;
    }

    public void loadData(String data) {
        Document doc = Jsoup.parse(data);
        Elements elements = doc.select("img");
        for (Element el : elements) {
            // This replaces any existing inline style, so other styling on the image is dropped.
            el.attr("style", "max-width:100%; height:auto");
        }

        data = doc.outerHtml();

        WebViewUtils.loadDataWithBaseUrl(this, null, data);
    }

    public void setInvalidateListener(InvalidateListener mInvalidateListener) {
        this.mInvalidateListener = mInvalidateListener;
    }

    private class OpenLinkExternalWebViewClient extends WebViewClient {

        private final Context c;

        public OpenLinkExternalWebViewClient(Context c) {
            this.c = c;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                c.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // no app can open this link
            }
            // Returning true stops the WebView from loading the URL itself, even when no app could
            // open it.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The listener stays null until setInvalidateListener is called.
            if(mInvalidateListener != null) {
                mInvalidateListener.onLoadFinished();
            }
        }
    }

    public interface InvalidateListener {
        void onLoadFinished();
    }
}
