/*
 * Shows one blog entry in a WebView. onCreateView reads the entry row selected by the parent id in
 * the fragment arguments and fills placeholders in the blog-item.html asset with the row's body
 * and photo. When comments are allowed, it adds the facebook-comments.html asset pointed at a
 * share URL, then loads the page with that URL as its base. The entry title goes to the action
 * bar. Pop-up windows opened by page scripts are routed by FacebookPopupChromeClient into a dialog
 * holding a second WebView.
 */
package com.lannoren.appmakerstorenative.gadgets.blog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.WebViewUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * A fragment representing a single Blog content screen.
 */
public class BlogContentFragment extends Fragment {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_blog_content, container, false);
        Bundle bundle = getArguments();
        long id = GadgetParamBundle.getParentId(bundle);

        // The inflated layout's root view is itself the WebView, so this cast depends on that
        // layout.
        WebView wv = (WebView) rootView;
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Without multiple-window support, WebView never calls onCreateWindow, so the popup client
        // below would never see script-opened windows.
        settings.setSupportMultipleWindows(true);

        final Activity activity = getActivity();

        wv.setWebViewClient(new WebViewUtils.OpenLinkExternalWebViewClient(activity));
        FacebookPopupChromeClient webChromeClient = new FacebookPopupChromeClient(activity);
        wv.setWebChromeClient(webChromeClient);

        // For Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, WebView blocks mixed content and third-party cookies by default. These
            // calls allow http resources and cookies for embedded third-party content.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }

        Cursor cursor = activity.getContentResolver().query(AppProvider.contentUri("blog_item", id), null, null, null, null);
        // Only the first row is used. With no row, nothing is loaded and the action bar title
        // stays as it was.
        if (cursor.moveToFirst()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String photo = cursor.getString(cursor.getColumnIndex("photo_original"));
            String text = cursor.getString(cursor.getColumnIndex("body"));
            // Only a stored value of exactly 1 turns on the comments block.
            boolean isFacebookCommentsCount = cursor.getInt(
                    cursor.getColumnIndex("comments_allowed")) == 1;

            try {
                String blog_item = readAssetToString(activity, "blog-item.html");
                String key = getString(R.string.api_key);
                // Share URL is host + "/" + api key + "/#blog-" + id, so id 42 ends in
                // "/#blog-42". It fills the comments {url} slot and serves as the page's base URL.
                String open_graph = getString(R.string.host_share_links) + "/" + key + "/#blog-" + id;
                String facebook_comments;
                if (isFacebookCommentsCount) {
                    facebook_comments = readAssetToString(activity, "facebook-comments.html");
                    facebook_comments = facebook_comments.replace("{url}", open_graph);
                } else {
                    facebook_comments = "";
                }
                // {title} is always emptied; the title is shown only in the action bar.
                blog_item = blog_item.replace("{title}", "");
                blog_item = blog_item.replace("{text}", text != null ? text : "");
                blog_item = blog_item.replace("{image}", photo != null ? photo : "");
                // {display} receives "display:none" when the photo is null or empty, and empty
                // text otherwise.
                blog_item = blog_item.replace("{display}", TextUtils.isEmpty(photo) ? "display:none" : "");
                blog_item = blog_item.replace("{comments}", facebook_comments);
                WebViewUtils.loadDataWithBaseUrl(wv, open_graph, blog_item);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(title)) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        }
        cursor.close();

        return rootView;
    }

    /**
     * Reads the asset line by line and joins the lines with no separators, so "a\nb" becomes "ab".
     */
    public static String readAssetToString(Context c, String assetFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getAssets().open(assetFile)));
        String restoredText = "";
        String line;
        while ((line = in.readLine()) != null ) {
            restoredText += line;
        }
        in.close();
        return restoredText;
    }

    /**
     * Holds the context through a WeakReference so the client does not keep the activity
     * reachable.
     */
    private static class FacebookPopupChromeClient extends WebChromeClient {
        private static final String TAG = "FBPopupChromeClient";
        final private WeakReference<Context> mContextRef;

        public FacebookPopupChromeClient(Context context) {
            this.mContextRef = new WeakReference<>(context);
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            Log.d(TAG, "new window (onCreateWindow method)");
            Context context = mContextRef.get();
            if(context != null) {
                final Dialog dialog2 = new Dialog(context);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View serverView = inflater.inflate(R.layout.blog_dialog_popup, null);
                WebView wv = (WebView) serverView.findViewById(R.id.webView);
                wv.getSettings().setSaveFormData(false);
                ImageButton button = (ImageButton) serverView.findViewById(android.R.id.button1);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog2.cancel();
                    }
                });
                // Every navigation inside the popup stays in the popup WebView.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "vw client shouldOverrideUrlLoading method get url: " + url);
                        view.loadUrl(url);
                        return true;
                    }
                });
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                wv.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        dialog2.cancel();
                        super.onCloseWindow(window);
                    }
                });
            dialog2.setContentView(serverView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // The transport must hold the new WebView before the message is sent, and true must be
            // returned, for the window request to succeed.
            transport.setWebView(wv);
            resultMsg.sendToTarget();
            dialog2.show();
            return true;
            } else {
                return false;
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            Log.i(TAG, "close window");
            super.onCloseWindow(window);
        }
    }
}
