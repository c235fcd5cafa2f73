/*
 * Shows a form dialog that registers the user as an attendee of one event item in a gadget, and
 * posts the form as a multipart request to the app server. The gadget and item ids come from the
 * arguments, and the stored login token chosen in onCreate picks the path. Without a token, a
 * photo section is shown. With one, a spice manager starts, a user refresh is requested and a
 * cursor loader prefills name and email from login_user. onStart wires the attend button and hands
 * the built body to an inner AsyncTask, whose result either notifies the listener and dismisses
 * the dialog or shows an error. The mSubmitting flag is shared by the button and the task, and it
 * blocks a second request while one is running.
 */
package com.lannoren.appmakerstorenative.gadgets.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.octo.android.robospice.SpiceManager;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Acts as its own loader callback for the profile row. Views are created in onCreateDialog and
 * read later by click handlers, the loader callback and the inner task.
 */
public class EventsAttendDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = EventsAttendDialogFragment.class.getSimpleName();

    public static final String PARAM_ITEM_ID = "item_id";
    public static final String PARAM_GADGET_ID = "gadget_id";

    /**
     * Loader id passed to initLoader and matched in onLoadFinished; no other id fills the form.
     */
    public static final int LOADER = 1;

    private MaterialEditText mNameView;
    private MaterialEditText mEmailView;
    private MaterialEditText mMessageView;
    private Button mButtonAddPhoto;
    private ImageView mImageViewPhoto;
    private LinearLayout mLayoutPhoto;
    private ProgressBar mProgressBar;

    private LayoutInflater mInflater;
    private AttendeeActionsListener mListener;

    private SpiceManager spiceManager;

    private long mItemId;
    private long mGadgetId;

    private MaterialEditTextMassValidator validator;

    private ChooseImageHelper chooseImageHelper;

    /**
     * Null means anonymous. It decides whether the photo section shows, whether the Authorization
     * header is sent and whether a photo part is attached.
     */
    private String token;
    /**
     * Path returned by ChooseImageHelper. It is null when no photo is chosen or after removal, and
     * that also drives the photo button label.
     */
    private String mImageUri;
    /**
     * True from starting a request until onPostExecute runs; clicks on attend are ignored in
     * between.
     */
    private boolean mSubmitting;

    /**
     * The ids go into the arguments bundle and are read back in onCreate; the listener is kept
     * only in a field.
     */
    public static EventsAttendDialogFragment newInstance(long gadgetId, long itemId, AttendeeActionsListener listener) {
        EventsAttendDialogFragment dialog = new EventsAttendDialogFragment();
        dialog.setListener(listener);
        Bundle bundle = new Bundle(2);
        bundle.putLong(PARAM_GADGET_ID, gadgetId);
        bundle.putLong(PARAM_ITEM_ID, itemId);
        dialog.setArguments(bundle);
        return dialog;
    }

    protected void setListener(AttendeeActionsListener listener) {
        mListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads the login and email columns of login_user with no selection or sort order. The id
        // argument is not checked because only LOADER is ever started.
        return new CursorLoader(getActivity(),
                AppProvider.contentUri("login_user"),
                new String[]{"login", "email"},
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // Only the first row is used, so an empty cursor leaves the fields as they are.
                // Views are null-checked because they exist only once onCreateDialog has run.
                if(getActivity() != null && cursor.moveToFirst()) {
                    if(mEmailView != null) {
                        mEmailView.setText(CursorUtils.getString(cursor, "email"));
                    }
                    if(mNameView != null) {
                        mNameView.setText(CursorUtils.getString(cursor, "login"));
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the inflater, ids and token are ready when the
        // dialog is built.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing argument yields -1 for either id.
        mItemId = getArguments().getLong(PARAM_ITEM_ID, -1);
        mGadgetId = getArguments().getLong(PARAM_GADGET_ID, -1);
        // Read once, so logging in or out while the dialog is open does not switch paths.
        token = DataStore.LoginUser.getToken();
        chooseImageHelper = new ChooseImageHelper(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // No parent is given because the view is handed to the AlertDialog through setView.
        View view = mInflater.inflate(R.layout.fragment_gadget_events_attend, null);

        mNameView = (MaterialEditText) view.findViewById(R.id.events_name);
        mEmailView = (MaterialEditText) view.findViewById(R.id.events_email);
        mLayoutPhoto = (LinearLayout) view.findViewById(R.id.events_layout_photo);
        mButtonAddPhoto = (Button) view.findViewById(R.id.events_button_add_photo);
        mImageViewPhoto = (ImageView) view.findViewById(R.id.events_image_view_photo);
        mMessageView = (MaterialEditText) view.findViewById(R.id.events_message);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        validator = new MaterialEditTextMassValidator();
        // One EmptyValidator instance is shared by the email and name fields. Email also gets a
        // format check, and the message field has no validator, so it may be sent empty.
        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        validator.add(mEmailView, emptyValidator);
        validator.add(mEmailView, new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));
        validator.add(mNameView, emptyValidator);

        mButtonAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chooseImageHelper != null) {
                    chooseImageHelper.selectImage();
                }
            }
        });

        // anonymous users may attach a photo; logged-in users get their data loaded from the profile
        if(token == null ) {
            mLayoutPhoto.setVisibility(View.VISIBLE);
            mNameView.requestFocus();
        } else {
            mLayoutPhoto.setVisibility(View.GONE);
            mMessageView.requestFocus();

            // Created only on the logged-in path, which is why onStop null-checks it before
            // stopping it.
            spiceManager = new SpiceManager(ApiSpiceService.class);
            spiceManager.start(getActivity());

            LoginUpdateUserInfo updateUserInfo = new LoginUpdateUserInfo(getActivity(), token, spiceManager);
            updateUserInfo.updateUserFromServer();

            // Bundle.EMPTY suffices because onCreateLoader ignores its args; results arrive in
            // onLoadFinished.
            getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
        }

        mImageViewPhoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.events_remove_photo))
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Clearing the path drops the photo part from the next
                                        // submission and resets the button label to add photo.
                                        mImageUri = null;
                                        mImageViewPhoto.setImageDrawable(null);
                                        changeButtonAvatarTitle();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                builder.show();
                return false;
            }
        });

        // A null positive listener leaves that button without a handler here; the real one is
        // attached in onStart. The empty negative listener still lets AlertDialog dismiss on
        // cancel.
        builder.setPositiveButton(R.string.events_attend, null)
                .setNegativeButton(R.string.events_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }
                )
                .setView(view)
                .setTitle(R.string.events_attend);

        return builder.create();
    }

    private void changeButtonAvatarTitle() {
        // The label depends only on mImageUri: null gives add photo, any path gives change photo.
        mButtonAddPhoto.setText(mImageUri == null ? getString(R.string.events_add_photo) : getString(R.string.events_change_photo));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks keep the previous photo and label. The request code is passed to the
        // helper to interpret.
        if (Activity.RESULT_OK == resultCode) {
            mImageUri = chooseImageHelper.onActivityResult(requestCode, data);
            Glider.show(getActivity(), mImageUri, mImageViewPhoto);
            changeButtonAvatarTitle();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // the positive button listener is set here so the dialog is not closed when validation fails
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because of short-circuiting, validation is not even run while a request is
                    // in flight. When either check fails nothing is sent and the dialog stays
                    // open.
                    if(!mSubmitting && validator.validate()) {
                        String name = mNameView.getText().toString();
                        String email = mEmailView.getText().toString();
                        String message = mMessageView.getText().toString();

                        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                        // Each text part is typed text/plain with UTF-8, so non-ASCII names and
                        // messages are encoded as UTF-8.
                        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                        String mimeType = "text/plain";
                        Charset utf8 = Charset.forName("UTF-8");
                        ContentType contentType = ContentType.create(mimeType, utf8);

                        // Fields use the nested event[...] bracket names. The item id travels as
                        // event_id, while the gadget id goes into the URL.
                        multipartEntityBuilder.addTextBody("event[attendee][email]", email, contentType);
                        multipartEntityBuilder.addTextBody("event[attendee][fullname]", name, contentType);
                        multipartEntityBuilder.addTextBody("event[attendee][message]", message, contentType);
                        multipartEntityBuilder.addTextBody("event[event_id]", String.valueOf(mItemId), contentType);

                        // A device id from AndroidIdDeviceParameter is sent with every submission,
                        // logged in or not.
                        multipartEntityBuilder.addTextBody("event[uuid]", AndroidIdDeviceParameter.generateAndroidId(getActivity()), contentType);

                        // A photo part is added only for anonymous users who picked a photo. It is
                        // declared image/png, with the full path as its file name.
                        if(token == null && mImageUri != null) {
                            multipartEntityBuilder.addBinaryBody("event[attendee][photo]", new File(mImageUri), ContentType.create("image/png"), mImageUri);
                        }

                        EventsCreateAttendeeAsyncTask createAttendeeAsyncTask = new EventsCreateAttendeeAsyncTask(getActivity(), mGadgetId, token);
                        createAttendeeAsyncTask.execute(multipartEntityBuilder);
                        // Set after execute on the UI thread. Since onPostExecute also runs on
                        // that thread, it cannot reset these before they are set.
                        mSubmitting = true;
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        if(spiceManager != null) {
            // Only the logged-in path created a manager, so anonymous dialogs skip this.
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /**
     * Non-static, so it reads and writes the fragment's mSubmitting, mProgressBar and mListener
     * and calls getDialog directly.
     */
    private class EventsCreateAttendeeAsyncTask extends AsyncTask<MultipartEntityBuilder, Void, HttpResponse> {
        private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;
        private Context context;
        private long mGadgetId;
        private String token;
        /**
         * Response body written in doInBackground and read by showError. It stays null when the
         * request throws.
         */
        private String json;
        private String locale;

        public EventsCreateAttendeeAsyncTask(Context context, long gadgetId, String token) {
            this.context = context;
            mGadgetId = gadgetId;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background work starts, giving a language code such
            // as "en".
            locale = getActivity().getResources().getConfiguration().locale.getLanguage();
        }

        @Override
        protected HttpResponse doInBackground(MultipartEntityBuilder... params) {
            // For gadget 42 and locale "en" the URL ends in
            // /gadgets/42/events/create?force_locale=en. The host, version and key come from
            // string resources.
            String url = context.getString(R.string.host_app_server) + "/native/api/v" + context.getString(R.string.api_version) + "/apps/"
                    + context.getString(R.string.api_key) + "/gadgets/" + mGadgetId + "/events/create";
            if(!TextUtils.isEmpty(locale)) {
                url += "?force_locale=" + locale;
            }
            HttpPost postRequest = new HttpPost(url);

            // Sent as "Token token=" followed by the token, only for logged-in users.
            if(token != null) {
                postRequest.setHeader("Authorization", "Token token=" + token);
            }

            // Only the first builder is used; the click handler always passes exactly one.
            HttpEntity responseEntity = params[0].build();
            postRequest.setEntity(responseEntity);

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = null;
            // If execute throws, response stays null. If reading the body throws, response is kept
            // but json stays null.
            try {
                response = httpClient.execute(postRequest);
                json = EntityUtils.toString(response.getEntity(), "UTF-8");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);

            mSubmitting = false;
            // A null response maps to status 0, which falls to the error branch.
            int statusCode = response != null ? response.getStatusLine().getStatusCode() : 0;

            if(context != null && mProgressBar != null) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            // Only exactly 200 counts as success; 201 or 422, for example, both show an error.
            switch (statusCode) {
                case STATUS_CODE_RESPONSE_SUCCESS:
                    if(context != null && mListener != null) {
                        mListener.onAttendeeCreated();
                    }
                    break;
                default:
                    showError();
                    break;
            }

            // The dialog closes only on 200, so after an error the user can correct the form and
            // press attend again.
            if(statusCode == STATUS_CODE_RESPONSE_SUCCESS && getDialog() != null) {
                getDialog().dismiss();
            }
        }

        private void showError() {
            // The fragment may have been detached while the request ran, so no toast is shown
            // then.
            if (getActivity() == null) {
                return;
            }
            Gson gson = new Gson();
            ErrorResponse error = null;
            try {
                // A null body makes Gson return null, so network failures end in the generic
                // message below.
                error = gson.fromJson(json, ErrorResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // If the body parses but lacks an error or details object, neither branch runs and no
            // message is shown.
            if (error == null) {
                Toaster.showError(getActivity(), getString(R.string.please_fix_errors_and_try_again));
            } else if (error.error != null && error.error.details != null) {
                ErrorResponse.Details errorDetails = error.error.details;
                String message = error.error.message;
                Resources res = getActivity().getResources();
                // Base messages replace error.message, each followed by a newline. For example,
                // ["Email taken","Closed"] becomes "Email taken\nClosed\n".
                if (errorDetails.base != null && errorDetails.base.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String str : errorDetails.base) {
                        builder.append(str).append("\n");
                    }
                    message = builder.toString();
                }
                // Covers a missing message when there are no base entries, falling back to the
                // generic text.
                if (TextUtils.isEmpty(message)) {
                    message = res.getString(R.string.please_fix_errors_and_try_again);
                }
                Toaster.showError(getActivity(), message);
            }
        }
    }

    /**
     * Called on the UI thread, only after a 200 response and before the dialog is dismissed.
     */
    interface AttendeeActionsListener {
        void onAttendeeCreated();
    }
}
