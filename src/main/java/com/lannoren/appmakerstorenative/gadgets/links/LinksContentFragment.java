/*
 * Shows one stored link inside an embedded WebView and lets the user open the same address in an
 * external app. The view is built first, and then a cursor loader queries "links_item" for the row
 * whose id is the parent id taken from the fragment arguments. When that row arrives, its "url"
 * column drives both the WebView and the button's click handler. If the query returns no row, or
 * there is no connection, no page is loaded and the button gets no listener.
 */
package com.lannoren.appmakerstorenative.gadgets.links;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

public class LinksContentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Loader id used both to start the loader and to recognise its callbacks; it is the only id
     * these callbacks handle.
     */
    public static final int LOADER = 1;
    private WebView webView;
    private Button button;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_links_content, container, false);
        webView = (WebView)rootView.findViewById(R.id.webView);
        button = (Button)rootView.findViewById(R.id.button);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing followed
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on so that pages needing scripts render; the lint warning for this
        // is suppressed on the method.
        webSettings.setJavaScriptEnabled(true);
        // Started after webView and button are assigned, because onLoadFinished writes to both;
        // initLoader reuses an existing loader with the same id.
        getLoaderManager().initLoader(LOADER, getArguments(), this);

        return rootView;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {
            case LOADER:
                // The args are the fragment arguments passed to initLoader, so the selected row is
                // the one whose _id equals the parent id stored there.
                long parentId = GadgetParamBundle.getParentId(args);

                return new CursorLoader(getActivity(),
                        AppProvider.contentUri("links_item"), null,
                        "_id = ?",
                        new String[]{String.valueOf(parentId)}, null);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case LOADER:
                 // Only the first row is read; an empty result leaves the WebView blank.
                 if(data.moveToFirst()){
                     final String url = data.getString(data.getColumnIndex("url"));

                     // When offline, neither the page nor the button listener is set, so pressing
                     // the button does nothing.
                     if(CheckInternetConnection.isConnect(getActivity())){
                     	webView.loadUrl(url);
                         button.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 // Built on each click from the url captured when the row loaded.
                                 Intent browserOpenIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                 try {
                                     startActivity(browserOpenIntent);
                                 } catch (ActivityNotFoundException e) {
                                     // no app can open this link
                                 }
                             }
                         });
                     }
                 }
                 break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
