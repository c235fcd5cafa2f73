/*
 * Shows a sign-up form whose optional fields are switched on by server-side app settings, checks
 * it, and posts it as a multipart HTTP request to the app server's end-user signup endpoint.
 * onCreateView binds the views and starts the country and custom-field loaders, and onViewCreated
 * starts the app-status loader. The app-status result fills mFields, which decides which standard
 * fields are shown and required, and may trigger a Facebook prefill. On submit, validateAndSend
 * reads mFields, sortedMapCustomFields, imageAvatarPath and privacy, all set earlier by the
 * loaders and dialogs. It builds the request and hands it to LoginSignUpAsyncTask, which on HTTP
 * 200 stores the token and opens the fragment named in the arguments.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.EndUserField;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.entity.fb.FacebookUser;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.network.request.CountriesListRequest;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;
import com.lannoren.appmakerstorenative.managers.FacebookManager;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.BitmapUtils;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as the callback for three cursor loaders, told apart by the LOADER_ ids, and as the click
 * listener for the cancel, submit and avatar buttons.
 */
public class LoginSignUpFragment extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * Tag passed to the host's StateFragment.setFragment, which is called only when the host is
     * MainActivity.
     */
    public static final String REGISTRATION = "registration";
    /**
     * Keys compared with EndUserField.key from the app status. Each key is used twice:
     * prepareValidationFormAndValidate uses it to show a view and add rules, and validateAndSend
     * uses it to choose the form part. Any key not listed here is skipped by both switches.
     */
    public static final String REG_OBLIGATORY_FIELD_LOGIN = "login";
    public static final String REG_OBLIGATORY_FIELD_COUNTRY = "country_id";
    public static final String REG_OBLIGATORY_FIELD_CITY = "city";
    public static final String REG_OBLIGATORY_FIELD_ZIP = "zip";
    public static final String REG_OBLIGATORY_FIELD_ADDRESS = "address";
    public static final String REG_OBLIGATORY_FIELD_PHONE = "phone";
    public static final String REG_OBLIGATORY_FIELD_BIRTHDATE = "birthdate";
    public static final String REG_OBLIGATORY_FIELD_GENDER = "gender";
    public static final String REG_OBLIGATORY_FIELD_AVATAR = "avatar";
    public static final String REG_OBLIGATORY_FIELD_CONTACT_EMAIL = "contact_email";
    public static final String REG_OBLIGATORY_FIELD_NAME = "name";

    /**
     * onCreateLoader and onLoadFinished both switch on these ids, so each must stay distinct.
     */
    public static final int LOADER_COUNTRY = 1;
    public static final int LOADER_CUSTOM_FIELDS = 2;
    public static final int LOADER_APP_STATUS = 3;

    private ProgressBar progressBar;
    private MaterialEditText editTextLogin;
    private MaterialEditText editTextPassword;
    private MaterialEditText editTextEmail;
    private MaterialEditText editTextFirstName;
    private MaterialEditText editTextLastName;
    private MaterialEditText editTextPhone;
    private MaterialEditText editTextCity;
    private MaterialEditText editTextZipCode;
    private MaterialEditText editTextAddress;
    private MaterialEditText editTextContactEmail;
    private CustomDatePicker datePickerBirthdate;
    private Spinner spinnerCountry;
    private RadioGroup radioGroupGender;
    private Button buttonSubmit;
    /**
     * The fragment arguments, set in onCreateView. They hold the target fragment name, that
     * fragment's bundle, and an optional SocialModel, which are read at submit, in loadFBUser and
     * after a successful signup.
     */
    private Bundle bundle;
    /**
     * Set only once, from the first app-status delivery that has a row. While it is null, only
     * email and password are validated and sent.
     */
    private ArrayList<EndUserField> mFields;

    /**
     * Same order as the spinner adapter, so validateAndSend can map the selected position to a
     * country id by index.
     */
    private ArrayList<DataStore.CountryResponse> countriesList = null;
    private LinearLayout linearLayoutCustomFields;
    private LinearLayout linearLayoutCountry;
    private LinearLayout linearLayoutPhoto;
    private LinearLayout linearLayoutBirth;
    private LinearLayout linearLayoutGender;
    private LinearLayout linearLayoutPolicy;
    private Button mButtonAvatar;
    private ImageView mImageViewAvatar;
    /**
     * Keyed by field_id, so the TreeMap returns custom fields in ascending id order when they are
     * sent and saved. It is null when the custom-fields cursor has no rows.
     */
    private TreeMap<Long, EditText> sortedMapCustomFields;
    /**
     * Rebuilt on every app-status delivery; it holds the rules for the standard fields.
     */
    private MaterialEditTextMassValidator validator;
    /**
     * Empty-value rules for the obligatory custom fields only; it stays null until a custom-field
     * cursor with rows arrives.
     */
    private MaterialEditTextMassValidator customFieldsValidator;
    private final RequestListener<DataStore.CountryResponse.CountryResponseList> countriesListRequestRequestListener = new RequestListener<DataStore.CountryResponse.CountryResponseList>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(DataStore.CountryResponse.CountryResponseList countryList) {
        }
    };
    private CheckBox checkBoxPolicy;
    private TextView textViewPolicy;
    /**
     * True when the app status has non-empty privacy policy text. It then requires the checkbox
     * before submitting and adds the accepted part to the request.
     */
    private boolean privacy;
    private int colorEditText;
    /**
     * Set only for a MainActivity host whose app theme is not light. setColorEditText then paints
     * every form field, including custom fields created later, with colorEditText.
     */
    private boolean whiteEditText;
    /**
     * Created at the end of onCreateView; onClick and onActivityResult check it for null before
     * use.
     */
    private ChooseImageHelper chooseImageHelper;
    /**
     * Makes sure the Facebook profile request runs at most once per fragment, even though
     * loadFBUser is called on every app-status delivery.
     */
    private boolean isFBAlreadyLoading = false;
    public static final String SOCIAL_MODEL_KEY = "social_model_key";
    /**
     * Path of the avatar image, either picked by the user or saved from Facebook. Null means no
     * avatar; this removes the avatar part from the request and sets the button to its "add"
     * title.
     */
    private String imageAvatarPath;
    private boolean thisIsMainActivity;

    /**
     * Passes a null SocialModel, so no Facebook prefill happens and no authentication parts are
     * sent.
     */
    public static LoginSignUpFragment newInstance(String fragmentNameAfterLogin, Bundle fragmentBundleAfterLogin) {
        return LoginSignUpFragment.newInstance(fragmentNameAfterLogin, fragmentBundleAfterLogin, null);
    }

    /**
     * The keys "bundle" and "fragment" are read back in onPostExecute on success, to open the next
     * screen. SOCIAL_MODEL_KEY is read by loadFBUser and validateAndSend.
     */
    public static LoginSignUpFragment newInstance(String fragmentNameAfterLogin, Bundle fragmentBundleAfterLogin, SocialModel socialModel) {
        Bundle bundle = new Bundle();
        bundle.putBundle("bundle", fragmentBundleAfterLogin);
        bundle.putString("fragment", fragmentNameAfterLogin);
        bundle.putParcelable(SOCIAL_MODEL_KEY, socialModel);

        LoginSignUpFragment loginSignUpFragment = new LoginSignUpFragment();
        loginSignUpFragment.setArguments(bundle);
        return loginSignUpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Compares exact classes, so a subclass of MainActivity takes the else branch. The cast to
        // StateFragment requires MainActivity to implement that interface.
        if (getActivity().getClass() == MainActivity.class) {
            view = inflater.inflate(R.layout.fragment_login_sign_up, container, false);
            view.setBackgroundColor(AppContentSettings.getInstance().getBackgroundColor());
            setTopPadding(view);
            ((StateFragment) getActivity()).setFragment(REGISTRATION);
            thisIsMainActivity = true;
        } else {
            // Other hosts get an inflater wrapped in the AppTheme_Light style, so the form uses
            // the light theme whatever the host's theme is.
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Light);
            LayoutInflater localInflater = inflater.cloneInContext(ctw);
            view = localInflater.inflate(R.layout.fragment_login_sign_up, container, false);
            thisIsMainActivity = false;
        }
        bundle = getArguments();
        linearLayoutPolicy = (LinearLayout) view.findViewById(R.id.text_view_privacy_policy_layout);
        textViewPolicy = (TextView) view.findViewById(R.id.text_view_privacy_policy_text);
        checkBoxPolicy = (CheckBox) view.findViewById(R.id.text_view_privacy_policy_check_box);
        editTextLogin = (MaterialEditText) view.findViewById(R.id.edit_text_login);
        editTextPassword = (MaterialEditText) view.findViewById(R.id.edit_text_password);
        editTextEmail = (MaterialEditText) view.findViewById(R.id.edit_text_email);
        editTextFirstName = (MaterialEditText) view.findViewById(R.id.edit_text_first_name);
        editTextLastName = (MaterialEditText) view.findViewById(R.id.edit_text_last_name);
        mButtonAvatar = (Button) view.findViewById(R.id.button_edit_text_add_avatar);
        mImageViewAvatar = (ImageView) view.findViewById(R.id.image_view_avatar_edit_text);
        editTextPhone = (MaterialEditText) view.findViewById(R.id.edit_text_phone);
        spinnerCountry = (Spinner) view.findViewById(R.id.spinner_country);
        editTextCity = (MaterialEditText) view.findViewById(R.id.edit_text_city);
        editTextZipCode = (MaterialEditText) view.findViewById(R.id.edit_text_zip_code);
        editTextAddress = (MaterialEditText) view.findViewById(R.id.edit_text_address);
        datePickerBirthdate = (CustomDatePicker) view.findViewById(R.id.date_picker_birthdate);
        radioGroupGender = (RadioGroup) view.findViewById(R.id.radio_group_gender);
        editTextContactEmail = (MaterialEditText) view.findViewById(R.id.edit_text_contact_email);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        buttonSubmit = (Button) view.findViewById(R.id.button_submit);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays hidden until a request is started in validateAndSend; error() hides it again.
        progressBar.setVisibility(View.INVISIBLE);
        linearLayoutCountry = (LinearLayout) view.findViewById(R.id.linear_layout_country);
        linearLayoutPhoto = (LinearLayout) view.findViewById(R.id.linear_layout_photo);
        linearLayoutBirth = (LinearLayout) view.findViewById(R.id.linear_layout_birthdate);
        linearLayoutGender = (LinearLayout) view.findViewById(R.id.linear_layout_gender);
        linearLayoutCustomFields = (LinearLayout) view.findViewById(R.id.linear_layout_custom_fields);

        // initLoader reuses an existing loader with the same id when the view is recreated.
        // Results arrive in onLoadFinished, possibly more than once.
        getLoaderManager().initLoader(LOADER_COUNTRY, Bundle.EMPTY, this);
        getLoaderManager().initLoader(LOADER_CUSTOM_FIELDS, Bundle.EMPTY, this);

        final CountriesListRequest countriesListRequest = new CountriesListRequest(getActivity());
        getSpiceManager().execute(countriesListRequest, countriesListRequestRequestListener);

        // Limits the birth date picker to today, so no future dates can be chosen.
        datePickerBirthdate.setMaxDate(new Date().getTime());

        buttonCancel.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        mButtonAvatar.setOnClickListener(this);
        // Long-pressing the avatar asks for confirmation, then clears the path and image, so no
        // avatar is sent at submit. Returning false leaves the long click unconsumed.
        mImageViewAvatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.remove_avatar))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                imageAvatarPath = null;
                                mImageViewAvatar.setImageDrawable(null);
                                changeButtonAvatarTitle();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
                return false;
            }
        });

        // Must run before the setColorEditText calls below, because they read whiteEditText and
        // colorEditText.
        if (thisIsMainActivity && !AppContentSettings.getInstance().isLight()) {
            whiteEditText = true;
            colorEditText = getResources().getColor(R.color.white);
        }

        setColorEditText(editTextLogin);
        setColorEditText(editTextPassword);
        setColorEditText(editTextEmail);
        setColorEditText(editTextFirstName);
        setColorEditText(editTextLastName);
        setColorEditText(editTextPhone);
        setColorEditText(editTextZipCode);
        setColorEditText(editTextCity);
        setColorEditText(editTextAddress);
        setColorEditText(editTextContactEmail);

        chooseImageHelper = new ChooseImageHelper(this);

        return view;
    }

    /**
     * Runs only when the arguments carry a SocialModel whose provider is "facebook" and no request
     * has started yet. The profile callback fills the form through fillFields, but only when there
     * is no Graph error and the JSON is not null.
     */
    private void loadFBUser() {
        SocialModel socialModel = bundle.getParcelable(SOCIAL_MODEL_KEY);
        if (!isFBAlreadyLoading && socialModel != null && socialModel.provider.equals("facebook")) {
            isFBAlreadyLoading = true;
            FacebookManager.getUserInfo(new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                    if (graphResponse.getError() == null && jsonObject != null) {
                        fillFields(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Maps the Graph JSON onto FacebookUser with Gson and copies the names and email into the
     * form. Any gender other than exactly "male", including null, checks the female button.
     */
    private void fillFields(JSONObject jsonObject) {
        Gson gson = new Gson();
        FacebookUser fbUser = gson.fromJson(jsonObject.toString(), FacebookUser.class);
        editTextFirstName.setText(fbUser.getFirstName());
        editTextLastName.setText(fbUser.getLastName());
        editTextEmail.setText(fbUser.getEmail());
        if ("male".equals(fbUser.getGender())) {
            radioGroupGender.check(R.id.radio_button_male);
        } else {
            radioGroupGender.check(R.id.radio_button_female);
        }
        // The avatar row is visible only if the app status lists an avatar field. loadFBUser runs
        // after prepareValidationFormAndValidate in onLoadFinished, so this visibility is already
        // set by then.
        if (linearLayoutPhoto.getVisibility() == View.VISIBLE) {
            Glide.with(this)
                    .load(FacebookManager.getUserPictureURL(getContext()))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Does not replace an avatar the user has already chosen. The bitmap
                            // is saved as JPEG at quality 100 to avatar_fb.jpg in app storage.
                            // imageAvatarPath is set only if no exception occurs, and the stream
                            // is closed in finally even if compress fails.
                            if (TextUtils.isEmpty(imageAvatarPath) && mImageViewAvatar != null) {
                                mImageViewAvatar.setImageBitmap(resource);
                                String fileSavePath = getActivity().getFilesDir() + "/avatar_fb.jpg";
                                File file = new File(fileSavePath);
                                FileOutputStream outputStream = null;
                                try {
                                    outputStream = new FileOutputStream(file);
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                    imageAvatarPath = file.getCanonicalPath();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here rather than with the other loaders, after the view exists, because its
        // callback shows views and sets up validation.
        getLoaderManager().initLoader(LOADER_APP_STATUS, Bundle.EMPTY, this);
    }

    /**
     * Reads the theme's actionBarSize attribute as a pixel size, with -1 when it is missing, and
     * uses it as the minimum height of the header view. The TypedArray is recycled after use.
     */
    private void setTopPadding(View view) {
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int[] textSizeAttr = new int[]{android.R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(tv.resourceId, textSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(0, -1);
        view.findViewById(R.id.header).setMinimumHeight(actionBarSize);
        a.recycle();
    }

    /**
     * Registers validation rules without running them; validate() is called later in
     * validateAndSend. A new validator is made on every call, so repeated app-status loads replace
     * the rules instead of piling them up. Email (non-empty and email format) and password
     * (non-empty and at least 6 characters) are always required. Avatar, birthdate and gender are
     * only shown, never validated here.
     */
    private void prepareValidationFormAndValidate() {
        validator = new MaterialEditTextMassValidator();
        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        MaterialEditTextMassValidator.EmailValidator emailValidator = new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email));
        MaterialEditTextMassValidator.LengthValidator lengthValidator = new MaterialEditTextMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, 6), 6);


        validator.add(editTextPassword, emptyValidator);
        validator.add(editTextPassword, lengthValidator);
        validator.add(editTextEmail, emptyValidator);
        validator.add(editTextEmail, emailValidator);

        // setObligatoryHint checks for the suffix before adding it, so calling it again on the
        // same field does not add it twice.
        setObligatoryHint(editTextEmail);
        setObligatoryHint(editTextPassword);


        if (mFields != null) {
            for (EndUserField field : mFields) {
                boolean obligatory = field.isObligatory;
                String keyField = field.key;
                switch (keyField) {
                    case REG_OBLIGATORY_FIELD_AVATAR:
                        linearLayoutPhoto.setVisibility(View.VISIBLE);
                        break;
                    case REG_OBLIGATORY_FIELD_BIRTHDATE:
                        linearLayoutBirth.setVisibility(View.VISIBLE);
                        break;
                    case REG_OBLIGATORY_FIELD_GENDER:
                        linearLayoutGender.setVisibility(View.VISIBLE);
                        break;

                    case REG_OBLIGATORY_FIELD_NAME:
                        editTextFirstName.setVisibility(View.VISIBLE);
                        editTextLastName.setVisibility(View.VISIBLE);
                        // The name field key covers both the first and last name inputs, so both
                        // are shown and, when obligatory, both must be filled.
                        if (obligatory) {
                            setObligatoryHint(editTextFirstName);
                            setObligatoryHint(editTextLastName);
                            validator.add(editTextFirstName, emptyValidator);
                            validator.add(editTextLastName, emptyValidator);
                        }
                        break;
                    case REG_OBLIGATORY_FIELD_COUNTRY:
                        linearLayoutCountry.setVisibility(View.VISIBLE);
                        // Only marks the spinner when it has no selection. An obligatory country
                        // is really enforced in validateAndSend, which stops the submit when the
                        // selected position is outside countriesList.
                        if (obligatory && spinnerCountry.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                            TextView errorText = (TextView) spinnerCountry.getSelectedView();
                            if (errorText != null) {
                                errorText.setError("Nothing selected");
                            }
                        }
                        break;
                    case REG_OBLIGATORY_FIELD_CITY:
                        editTextCity.setVisibility(View.VISIBLE);
                        if (obligatory) {
                            setObligatoryHint(editTextCity);
                            validator.add(editTextCity, emptyValidator);
                        }
                        break;
                    case REG_OBLIGATORY_FIELD_ZIP:
                        editTextZipCode.setVisibility(View.VISIBLE);
                        if (obligatory) {
                            setObligatoryHint(editTextZipCode);
                            validator.add(editTextZipCode, emptyValidator);
                        }
                        break;
                    case REG_OBLIGATORY_FIELD_ADDRESS:
                        editTextAddress.setVisibility(View.VISIBLE);
                        if (obligatory) {
                            setObligatoryHint(editTextAddress);
                            validator.add(editTextAddress, emptyValidator);
                        }
                        break;
                    case REG_OBLIGATORY_FIELD_PHONE:
                        editTextPhone.setVisibility(View.VISIBLE);
                        if (obligatory) {
                            setObligatoryHint(editTextPhone);
                            validator.add(editTextPhone, emptyValidator);
                        }
                        break;
                    case REG_OBLIGATORY_FIELD_LOGIN:
                        editTextLogin.setVisibility(View.VISIBLE);
                        if (obligatory) {
                            setObligatoryHint(editTextLogin);
                            validator.add(editTextLogin, emptyValidator);
                        }
                        break;
                    case REG_OBLIGATORY_FIELD_CONTACT_EMAIL:
                        editTextContactEmail.setVisibility(View.VISIBLE);
                        // Contact email gets only a format rule, not an empty rule; this rule is
                        // added only when the field is obligatory.
                        if (obligatory) {
                            setObligatoryHint(editTextContactEmail);
                            validator.add(editTextContactEmail, emailValidator);
                        }
                        break;

                }

            }
        }

    }


    /**
     * Static so the async task and other callers can show the shared "please fix errors" toast.
     */
    public static void pleaseFixErrors(Activity activity) {
        Toaster.showError(activity, R.string.please_fix_errors_and_try_again);
    }

    /**
     * Starts from the current moment and replaces year, month and day, so the time of day stays as
     * it is now. DatePicker and Calendar both count months from 0. For example, year 1990, month 4
     * and day 17 give 17 May 1990, which validateAndSend formats as "1990-05-17".
     */
    public static long datePickerToDate(DatePicker datePickerBirthdate) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, datePickerBirthdate.getYear());
        calendar.set(Calendar.MONTH, datePickerBirthdate.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePickerBirthdate.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    /**
     * Each id maps to a query on an AppProvider content URI. Custom fields are sorted by field_id
     * ascending, and an unknown id returns a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_COUNTRY:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("countries_list"),
                        null, null, null, null);
                break;
            case LOADER_CUSTOM_FIELDS:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("custom_end_user_fields"),
                        null, null, null, "field_id ASC");
                break;
            case LOADER_APP_STATUS:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("app_status"),
                        null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LoginCountriesSpinnerAdapter loginCountriesAdapter;
        switch (loader.getId()) {
            case LOADER_COUNTRY:
                // Rebuilt on every delivery and then given to a new adapter, so spinner positions
                // always match list indexes. An empty cursor gives an empty spinner.
                countriesList = new ArrayList<>();
                if (data.moveToFirst()) {
                    int indexIdField = data.getColumnIndex("_id");
                    int indexNameField = data.getColumnIndex("name");
                    int indexPhoneCodeField = data.getColumnIndex("phone_code");
                    do {
                        countriesList.add(new DataStore.CountryResponse(data.getInt(indexIdField), data.getString(indexNameField), data.getString(indexPhoneCodeField)));
                    } while (data.moveToNext());
                }
                loginCountriesAdapter = new LoginCountriesSpinnerAdapter(getActivity(), countriesList);
                spinnerCountry.setAdapter(loginCountriesAdapter);
                break;

            case LOADER_CUSTOM_FIELDS:
                // On every delivery with rows, the container is cleared and the map and validator
                // are rebuilt. A reload therefore replaces the custom fields instead of adding a
                // second set.
                if (data.moveToFirst()) {
                    linearLayoutCustomFields.setVisibility(View.VISIBLE);
                    linearLayoutCustomFields.removeAllViews();
                    sortedMapCustomFields = new TreeMap<>();
                    MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
                    customFieldsValidator = new MaterialEditTextMassValidator();
                    do {
                        String obligatoryStr = CursorUtils.getString(data, "is_obligatory");
                        // is_obligatory is read as text; only the exact string "true" makes the
                        // field required.
                        boolean obligatory = obligatoryStr != null && obligatoryStr.equals("true");
                        MaterialEditText editText = (MaterialEditText) View.inflate(getActivity(), R.layout.fragment_login_sign_up_edit_custom_field, null);
                        String hint = CursorUtils.getString(data, "title");
                        // A required custom field gets the obligatory suffix in its hint and
                        // floating label, the same way setObligatoryHint marks the standard
                        // fields.
                        if (obligatory) {
                            hint += " " + "(" + getString(R.string.obligatory) + ")";
                        }
                        editText.setHint(hint);
                        editText.setFloatingLabelText(hint);
                        editText.setFloatingLabel(1);
                        setColorEditText(editText);

                        // The field_id key is used both for the request part name and for the
                        // local update in validateAndSend.
                        sortedMapCustomFields.put(CursorUtils.getLong(data, "field_id"), editText);

                        if (obligatory) {
                            customFieldsValidator.add(editText, emptyValidator);
                        }
                        linearLayoutCustomFields.addView(editText);

                    } while (data.moveToNext());

                } else {
                    sortedMapCustomFields = null;
                    linearLayoutCustomFields.setVisibility(View.GONE);
                }
                break;
            case LOADER_APP_STATUS:
                if (data.moveToFirst()) {
                    AppStatusSettings appStatusSettings = AppStatusSettings.getInstance();
                    appStatusSettings.fromCursor(data);
                    // Once filled, mFields is kept on later app-status deliveries, while the
                    // privacy state below is refreshed every time.
                    if (mFields == null) {
                        mFields = appStatusSettings.getEndUserObligatoryFields();
                    }
                    String policy = appStatusSettings.getPrivacyPolicyText();
                    if (!TextUtils.isEmpty(policy)) {
                        privacy = true;
                        linearLayoutPolicy.setVisibility(View.VISIBLE);
                        textViewPolicy.setText(policy);
                    } else {
                        privacy = false;
                        linearLayoutPolicy.setVisibility(View.GONE);
                    }
                }
                // Runs even when the app-status cursor is empty. In that case mFields may still be
                // null, and only the email and password rules are added.
                prepareValidationFormAndValidate();
                loadFBUser();
                break;
        }
    }

    /**
     * Changes nothing unless whiteEditText was set in onCreateView; it then applies colorEditText
     * to both the base color and the text.
     */
    private void setColorEditText(MaterialEditText editText) {
        if (whiteEditText) {
            editText.setBaseColor(colorEditText);
            editText.setTextColor(colorEditText);
        }
    }

    /**
     * Adds " (" plus the localized obligatory text plus ")" to both the hint and the floating
     * label. It skips a field with no hint and a field that already has the suffix.
     */
    private void setObligatoryHint(MaterialEditText editText) {
        String obligatory = " (" + getString(R.string.obligatory) + ")";
        CharSequence hint = editText.getHint();
        if (hint != null && !hint.toString().contains(obligatory)) {
            editText.setHint(hint + obligatory);
            editText.setFloatingLabelText(hint + obligatory);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                // Cancel hands control to the activity's back handling; no request is made.
                getActivity().onBackPressed();
                break;

            case R.id.button_submit:
                // When a privacy policy is shown, submitting is blocked with an error toast until
                // the checkbox is ticked.
                if (privacy) {
                    if (checkBoxPolicy.isChecked()) {
                        validateAndSend();
                    } else {
                        Toaster.showError(getActivity(), R.string.privacy_policy_is_not_accepted);
                    }
                } else {
                    validateAndSend();
                }

                break;
            case R.id.button_edit_text_add_avatar:
                // Opens the image chooser; the chosen path comes back through onActivityResult.
                if (chooseImageHelper != null) {
                    chooseImageHelper.selectImage();
                }
                break;
        }
    }

    /**
     * Adds a part only when the value is neither null nor empty. Parts added directly on the
     * builder, such as city, zip and address, are sent even when empty.
     */
    private void addTextBody(MultipartEntityBuilder entityBuilder, String key, String value, ContentType contentType) {
        if (!TextUtils.isEmpty(value)) {
            entityBuilder.addTextBody(key, value, contentType);
        }
    }

    private void validateAndSend() {
        // Computed before the main check so that both validators always run and mark their errors
        // together. A null customFieldsValidator counts as passing.
        boolean customFieldsValidate = !(customFieldsValidator != null && !customFieldsValidator.validate());
        if (validator.validate() && customFieldsValidate) {
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE mode is set before any parts are added.
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType textType = ContentType.create("text/plain", Charset.forName("UTF-8"));

            addTextBody(entityBuilder, "end_user[email]", editTextEmail.getText().toString(), textType); // Email.
            addTextBody(entityBuilder, "end_user[password]", editTextPassword.getText().toString(), textType); // Password.

            // Parts are added only for fields listed in the app status, in mFields order; other
            // inputs are not sent even if they have text.
            if (mFields != null) {
                for (EndUserField field : mFields) {
                    String keyField = field.key;
                    switch (keyField) {
                        case REG_OBLIGATORY_FIELD_GENDER:
                            // The server field is a boolean named female: male sends false and
                            // female sends true. If no button is checked, no part is sent.
                            switch (radioGroupGender.getCheckedRadioButtonId()) {
                                case R.id.radio_button_male:
                                    entityBuilder.addTextBody("end_user[female]", String.valueOf(false), textType); // Not female (Male).
                                    break;
                                case R.id.radio_button_female:
                                    entityBuilder.addTextBody("end_user[female]", String.valueOf(true), textType); // Female (Female).
                                    break;
                            }
                            break;
                        case REG_OBLIGATORY_FIELD_AVATAR:
                            // The avatar is resized and cropped to 512 by 512, then sent as JPEG
                            // at quality 90, with the local path as the part's file name. If
                            // BitmapUtils returns null, the avatar is left out.
                            if (imageAvatarPath != null) {
                                Bitmap avatar = BitmapUtils.resizeAndCrop(imageAvatarPath, 512, 512);
                                if (avatar != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    avatar.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                    entityBuilder.addBinaryBody("end_user[avatar]", stream.toByteArray(),
                                            ContentType.create("image/jpeg"), imageAvatarPath);
                                }
                            }
                            break;
                        case REG_OBLIGATORY_FIELD_BIRTHDATE:
                            // Always sent when the field is configured, even if the user never
                            // touched the picker; the picker's current date is used.
                            long dateMs = datePickerToDate(datePickerBirthdate);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String dateString = sdf.format(new Date(dateMs));
                            entityBuilder.addTextBody("end_user[birthdate]", dateString, textType); // Birthday. Format: "YYYY-MM-DD".
                            break;
                        case REG_OBLIGATORY_FIELD_NAME:
                            addTextBody(entityBuilder, "end_user[first_name]", editTextFirstName.getText().toString(), textType); // User First name
                            addTextBody(entityBuilder, "end_user[last_name]", editTextLastName.getText().toString(), textType); // User Last name
                            break;
                        case REG_OBLIGATORY_FIELD_PHONE:
                            addTextBody(entityBuilder, "end_user[phone]", editTextPhone.getText().toString(), textType); // User Phone.
                            break;
                        case REG_OBLIGATORY_FIELD_COUNTRY:
                            int countryPosition = spinnerCountry.getSelectedItemPosition();
                            // A position outside the list, or no selection, means no country. An
                            // obligatory country then stops the submit with a toast before any
                            // request starts; an optional one is just left out.
                            if (countriesList != null && countryPosition >= 0 && countryPosition < countriesList.size()) {
                                DataStore.CountryResponse countriesByNamesModel = countriesList.get(countryPosition);
                                addTextBody(entityBuilder, "end_user[country_id]", String.valueOf(countriesByNamesModel.getId()), textType); // Country.
                            } else if (field.isObligatory) {
                                pleaseFixErrors(getActivity());
                                return;
                            }
                            break;
                        case REG_OBLIGATORY_FIELD_CITY:
                            entityBuilder.addTextBody("end_user[city]", editTextCity.getText().toString(), textType); // City.
                            break;
                        case REG_OBLIGATORY_FIELD_ZIP:
                            entityBuilder.addTextBody("end_user[zip]", editTextZipCode.getText().toString(), textType); // Zip.
                            break;
                        case REG_OBLIGATORY_FIELD_ADDRESS:
                            entityBuilder.addTextBody("end_user[address]", editTextAddress.getText().toString(), textType); // Address.
                            break;
                        case REG_OBLIGATORY_FIELD_CONTACT_EMAIL:
                            addTextBody(entityBuilder, "end_user[contact_email]", editTextContactEmail.getText().toString(), textType); // User contact email.
                            break;
                        case REG_OBLIGATORY_FIELD_LOGIN:
                            addTextBody(entityBuilder, "end_user[login]", editTextLogin.getText().toString(), textType); // User login.
                            break;
                    }
                }
            }

            // Collects local updates that save each custom field value by field_id. They are
            // applied only when the request is actually started.
            ArrayList<ContentProviderOperation> operations = null;

            if (sortedMapCustomFields != null) {
                operations = new ArrayList<>(sortedMapCustomFields.size());
                for (Map.Entry<Long, EditText> entry : sortedMapCustomFields.entrySet()) {
                    String value = entry.getValue().getText().toString();
                    Long key = entry.getKey();
                    // Custom values are sent even when empty, under part names such as
                    // end_user[custom_fields][12] for field id 12.
                    entityBuilder.addTextBody("end_user[custom_fields][" + key + "]", value, textType);

                    // Uses the no-notify URI for this update, and it is applied as one batch
                    // below.
                    operations.add(ContentProviderOperation.newUpdate(AppProvider.contentUriNoNotify("custom_fields"))
                            .withValue("value", value)
                            .withSelection("field_id = ?", new String[] { String.valueOf(key) })
                            .build());
                }
            }

            if (privacy) {
                entityBuilder.addTextBody("end_user[privacy_policy_accepted]", "yes", textType); //Privacy policy.
            }

            // A social sign-up sends its provider, uid and token as the first authentication
            // attribute, at index 0.
            SocialModel socialModel = bundle.getParcelable(SOCIAL_MODEL_KEY);

            if (socialModel != null) {
                entityBuilder.addTextBody("end_user[authentications_attributes][0][provider]", socialModel.provider, textType); //Add social.
                entityBuilder.addTextBody("end_user[authentications_attributes][0][uid]", socialModel.uid, textType);
                entityBuilder.addTextBody("end_user[authentications_attributes][0][token]", socialModel.token, textType);
            }
            String deviceRegId = DeviceRegister.getRegistrationId(getActivity());
            String deviceUUID = AndroidIdDeviceParameter.generateAndroidId(getActivity());
            // Device identifiers are sent only when both the registration id and the generated
            // device id are non-empty.
            if (!TextUtils.isEmpty(deviceRegId) && !TextUtils.isEmpty(deviceUUID)) {
                entityBuilder.addTextBody("android_device[reg_identifier]", deviceRegId, textType);
                entityBuilder.addTextBody("android_device[udid]", deviceUUID, textType);
            }

            // The request, the progress display and the local save of custom values all happen
            // only when a connection is reported.
            if (CheckInternetConnection.isConnect(getActivity())) {
                LoginSignUpAsyncTask loginSignUpAsyncTask = new LoginSignUpAsyncTask(getActivity());
                loginSignUpAsyncTask.execute(entityBuilder);

                // Submit stays disabled while the request runs, so it cannot be sent twice;
                // error() enables it again on failure.
                progressBar.setVisibility(View.VISIBLE);
                buttonSubmit.setEnabled(false);

                if (operations != null) {
                    try {
                        // Applied right after the task starts, before the server answers, so
                        // custom values are saved locally whatever the signup result is.
                        getActivity().getContentResolver().applyBatch(AppProvider.AUTHORITY, operations);
                    } catch (RemoteException | OperationApplicationException ignored) {
                    }
                }
            }
        } else {
            pleaseFixErrors(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uses non-short-circuit &, so all three conditions are evaluated; none of them has side
        // effects. The image is handled only for an OK result while the fragment is attached.
        boolean needLoadCompressImage = (Activity.RESULT_OK == resultCode) & (chooseImageHelper != null) & (getActivity() != null);
        if (needLoadCompressImage) {
            imageAvatarPath = chooseImageHelper.onActivityResult(requestCode, data);
            // The preview and button title change only when the helper returns a path.
            if (imageAvatarPath != null) {
                Glider.show(getActivity(), new File(imageAvatarPath), mImageViewAvatar);
                mImageViewAvatar.setVisibility(View.VISIBLE);
                changeButtonAvatarTitle();
            }
        }
    }

    /**
     * Chooses the "add" title when no avatar path is set and the "change" title otherwise. It is
     * called after picking or removing an avatar.
     */
    private void changeButtonAvatarTitle() {
        String title;
        if (imageAvatarPath == null) {
            title = getString(R.string.button_edit_text_add_avatar_title);
        } else {
            title = getString(R.string.button_edit_text_change_avatar_title);
        }
        mButtonAvatar.setText(title);
    }

    /**
     Sends the sign-up form to the server.
     **/
    private class LoginSignUpAsyncTask extends AsyncTask<MultipartEntityBuilder, Void, Integer> {
        /**
         * 200 is success and 422 is a validation error answered with a JSON error body. -1 is a
         * local marker meaning no status was received.
         */
        private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;
        private static final int STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY = 422;
        private static final int STATUS_CODE_RESPONSE_ERROR = -1;
        /**
         * Filled in doInBackground and read in onPostExecute on the UI thread. It stays null if
         * the request or the parsing fails.
         */
        private LoginUserTokenResponse loginUserTokenResponse;
        private String json;
        private String locale;
        private Context context;

        public LoginSignUpAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The language code is read on the UI thread before the background work starts, so
            // doInBackground does not need to touch the activity.
            locale = getActivity().getResources().getConfiguration().locale.getLanguage();
        }

        @Override
        protected Integer doInBackground(MultipartEntityBuilder... strings) {
            int statusCode = STATUS_CODE_RESPONSE_ERROR;
            // Built from resource strings. For example, with API version "2" and language "de",
            // the URL ends in "/native/api/v2/apps/" + the API key +
            // "/end_users/signup.json?force_locale=de". The force_locale parameter is left out
            // when the language is empty.
            String url = context.getString(R.string.host_app_server) + "/native/api/v" + context.getString(R.string.api_version) + "/apps/" + context.getString(R.string.api_key) +
                    "/end_users/signup.json";
            if (!TextUtils.isEmpty(locale)) {
                url += "?force_locale=" + locale;
            }
            HttpPost httpPost = new HttpPost(url);
            // Only the first builder passed to execute is built and sent.
            HttpEntity multipartEntity = strings[0].build();
            httpPost.setEntity(multipartEntity);
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(httpPost);
                // The status is saved before the body is read. If parsing the body fails, the real
                // status is still returned, but with a null token response.
                statusCode = response.getStatusLine().getStatusCode();
                json = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8);
                loginUserTokenResponse = new Gson().fromJson(json, LoginUserTokenResponse.class);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            super.onPostExecute(statusCode);
            switch (statusCode) {
                case STATUS_CODE_RESPONSE_SUCCESS:
                    //hide keyboard
                    KeyboardUtil.hide(getView());
                    // Navigation waits 200 ms after the keyboard is hidden; the value is passed to
                    // postDelayed below.
                    final long animationSpeed = 200;
                    final int invisible = View.INVISIBLE;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs a parsed token response. The token is saved both
                            // through LoginFragment and in DataStore.LoginUser before any
                            // navigation.
                            if (loginUserTokenResponse != null) {
                                //success
                                progressBar.setVisibility(invisible);
                                Toaster.showShort(getActivity(), getString(R.string.registration_is_successful));
                                LoginFragment.saveUserToken(getActivity(), loginUserTokenResponse.getToken());
                                DataStore.LoginUser.setToken(loginUserTokenResponse.getToken());
                                // Arguments made by newInstance always exist, but the next screen
                                // opens only if they name a fragment. Arguments that are missing
                                // altogether lead to GadgetListFragment instead.
                                if (bundle != null) {
                                    Bundle toOpenNextFragmentBundle = bundle.getBundle("bundle");
                                    String fragmentName = bundle.getString("fragment");
                                    if (fragmentName != null) {
                                        // The current entry is popped first, and then the
                                        // container is replaced, so the sign-up screen is not left
                                        // in the back stack.
                                        getFragmentManager().popBackStack();
                                        getFragmentManager().beginTransaction().replace(R.id.container,
                                                Fragment.instantiate(getActivity(), fragmentName, toOpenNextFragmentBundle))
                                                .commit();
                                    }
                                } else {
                                    getFragmentManager().popBackStack();
                                    getFragmentManager().beginTransaction().replace(R.id.container,
                                            GadgetListFragment.newInstance()).commit();
                                }
                                Activity activity = getActivity();
                                // The host is told about the login only if it implements
                                // LoginListener.
                                if (activity instanceof LoginFragment.LoginListener) {
                                    LoginFragment.LoginListener loginListener = (LoginFragment.LoginListener) activity;
                                    loginListener.onLoginSuccess();
                                }
                            }
                        }
                    }, animationSpeed);
                    break;
                case STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY:
                    // For 422, the server's error message is shown, and then the form is unlocked
                    // for another try.
                    showError();
                    error();
                    break;
                case STATUS_CODE_RESPONSE_ERROR:
                // Covers -1, when no response was received, and any other unexpected status.
                default:
                    //error
                    error();
                    pleaseFixErrors(getActivity());
                    break;
            }
        }

        /**
         * Parses the saved body as ErrorResponse. It prefers the first email error, then the first
         * login error, each with a localized prefix, and otherwise uses the server message. An
         * empty message falls back to the "fill all fields" text. Nothing is shown when the body
         * has no error details.
         */
        private void showError() {
            ErrorResponse errorResponse = new Gson().fromJson(json, ErrorResponse.class);
            if (errorResponse != null && errorResponse.error != null && errorResponse.error.details != null) {
                ErrorResponse.Details errorDetails = errorResponse.error.details;
                String message = errorResponse.error.message;
                Resources res = getActivity().getResources();
                if (errorDetails.email != null && errorDetails.email.size() > 0) {
                    message = res.getString(R.string.error_email_type) + " " + errorDetails.email.get(0);
                } else if (errorDetails.login != null && errorDetails.login.size() > 0) {
                    message = res.getString(R.string.error_login_type) + " " + errorDetails.login.get(0);
                }
                if (TextUtils.isEmpty(message)) {
                    message = res.getString(R.string.error_fill_all_fields);
                }
                Toaster.showError(getActivity(), message);
            }
        }
        /**
         * Undoes the busy state set in validateAndSend, so the user can change the form and submit
         * again.
         */
        private void error() {
            progressBar.setVisibility(View.INVISIBLE);
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Implemented by the host activity; it is called only when the host is MainActivity.
     */
    public interface StateFragment {
        void setFragment(String fragment);
    }
}
