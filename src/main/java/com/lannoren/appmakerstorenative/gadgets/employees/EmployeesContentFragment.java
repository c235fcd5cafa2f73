/*
 * Shows one employee record and lets the user contact them. The employee row is loaded by the
 * parent id from the fragment arguments, and it fills the name, position, photo and description.
 * When that load finishes, a second loader fetches the contact rows with the same parentId. The
 * first contact row becomes the email button, the next row becomes the phone button when its type
 * is "phone", and any other rows are listed in the expandable layout. The fields name, email,
 * phone and urlImage are written by the loader callbacks and read later by the click listeners and
 * the Picasso target. So the add-contact intent carries only what has loaded before the click.
 */
package com.lannoren.appmakerstorenative.gadgets.employees;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.utils.ViewCompat;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class EmployeesContentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids. Only the employee loader is started from onViewCreated; the contacts loader is
     * chained from the employee result in onLoadFinished.
     */
    private static final int LOADER_EMPLOYEES_CONTENT = 1;
    private static final int LOADER_CONTACTS = 2;
    // the contacts app keeps photos of at most this size; a full-size photo would not fit in the intent
    private static final int CONTACT_PHOTO_MAX_SIZE = 720;

    private Button buttonAddContact;
    private Button buttonQrcode;
    private TextView textViewName;
    private ImageView imageView;
    private TextView textViewEmployeesPosition;
    private Button buttonEmail;
    private Button buttonPhone;
    private ExpandableLayout expandableLayout;
    private CustomWebView htmlTextViewDescription;

    /**
     * Parent id read from the arguments. The employee query matches it against _id and the
     * contacts query matches it against parentId.
     */
    private long id;

    /**
     * Filled by onLoadFinished and read later by click handlers and the photo target. Email and
     * phone stay null until the contacts load has finished.
     */
    private String name;
    private String email;
    private String phone;
    private String qrcode;
    private String urlImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_employees_content, container, false);
        Bundle bundle = this.getArguments();
        // Must be set before onViewCreated starts the first loader, because onCreateLoader reads
        // this field rather than its args.
        id = GadgetParamBundle.getParentId(bundle);
        textViewName = (TextView)rootView.findViewById(R.id.textViewNameEmployeesContent);
        imageView = (ImageView)rootView.findViewById(R.id.imageViewEmployeesContent);
        textViewEmployeesPosition = (TextView)rootView.findViewById(R.id.textViewEmployeesPositionEmployeesContent);
        buttonEmail = (Button)rootView.findViewById(R.id.buttonEmailEmployeesContent);
        buttonPhone = (Button)rootView.findViewById(R.id.buttonPhoneEmployeesContent);
        expandableLayout = (ExpandableLayout)rootView.findViewById(R.id.expandableLayout);
        buttonAddContact = (Button)rootView.findViewById(R.id.buttonAddToAddressBookEmployeesContent);
        htmlTextViewDescription = (CustomWebView)rootView.findViewById(R.id.htmlTextViewDescriptionEmployeesContent);
        buttonQrcode = (Button)rootView.findViewById(R.id.buttonQrcodeEmployeesContent);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Bundle.EMPTY is enough because onCreateLoader ignores its args and builds the query from
        // the id field.
        getLoaderManager().initLoader(LOADER_EMPLOYEES_CONTENT, Bundle.EMPTY, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the two constants returns null.
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_EMPLOYEES_CONTENT:
                // With id 42 this queries the employees_item table with "_id = ?" bound to "42".
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri(
                        "employees_item"), null, "_id = ?",
                        new String[]{Long.toString(this.id)}, null);
                break;
            case LOADER_CONTACTS:
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri(
                        "contacts_and_socials"), null,
                        "parentId = ?",
                        new String[] { Long.toString(this.id) }, null);
                break;
            default:
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final Cursor cursor = data;
        switch (loader.getId()) {
            case LOADER_EMPLOYEES_CONTENT:
                // The URL and background are cleared first, so a result with no row leaves no
                // earlier photo URL for the add-contact button.
                urlImage = null;
                ViewCompat.setBackground(imageView, null);
                // When no row matches, the views keep their old text and listeners, but the
                // contacts loader is still started below.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex
                            ("name"));
                    String employeesPosition = cursor.getString(cursor.getColumnIndex
                            ("employee_position"));
                    String description = cursor.getString(cursor.getColumnIndex
                                                     ("description"));
                    qrcode = CursorUtils.getString(cursor, "qr_code_original");

                    textViewName.setText(name);

                    // The column name is built from the device-dependent size suffix. If that
                    // value is null, it falls back to the original photo column.
                    urlImage = CursorUtils.getString(cursor, "photo1_android_" +
                            ImageAndroidSize.getImageAndroidSize(getActivity()));

                    if (urlImage == null) {
                        urlImage = CursorUtils.getString(cursor, "photo_original");
                    }
                    Glide.with(getActivity()).load(urlImage).asBitmap().transform(
                            new LogoTransformation(getActivity())).into(imageView);
                    textViewEmployeesPosition.setText(employeesPosition);

                    if (TextUtils.isEmpty(description)) {
                        htmlTextViewDescription.setVisibility(View.GONE);
                    } else {
                        htmlTextViewDescription.loadData(description);
                    }

                    // With no image URL, the insert intent is sent at once with only the text
                    // extras. Otherwise Picasso fetches the photo into target, which starts the
                    // same kind of intent on both success and failure.
                    buttonAddContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (urlImage == null || TextUtils.isEmpty(urlImage)) {
                                final Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                                putExtraAndStartActivity(intent);
                                return;
                            }
                            // centerInside keeps the aspect ratio, and onlyScaleDown leaves
                            // smaller images untouched. For example, 1440x1080 becomes 720x540,
                            // while 400x300 stays 400x300.
                            Picasso.with(getActivity()).load(urlImage).resize(CONTACT_PHOTO_MAX_SIZE, CONTACT_PHOTO_MAX_SIZE).centerInside().onlyScaleDown().into(target);
                        }
                    });

                    buttonQrcode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The QR fragment gets the code under the same key it was read with.
                            // It is added without a container, under the tag "qrcode".
                            Bundle args = new Bundle();
                            args.putString("qr_code_original",
                                    qrcode);
                            Fragment fragment = Fragment.instantiate(getActivity(),
                                    EmployeesQrcode.class.getCanonicalName(), args);
                            getFragmentManager().beginTransaction().add(fragment, "qrcode").commit();
                        }
                    });
                }
                // initLoader reuses a loader that already exists with this id, so a reload of the
                // employee row does not restart the contacts query.
                getLoaderManager().initLoader(LOADER_CONTACTS, Bundle.EMPTY, this);
                break;
            case LOADER_CONTACTS:
                // State is reset before reading the rows, so an empty result leaves no email or
                // phone for the contact intent and keeps the phone button hidden.
                email = null;
                phone = null;
                buttonEmail.setOnClickListener(null);
                buttonPhone.setOnClickListener(null);
                buttonPhone.setVisibility(View.GONE);
                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    ArrayList<DataStore.ContactsAndSocials> contactsAndSocialsArrayList
                            = new ArrayList<DataStore.ContactsAndSocials>(count);
                    // The column indices are looked up once, outside the row loop.
                    int columnIndexLabel = cursor.getColumnIndex(
                            "title");
                    int columnIndexValue = cursor.getColumnIndex(
                            "val");
                    int columnIndexItemType = cursor.getColumnIndex(
                            "item_type");
                    do {
                        String label = cursor.getString(columnIndexLabel);
                        String value = cursor.getString(columnIndexValue);
                        String itemType = cursor.getString(columnIndexItemType);
                        contactsAndSocialsArrayList.add(new DataStore.ContactsAndSocials(
                                label, value, itemType));
                    } while (cursor.moveToNext());
                    // Rows are used by position. Row 0's value is taken as the email whatever its
                    // item_type. Row 1 becomes the phone only if its item_type is "phone". For
                    // example, rows [email, phone, link] give both buttons and one list entry,
                    // while rows [email, link] leave currentPos at 1 and list the link.
                    int currentPos = 0;
                    email = contactsAndSocialsArrayList.get(currentPos++).getValue();
                    // An empty email leaves the button with the null listener set above, so it
                    // does nothing.
                    if (email != null && !TextUtils.isEmpty(email)) {
                        setEmailClick(buttonEmail, email);
                    }
                    if (count > currentPos) {
                        DataStore.ContactsAndSocials contactsAndSocials =
                                contactsAndSocialsArrayList.get(currentPos);
                        if ("phone".equals(
                                contactsAndSocials.getItemType())) {
                            phone = contactsAndSocials.getValue();
                            if (phone != null && !TextUtils.isEmpty(phone)) {
                                buttonPhone.setVisibility(View.VISIBLE);
                                setPhoneClick(buttonPhone, phone);
                            }
                            // currentPos advances only when row 1 was taken as the phone, so a
                            // non-phone row 1 falls through to the list.
                            ++currentPos;
                        }
                    }
                    if (count > currentPos) {
                        expandableLayout.setVisibility(View.VISIBLE);
                        LinearLayout contentLayout = (LinearLayout) expandableLayout.getContentLayout()
                                .findViewById(R.id.content_layout);
                        // Clearing first keeps a repeated load from appending duplicate entries.
                        contentLayout.removeAllViews();

                        for(int i = currentPos; i < count; i++) {
                            DataStore.ContactsAndSocials contactsAndSocials =
                                    contactsAndSocialsArrayList.get(i);
                            final String value = contactsAndSocials.getValue();
                            // Each extra row becomes a standard two-line item, with the label on
                            // top and the value below.
                            TwoLineListItem twoLineListItem = (TwoLineListItem)
                                    getActivity().getLayoutInflater().inflate(
                                            android.R.layout.simple_list_item_2, null);
                            twoLineListItem.getText1().setText(contactsAndSocials.getLabel());
                            twoLineListItem.getText2().setText(value);
                            // Types other than phone, email and link are shown but get no click
                            // action.
                            switch (contactsAndSocials.getItemType()) {
                                case "phone":
                                    setPhoneClick(twoLineListItem, value);
                                    break;
                                case "email":
                                    setEmailClick(twoLineListItem, value);
                                    break;
                                case "link":
                                    setLinkClick(twoLineListItem, value);
                                    break;
                            }
                            contentLayout.addView(twoLineListItem);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A "+" is prefixed when missing, so "4930123" becomes "tel:+4930123" and "+4930123" stays as
     * is.
     */
    private void setPhoneClick(View v, final String phone) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (phone.startsWith("+")) {
                    intent.setData(Uri.parse("tel:" + phone));
                } else {
                    intent.setData(Uri.parse("tel:+" + phone));
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the value as a URI with ACTION_VIEW, and ignores the case where no app can handle it.
     */
    private void setLinkClick(View v, final String url) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app can open this link
                }
            }
        });
    }

    /**
     * Builds a mailto: URI from the value. If no app can take it, a short toast names the missing
     * email client.
     */
    private void setEmailClick(View v, final String email) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent (Intent.ACTION_VIEW);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:" + email));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toaster.showShort(getActivity(), getString(R.string.no_installed_email_client));
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending photo fetch stops target from starting the contacts activity
        // after the fragment is gone.
        Picasso.with(getActivity()).cancelRequest(target);
    }

    /**
     * Kept in a field so the same instance can be passed to cancelRequest in onDestroy, and so it
     * stays referenced while Picasso loads.
     */
    private Target target = new Target() {
        // One intent is shared by every add-contact click that goes through this target. Repeated
        // puts of the same extra keys overwrite the earlier values.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The scaled bitmap is compressed to JPEG at quality 90 and handed to the contacts app
            // as a single Photo data row under Insert.DATA.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] byteArray = baos.toByteArray();
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray);
            data.add(row);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
            putExtraAndStartActivity(intent);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed photo fetch still opens the insert screen, just without a photo.
            putExtraAndStartActivity(intent);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * The name is always put, and is null if no employee row has loaded. Phone and email are added
     * only when non-empty, so they reflect the latest contacts result.
     */
    private void putExtraAndStartActivity(final Intent intent) {
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

        if (phone != null && !TextUtils.isEmpty(phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        }

        if (email != null && !TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }

        startActivity(intent);
    }
}
