/*
 * Renders the company page from three CursorLoaders filtered by the gadget id. The item row fills
 * the description and URL, contact rows become tappable rows and location rows become plain rows.
 * While listing contacts it also collects one ContentValues per recognised contact type into
 * contactData, which the add-contact button passes to the system contact editor. onLoadFinished
 * dispatches on the loader id, and each reload rebuilds its own section from scratch.
 */
package com.lannoren.appmakerstorenative.gadgets.about_us;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.AppSchema2.ContactsAndSocialsFromGadgetId2;
import com.lannoren.appmakerstorenative.data.AppSchema2.LocationsFromGadgetId2;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.view.CustomWebView;

import java.util.ArrayList;

/**
 * The company page: description, web site, contacts and socials, locations.
 */
public class AboutUsMainFragment extends BaseGadgetFragment {

    /**
     * These must differ from LOADER_DEFAULT and from each other, since onCursorLoaderCreate and
     * onLoadFinished dispatch on the id.
     */
    private static final int LOADER_CONTACTS = 2;
    private static final int LOADER_LOCATIONS = 3;

    private CustomWebView webViewDescription;
    private TextView textViewUrl;
    private LinearLayout linearLayoutContacts;
    private LinearLayout linearLayoutLocations;
    private View buttonAddContact;

    /**
     * Filled only by the contacts load and read by the add-contact button, so it always holds the
     * rows of the most recent contacts delivery.
     */
    private ArrayList<ContentValues> contactData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_about_us_main, container, false);
        webViewDescription = (CustomWebView) rootView.findViewById(R.id.htmlTextViewAboutUs);
        textViewUrl = (TextView) rootView.findViewById(R.id.textViewUrlAboutUs);
        linearLayoutContacts = (LinearLayout) rootView.findViewById(R.id.linearLayoutContactsAboutUs);
        linearLayoutLocations = (LinearLayout) rootView.findViewById(R.id.linearLayoutLocationsAboutUs);
        buttonAddContact = rootView.findViewById(R.id.buttonAddContactAboutUs);
        buttonAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_INSERT on Contacts opens the contact editor, and the Insert.DATA extra
                // pre-fills its data rows from contactData.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the contacts and locations loaders; each query is filtered by the same gadget id
        // as the item query.
        getLoaderManager().initLoader(LOADER_CONTACTS, Bundle.EMPTY, this);
        getLoaderManager().initLoader(LOADER_LOCATIONS, Bundle.EMPTY, this);
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        // One argument for the single "?" placeholder that each selection below has.
        String[] selectionArgs = new String[]{String.valueOf(getGadgetId())};
        switch (id) {
            case LOADER_DEFAULT:
                return new CursorLoader(getActivity(), AppProvider.contentUri("about_us_item"),
                        null, "parent_id = ?", selectionArgs, "position");
            case LOADER_CONTACTS:
                return new CursorLoader(getActivity(), AppProvider.contentUri("about_us_contacts_and_socials_by_gadget_id"),
                        null, ContactsAndSocialsFromGadgetId2.AboutUsItem.PARENT_ID + " = ?", selectionArgs,
                        ContactsAndSocialsFromGadgetId2.ContactsAndSocials.ID);
            case LOADER_LOCATIONS:
                return new CursorLoader(getActivity(), AppProvider.contentUri("about_us_location_by_gadget_id"),
                        null, LocationsFromGadgetId2.AboutUsItem.PARENT_ID + " = ?", selectionArgs,
                        LocationsFromGadgetId2.AboutUsLocations.ID);
        }
        // An unknown id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // After detach getActivity returns null, so a late delivery is dropped.
        if (!isAdded()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        switch (loader.getId()) {
            case LOADER_DEFAULT:
                if (cursor.moveToFirst()) {
                    String description = CursorUtils.getString(cursor, "description");
                    // An empty description leaves the web view as it was instead of loading a
                    // blank page.
                    if (!TextUtils.isEmpty(description)) {
                        webViewDescription.loadData(description);
                    }
                    // A null url shows as empty text.
                    textViewUrl.setText(CursorUtils.getString(cursor, "url"));
                }
                break;
            case LOADER_CONTACTS:
                // Each delivery rebuilds this section, so the old rows and the collected contact
                // data are cleared first.
                linearLayoutContacts.removeAllViews();
                contactData.clear();
                // The loader can hand back a cursor already read to the end, for example after the
                // view is recreated, so it is rewound before the loop.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final String itemType = CursorUtils.getString(cursor, ContactsAndSocialsFromGadgetId2.ContactsAndSocials.ITEM_TYPE);
                    final String value = CursorUtils.getString(cursor, ContactsAndSocialsFromGadgetId2.ContactsAndSocials.VALUE);
                    View row = inflater.inflate(android.R.layout.simple_list_item_2, linearLayoutContacts, false);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(
                            CursorUtils.getString(cursor, ContactsAndSocialsFromGadgetId2.ContactsAndSocials.LABEL));
                    ((TextView) row.findViewById(android.R.id.text2)).setText(value);
                    linearLayoutContacts.addView(row);

                    // Rows whose item type matches no ContactsValueNormalizer constant stay
                    // visible but get no click action and add nothing to contactData.
                    ContactsValueNormalizer normalizer;
                    try {
                        normalizer = ContactsValueNormalizer.valueOf(itemType);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    // normalize turns the raw value into the URI string that a tap opens with
                    // ACTION_VIEW; it is final so the listener can capture it.
                    final String uri = normalizer.normalize(value);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                        }
                    });
                    ContactsValueNormalizer.Info info = normalizer.getInfo();
                    // Each entry is one contact data row: the MIME type, the value in the column
                    // that info names, and info's type constant in DATA2.
                    ContentValues contactValues = new ContentValues(3);
                    contactValues.put(ContactsContract.Data.MIMETYPE, info.MIME_TYPE);
                    contactValues.put(info.VALUE_COLUMN, value);
                    contactValues.put(ContactsContract.Data.DATA2, info.TYPE_CONST);
                    contactData.add(contactValues);
                }
                // The button shows only when at least one contact could be mapped for the contact
                // editor.
                buttonAddContact.setVisibility(contactData.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            case LOADER_LOCATIONS:
                linearLayoutLocations.removeAllViews();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    View row = inflater.inflate(android.R.layout.simple_list_item_2, linearLayoutLocations, false);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(
                            CursorUtils.getString(cursor, LocationsFromGadgetId2.AboutUsLocations.TITLE));
                    String address = CursorUtils.getString(cursor, LocationsFromGadgetId2.AboutUsLocations.ADDRESS);
                    String website = CursorUtils.getString(cursor, LocationsFromGadgetId2.AboutUsLocations.WEBSITE);
                    ((TextView) row.findViewById(android.R.id.text2)).setText(
                            TextUtils.isEmpty(website) ? address : address + "\n" + website);
                    linearLayoutLocations.addView(row);
                }
                break;
        }
    }

}
