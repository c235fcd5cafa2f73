/*
 * Shows one information entry. onCreateView finds the photo, title, HTML description and address
 * views, then starts a cursor loader with the fragment's arguments. onLoadFinished fills those
 * views from the information_item row whose _id equals the parent id read from those arguments. A
 * non-empty address is shown and made tappable; a tap opens a geo: intent built from the entry's
 * coordinates, with the address as the query.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.view.CustomWebView;

/**
 * The page of an information entry without children: photo, title, description and address.
 */
public class InformationContentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id passed to initLoader; onCreateLoader does not check its id argument.
     */
    public static final int LOADER = 1;
    private ImageView imageView;
    private TextView textViewTitle;
    private CustomWebView webViewDescription;
    private TextView textViewAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_information_content, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.imageViewInformationContent);
        textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitleInformationContent);
        webViewDescription = (CustomWebView) rootView.findViewById(R.id.htmlTextViewInformationContent);
        textViewAddress = (TextView) rootView.findViewById(R.id.textViewAddressInformationContent);
        // The view fields are assigned before the loader starts because onLoadFinished writes to
        // them.
        getLoaderManager().initLoader(LOADER, getArguments(), this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The parent id from the arguments is used as this entry's own _id; a null projection
        // returns every column.
        return new CursorLoader(getActivity(), AppProvider.contentUri("information_item"), null,
                "_id = ?", new String[]{String.valueOf(GadgetParamBundle.getParentId(args))}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // With no matching row, the views stay as inflated; data is assumed non-null.
        if (!data.moveToFirst()) {
            return;
        }
        String url = CursorUtils.getString(data, "photo_large");
        if (!TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            Glider.show(getActivity(), url, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textViewTitle.setText(CursorUtils.getString(data, "title"));
        String description = CursorUtils.getString(data, "description");
        // An empty description loads nothing into the web view.
        if (!TextUtils.isEmpty(description)) {
            webViewDescription.loadData(description);
        }
        final String address = CursorUtils.getString(data, "address");
        if (TextUtils.isEmpty(address)) {
            textViewAddress.setVisibility(View.GONE);
        } else {
            textViewAddress.setVisibility(View.VISIBLE);
            textViewAddress.setText(address);
            // For example, latitude 10.5, longitude 20 and address "Main St 1" give
            // geo:10.5,20?q=Main%20St%201, since Uri.encode escapes the space.
            final String geo = "geo:" + CursorUtils.getString(data, "latitude") + "," + CursorUtils.getString(data, "longitude")
                    + "?q=" + Uri.encode(address);
            // The listener is set only in this branch, and a hidden address view gets no listener.
            textViewAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
                }
            });
        }
    }

    /**
     * Only strings are copied out of the cursor, so nothing needs to be released here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
