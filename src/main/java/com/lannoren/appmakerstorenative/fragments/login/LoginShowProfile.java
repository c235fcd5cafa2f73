/*
 * Displays the signed-in user's profile and starts a server refresh of it through
 * LoginUpdateUserInfo. Creating the view starts the app-status and custom-field loaders. The
 * login-user loader is started only from the app-status result, which also stores the list of
 * required end-user fields in mFields. setViewsFromCursor then reveals only the rows whose keys
 * appear in that list and whose values are non-empty. Custom fields become one inflated row each,
 * and two buttons open the edit-profile fragment and the change-password dialog.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.EndUserField;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the user profile and refreshes it from the server.
 */
public class LoginShowProfile extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Value views and their row containers are looked up once in onCreateView and filled later by
     * setViewsFromCursor.
     */
    private TextView textViewLogin, textViewEmail, textViewFirstName, textViewPhone;
    private TextView textViewGender, textViewLastName, textViewCountry;
    private LinearLayout linearLayoutFirstName, linearLayoutLastName, linearLayoutPhone;
    private LinearLayout linearLayoutCountry;
    private LinearLayout linearLayoutLogin;

    /**
     * Used both as the back-stack name for the edit screen and as the tag of the change-password
     * dialog.
     */
    public static final String LOGIN = "login";
    /**
     * Loader ids, dispatched on in onCreateLoader and onLoadFinished.
     */
    public static final int LOADER = 1;
    public static final int LOADER_CUSTOM_FIELDS = 2;
    public static final int LOADER_APP_STATUS = 3;
    /**
     * Kept so setViewsFromCursor can look up rows that have no field of their own.
     */
    private View rootView;

    public static LoginShowProfile newInstance() {
        return new LoginShowProfile();
    }

    /**
     * Null until the app-status loader delivers a first row; while it is null, only the email is
     * shown.
     */
    private ArrayList<EndUserField> mFields;
    /**
     * Receives one inflated row per custom field.
     */
    private LinearLayout linearLayoutCustomFields;

    public LoginShowProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_login_show_profile, container, false);
        // The refresh runs on every view creation; this fragment displays whatever the login_user
        // loader returns.
        String token = DataStore.LoginUser.getToken();
        LoginUpdateUserInfo loginUpdateUserInfo = new LoginUpdateUserInfo(getActivity(), token, getSpiceManager());
        loginUpdateUserInfo.updateUserFromServer();

        textViewLogin = (TextView) rootView.findViewById(R.id.text_view_login);
        textViewEmail = (TextView) rootView.findViewById(R.id.text_view_email);
        textViewFirstName = (TextView) rootView.findViewById(R.id.text_view_first_name);
        textViewLastName = (TextView) rootView.findViewById(R.id.text_view_last_name);
        textViewPhone = (TextView) rootView.findViewById(R.id.text_view_phone);
        textViewCountry = (TextView) rootView.findViewById(R.id.text_view_country);
        textViewGender = (TextView) rootView.findViewById(R.id.text_view_gender);

        linearLayoutCountry = (LinearLayout) rootView.findViewById(R.id.linear_layout_country);
        linearLayoutFirstName = (LinearLayout) rootView.findViewById(R.id.linear_layout_first_name);
        linearLayoutLastName = (LinearLayout) rootView.findViewById(R.id.linear_layout_last_name);
        linearLayoutLogin = (LinearLayout) rootView.findViewById(R.id.linear_layout_login);
        linearLayoutPhone = (LinearLayout) rootView.findViewById(R.id.linear_layout_phone);
        linearLayoutCustomFields = (LinearLayout) rootView.findViewById(R.id.linear_layout_custom_fields);

        Button buttonEditProfile = (Button) rootView.findViewById(R.id.button_edit);
        Button buttonChangePassword = (Button) rootView.findViewById(R.id.button_change);

        // App status is loaded first because its result starts the login-user loader.
        getLoaderManager().initLoader(LOADER_APP_STATUS, Bundle.EMPTY, this);
        getLoaderManager().initLoader(LOADER_CUSTOM_FIELDS, Bundle.EMPTY, this);

        buttonEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared container and records the change on the back stack, so Back
                // returns to this profile.
                Fragment LoginEditProfile = Fragment.instantiate(getActivity(),
                        com.lannoren.appmakerstorenative.fragments.login.LoginEditProfile.class.getCanonicalName());
                getFragmentManager().beginTransaction().replace(R.id.container, LoginEditProfile)
                        .addToBackStack(LOGIN)
                        .commit();
            }
        });

        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown as a dialog over the profile rather than replacing it.
                DialogFragment LoginChangePassword = (DialogFragment) DialogFragment.instantiate(getActivity(),
                        com.lannoren.appmakerstorenative.fragments.login.LoginChangePassword.class.getCanonicalName());
                LoginChangePassword.show(getFragmentManager(), LOGIN);
            }
        });

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id other than the three constants returns null.
        CursorLoader loader = null;
        switch (id) {
            case LOADER:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("login_user"),
                        null, null, null, null);
                break;
            case LOADER_CUSTOM_FIELDS:
                // field_id ascending sets the order in which custom-field rows are added.
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("custom_fields"),
                        null, null, null, "field_id ASC");
                break;
            case LOADER_APP_STATUS:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("app_status"),
                        null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // An empty cursor leaves every view as it was.
                if (cursor.moveToFirst()) {
                    setViewsFromCursor(cursor);
                }
                break;
            case LOADER_CUSTOM_FIELDS:
                LinearLayout linearLayoutCustomField;
                if (cursor.moveToFirst()) {
                    linearLayoutCustomFields.setVisibility(View.VISIBLE);
                    // Clearing first makes each reload replace the rows instead of appending
                    // duplicates.
                    linearLayoutCustomFields.removeAllViews();
                    do {
                        // Inflated with no parent, so it is a detached row that is added only if
                        // it passes the value check below.
                        linearLayoutCustomField = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_login_show_profile_custom_field, null);
                        String title = CursorUtils.getString(cursor, "title");
                        if (title != null) {
                            TextView textViewCustomFieldTitle = (TextView) linearLayoutCustomField.findViewById(R.id.text_view_custom_field_title);
                            // A colon is appended, so a title "Company" shows as "Company:".
                            textViewCustomFieldTitle.setText(title + ":");
                        }

                        String value = CursorUtils.getString(cursor, "value");
                        if (value != null) {
                            TextView textViewCustomField = (TextView) linearLayoutCustomField.findViewById(R.id.text_view_custom_field);
                            textViewCustomField.setText(value);
                        }

                        // Rows whose value is null or empty are dropped even when they have a
                        // title; if every value is empty, the container stays visible but holds no
                        // rows.
                        if (!TextUtils.isEmpty(value)) {
                            linearLayoutCustomFields.addView(linearLayoutCustomField);
                        }
                    } while (cursor.moveToNext());
                } else {
                    // No custom fields at all hides the whole block.
                    linearLayoutCustomFields.setVisibility(View.GONE);
                }
                break;
            case LOADER_APP_STATUS:
                getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
                if (cursor.moveToFirst()) {
                    // Fills the shared AppStatusSettings instance from this row before reading the
                    // required fields from it.
                    AppStatusSettings appStatusSettings = AppStatusSettings.getInstance();
                    appStatusSettings.fromCursor(cursor);
                    // With an empty cursor, mFields keeps its previous value, which is null on
                    // first load.
                    mFields = appStatusSettings.getEndUserObligatoryFields();
                }
                break;
        }
    }

    /**
     * Fills the profile views from the login user cursor,
     * showing only the fields the app asks end users for.
     */
    private void setViewsFromCursor(Cursor cursor) {
        // Email is set unconditionally, regardless of mFields.
        textViewEmail.setText(cursor.getString(cursor.getColumnIndex("email")));
        if (mFields != null) {
            for (EndUserField endUserField : mFields) {
                // Each listed key reveals its row; keys not matched here are ignored. Rows are
                // only ever made visible, never hidden.
                switch (endUserField.key) {
                    case "avatar":
                        String avatarImage =
                                CursorUtils.getString(cursor, "avatar_original");

                        LinearLayout linearLayoutAvatarBlock =
                                (LinearLayout) rootView.findViewById(R.id.show_profile_avatar_block);

                        // An empty avatar path leaves the avatar block untouched.
                        if (!TextUtils.isEmpty(avatarImage)) {
                            linearLayoutAvatarBlock.setVisibility(View.VISIBLE);
                            ImageView imageViewAvatar = (ImageView) rootView.findViewById(R.id.show_profile_avatar_image);
                            Glider.show(getActivity(), avatarImage, imageViewAvatar);
                        }
                        break;
                    case "contact_email":
                        LinearLayout linearLayoutContactEmail = (LinearLayout) rootView.findViewById(R.id.linear_layout_contact_email);
                        TextView textViewContactEmail = (TextView) rootView.findViewById(R.id.text_view_contact_email);
                        setNotEmptyText(linearLayoutContactEmail, textViewContactEmail, cursor, "contact_email");
                        break;
                    case "gender":
                        String female = cursor.getString(cursor.getColumnIndex("female"));
                        if (female != null) {
                            // 0 shows male and 1 shows female; any other number leaves the text as
                            // it is while the row is still shown.
                            switch (Integer.parseInt(female)) {
                                case 0:
                                    textViewGender.setText(getString(R.string.male));
                                    break;
                                case 1:
                                    textViewGender.setText(getString(R.string.female));
                                    break;
                            }
                            rootView.findViewById(R.id.linear_layout_gender).setVisibility(View.VISIBLE);
                        }
                        break;
                    case "birthdate":
                        // The value is used as milliseconds for Date; 0 is treated as absent, so
                        // the row is not revealed.
                        long birthDate = cursor.getLong(cursor.getColumnIndex("birth"));
                        LinearLayout linearLayoutBirthdate = (LinearLayout) rootView.findViewById(R.id.linear_layout_birthdate);
                        TextView textViewBirthdate = (TextView) rootView.findViewById(R.id.text_view_birthdate);
                        if (birthDate != 0) {
                            linearLayoutBirthdate.setVisibility(View.VISIBLE);
                            textViewBirthdate.setText(DataStore.LoginUser.DATE_FORMAT.format(new Date(birthDate)));
                        }
                        break;
                    case "login":
                        setNotEmptyText(linearLayoutLogin, textViewLogin, cursor, "login");
                        break;
                    case "address":
                        LinearLayout linearLayoutAddress = (LinearLayout) rootView.findViewById(R.id.linear_layout_address);
                        TextView textViewAddress = (TextView) rootView.findViewById(R.id.text_view_address);
                        setNotEmptyText(linearLayoutAddress, textViewAddress, cursor, "address");
                        break;
                    case "city":
                        LinearLayout linearLayoutCity = (LinearLayout) rootView.findViewById(R.id.linear_layout_city);
                        TextView textViewCity = (TextView) rootView.findViewById(R.id.text_view_city);
                        setNotEmptyText(linearLayoutCity, textViewCity, cursor, "city");
                        break;
                    case "zip":
                        LinearLayout linearLayoutZip = (LinearLayout) rootView.findViewById(R.id.linear_layout_zip);
                        TextView textViewZip = (TextView) rootView.findViewById(R.id.text_view_zip);
                        setNotEmptyText(linearLayoutZip, textViewZip, cursor, "zip");
                        break;
                    case "country_id":
                        // The field key is country_id, but the value shown comes from the
                        // "country" column.
                        setNotEmptyText(linearLayoutCountry, textViewCountry, cursor, "country");
                        break;
                    case "name":
                        // The single "name" key controls both the first-name and the last-name
                        // rows.
                        setNotEmptyText(linearLayoutFirstName, textViewFirstName, cursor,
                                "name");
                        setNotEmptyText(linearLayoutLastName, textViewLastName, cursor,
                                "last_name");

                        break;
                    case "phone":
                        setNotEmptyText(linearLayoutPhone, textViewPhone, cursor, "phone");
                        break;
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Reveals the row and sets its text only when the column value is non-empty; otherwise both
     * are left unchanged.
     */
    private void setNotEmptyText(View view, TextView textView, Cursor cursor, String key) {
        String value = cursor.getString(cursor.getColumnIndex(key));
        if (!TextUtils.isEmpty(value)) {
            view.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }
}
