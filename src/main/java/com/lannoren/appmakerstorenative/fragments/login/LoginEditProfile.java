/*
 * Shows the signed-in end user's profile as an editable form, fills it from the local content
 * provider and sends changes to the server as a multipart PUT. onCreateView starts two network
 * requests and the login_user loader. When that loader finishes, it fills the form and starts the
 * app-status, countries and end-user-field loaders, and the end-user-field pass then starts the
 * custom-field loader. App status decides which standard fields are shown, validated and posted.
 * Submit runs the validators, builds the multipart body and hands it to an AsyncTask, whose 200
 * result writes the new values back to login_user. The Facebook button links or unlinks the
 * account through separate requests.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.EndUserField;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.network.request.CountriesListRequest;
import com.lannoren.appmakerstorenative.data.network.request.EndUserAuthLinkRequest;
import com.lannoren.appmakerstorenative.data.network.request.LoginShowProfileRequest;
import com.lannoren.appmakerstorenative.managers.FacebookManager;
import com.lannoren.appmakerstorenative.utils.BitmapUtils;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Acts as its own loader callback and click listener, so every loader id and button id is routed
 * through the switch statements below.
 */
public class LoginEditProfile extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	public static final String ARG_OBLIGATORY_FIELDS = "obligatory_fields";
	/**
	 * Loader ids used by initLoader, onCreateLoader and onLoadFinished. LOADER is started first,
	 * and its completion starts LOADER_APP_STATUS, LOADER_COUNTRIES and
	 * LOADER_END_USER_CUSTOM_FIELDS; the last of these then starts LOADER_CUSTOM_FIELDS.
	 */
	public static final int LOADER = 1;
	public static final int LOADER_COUNTRIES = 2;
	public static final int LOADER_END_USER_CUSTOM_FIELDS = 3;
	public static final int LOADER_APP_STATUS = 4;
	public static final int LOADER_CUSTOM_FIELDS = 5;

	private Button btnFacebook;
	private FacebookManager mFacebookManager;
	private MaterialEditText editTextLogin;
	private MaterialEditText editTextEmail;
	private MaterialEditText editTextFirstName;
	private MaterialEditText editTextLastName;
	private Button buttonAvatar;
	private ImageView mImageViewAvatar;
	private MaterialEditText editTextPhone;
	private Spinner spinnerCountry;
	private MaterialEditText editTextCity;
	private MaterialEditText editTextZip;
	private MaterialEditText editTextAddress;
	private RadioGroup radioGroupGender;
	private MaterialEditText editTextContactEmail;
	private LinearLayout linearLayoutCustomFields;
	private LinearLayout linearLayoutBirth;
	private LinearLayout linearLayoutCountry;
	private LinearLayout linearLayoutPhoto;
	private LinearLayout linearLayoutGender;
	private CustomDatePicker datePickerBirthdate;
	/**
	 * Field ids of custom end-user fields whose is_obligatory column reads "true"; filled before
	 * LOADER_CUSTOM_FIELDS is started so that pass can mark and validate those fields.
	 */
	private Set<Integer> obligatoryIdSet = new HashSet<>();

	/**
	 * Built in validateAndPost from the current form values and written to the login_user provider
	 * row only after the server answers 200.
	 */
	private DataStore.LoginUser endUser;
	/**
	 * validator is built in prepareValidationFormAndValidate and customFieldsValidator when custom
	 * fields load; both stay null until then, and validateAndPost will not post while validator is
	 * null.
	 */
	private MaterialEditTextMassValidator validator, customFieldsValidator;
	private ProgressDialog progressDialog;
	private ChooseImageHelper chooseImageHelper;
	/**
	 * File path returned by chooseImageHelper; used for the preview and, when the avatar field is
	 * enabled, as the source of the uploaded JPEG.
	 */
	private String imageUri;

	private List<SocialModel> socialModelList;
	/**
	 * Decides whether a tap on the Facebook button sends an unlink request or starts the Facebook
	 * login flow.
	 */
	private boolean isFacebookLinked = false;

	/**
	 * Keyed by field_id; the TreeMap makes validateAndPost send custom fields in ascending id
	 * order.
	 */
	private TreeMap<Long, EditText> sortedMapCustomFields;
	/**
	 * End-user fields from the app status settings; controls which standard fields are shown,
	 * validated and added to the request body.
	 */
	private ArrayList<EndUserField> mFields;
	/**
	 * Same order as the spinner adapter, so a spinner position is also an index into this list.
	 */
	private ArrayList<DataStore.CountryResponse> countriesList;
	/**
	 * Country name read from the login_user row. LOADER_COUNTRIES starts only after that row is
	 * read, so this is set before the countries pass picks a spinner position.
	 */
	private String country;

	public static LoginEditProfile newInstance(ArrayList<String> obligatoryFields) {
		LoginEditProfile fragment = new LoginEditProfile();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before any click handler or onActivityResult call uses it.
		mFacebookManager = new FacebookManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_login_edit_profile, container, false);
		editTextLogin = (MaterialEditText) rootView.findViewById(R.id.edit_text_login);
		editTextEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_email);
		editTextFirstName = (MaterialEditText) rootView.findViewById(R.id.edit_text_first_name);
		editTextLastName = (MaterialEditText) rootView.findViewById(R.id.edit_text_last_name);
		buttonAvatar = (Button) rootView.findViewById(R.id.button_edit_text_add_avatar);
		mImageViewAvatar = (ImageView) rootView.findViewById(R.id.edit_profile_avatar_image);
		editTextPhone = (MaterialEditText) rootView.findViewById(R.id.edit_text_phone);
		spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_country);
		editTextCity = (MaterialEditText) rootView.findViewById(R.id.edit_text_city);
		editTextZip = (MaterialEditText) rootView.findViewById(R.id.edit_text_zip_code);
		editTextAddress = (MaterialEditText) rootView.findViewById(R.id.edit_text_address);
		radioGroupGender = (RadioGroup) rootView.findViewById(R.id.radio_group_gender);
		editTextContactEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_contact_email);
		linearLayoutCustomFields = (LinearLayout) rootView.findViewById(R.id.linear_layout_custom_fields);
		datePickerBirthdate = (CustomDatePicker) rootView.findViewById(R.id.date_picker_birthdate);
		linearLayoutCountry = (LinearLayout) rootView.findViewById(R.id.linear_layout_country);
		linearLayoutPhoto = (LinearLayout) rootView.findViewById(R.id.linear_layout_photo);
		linearLayoutBirth = (LinearLayout) rootView.findViewById(R.id.linear_layout_birthdate);
		linearLayoutGender = (LinearLayout) rootView.findViewById(R.id.linear_layout_gender);
		btnFacebook = (Button) rootView.findViewById(R.id.btnFacebook);
		Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
		Button buttonSubmit = (Button) rootView.findViewById(R.id.button_submit);
		CountriesListRequest countriesListRequest = new CountriesListRequest(getActivity());
		// The profile request's response is used only for its linked social accounts; the form
		// itself is filled from the login_user loader.
		getSpiceManager().execute(countriesListRequest, countriesListRequestRequestListener);

		getSpiceManager().execute(new LoginShowProfileRequest(getActivity(), null), loginUserRequestListener);

		buttonCancel.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		buttonAvatar.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);

		// Starts the loader chain. Every other loader is started from onLoadFinished.
		getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
		// Caps the picker at the current time, so a birthdate cannot be set in the future.
		datePickerBirthdate.setMaxDate(new Date().getTime());

		// The helper is given the fragment, and its result comes back through onActivityResult.
		chooseImageHelper = new ChooseImageHelper(this);

		return rootView;
	}

	/**
	 * Appends " (<obligatory text>)" to both the hint and the floating label. The contains check
	 * keeps repeated calls from adding the suffix twice. A field with no hint is left unchanged.
	 */
	private void setObligatoryHint(MaterialEditText editText) {
		String obligatoryHint = " (" + getString(R.string.obligatory) + ")";
		CharSequence originalText = editText.getHint();
		if (originalText != null) {
			if (!originalText.toString().contains(obligatoryHint)) {
				editText.setHint(originalText + obligatoryHint);
				editText.setFloatingLabelText(originalText + obligatoryHint);
			}
		}
	}

	/**
	 * Rebuilds the main validator from scratch but does not run it; validation happens in
	 * validateAndPost. Email is always required and must be an email. Any other standard field is
	 * made visible only when it appears in mFields, and gets a validator only when it is also
	 * obligatory.
	 */
	private void prepareValidationFormAndValidate() {
		validator = new MaterialEditTextMassValidator();
		MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
		MaterialEditTextMassValidator.EmailValidator emailValidator = new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email));

		validator.add(editTextEmail, emptyValidator);
		validator.add(editTextEmail, emailValidator);
		setObligatoryHint(editTextEmail);

		// With no app-status row mFields stays null, so only the email is validated and the other
		// fields keep their layout visibility.
		if (mFields != null) {
			for (EndUserField endUserField : mFields) {
				String field = endUserField.key;
				boolean isObligatory = endUserField.isObligatory;
				switch (field) {
					case "login":
						editTextLogin.setVisibility(View.VISIBLE);
						if (isObligatory) {
							setObligatoryHint(editTextLogin);
							validator.add(editTextLogin, emptyValidator);
						}
						break;
					case "name":
					    editTextFirstName.setVisibility(View.VISIBLE);
					    editTextLastName.setVisibility(View.VISIBLE);
						if (isObligatory) {
							setObligatoryHint(editTextFirstName);
							setObligatoryHint(editTextLastName);
							validator.add(editTextFirstName, emptyValidator);
							validator.add(editTextLastName, emptyValidator);
						}
						break;
					case "contact_email":
						editTextContactEmail.setVisibility(View.VISIBLE);
						if (isObligatory) {
							setObligatoryHint(editTextContactEmail);
							// An obligatory contact email gets the email-format validator rather
							// than the empty-field one.
							validator.add(editTextContactEmail, emailValidator);
						}
						break;
					case "phone":
						editTextPhone.setVisibility(View.VISIBLE);
						if (isObligatory) {
							setObligatoryHint(editTextPhone);
							validator.add(editTextPhone, emptyValidator);
						}
						break;
					case "avatar":
					    // Avatar, gender and birthdate are only made visible; they never get a
					    // validator.
					    linearLayoutPhoto.setVisibility(View.VISIBLE);
					    break;
					case "gender":
						linearLayoutGender.setVisibility(View.VISIBLE);
						break;
					case "birthdate":
						linearLayoutBirth.setVisibility(View.VISIBLE);
						break;
					case "country_id":
						linearLayoutCountry.setVisibility(View.VISIBLE);
						if (isObligatory) {
							// The spinner cannot be added to the validator, so an obligatory
							// country only sets an error text on the selected view when no
							// position is selected. validateAndPost separately refuses to post
							// without a selection.
							if (spinnerCountry.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
								TextView textViewCountry = (TextView) spinnerCountry.getSelectedView();
								if (textViewCountry != null) {
									textViewCountry.setError("Nothing selected");
								}
							}
						}
						break;
					case "city":
						editTextCity.setVisibility(View.VISIBLE);
						if (isObligatory) {
							setObligatoryHint(editTextCity);
							validator.add(editTextCity, emptyValidator);
						}
						break;
					case "zip":
						editTextZip.setVisibility(View.VISIBLE);
						if (isObligatory) {
							setObligatoryHint(editTextZip);
							validator.add(editTextZip, emptyValidator);
						}
						break;
					case "address":
						editTextAddress.setVisibility(View.VISIBLE);
						if (isObligatory) {
							setObligatoryHint(editTextAddress);
							validator.add(editTextAddress, emptyValidator);
						}
						break;
				}
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader loader = null;

		switch (id) {
			case LOADER:
				loader = new CursorLoader(getActivity(), AppProvider.contentUri("login_user"), null, null, null, null);
				break;
			case LOADER_COUNTRIES:
				loader = new CursorLoader(getActivity(), AppProvider.contentUri("countries_list"), null, null, null, null);
				break;
			case LOADER_END_USER_CUSTOM_FIELDS:
				loader = new CursorLoader(getActivity(), AppProvider.contentUri("custom_end_user_fields"), null, null, null, "field_id ASC");
				break;
			case LOADER_APP_STATUS:
				loader = new CursorLoader(getActivity(), AppProvider.contentUri("app_status"), null, null, null, null);
				break;
			case LOADER_CUSTOM_FIELDS:
				loader = new CursorLoader(getActivity(), AppProvider.contentUri("custom_fields"), null, null, null, "field_id ASC");
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADER:
				// With no login_user row the fields stay blank, but the dependent loaders below
				// are still started.
				if (cursor.moveToFirst()) {
					String login = cursor.getString(cursor.getColumnIndex("login"));
					String email = cursor.getString(cursor.getColumnIndex("email"));
					String firstName = cursor.getString(cursor.getColumnIndex("name"));
					String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
					String avatar = CursorUtils.getString(cursor, "avatar_original");
					String phone = cursor.getString(cursor.getColumnIndex("phone"));
					// Kept in a field rather than a local because the LOADER_COUNTRIES pass reads
					// it later to preselect the spinner.
					country = cursor.getString(cursor.getColumnIndex("country"));
					String city = cursor.getString(cursor.getColumnIndex("city"));
					String zip = cursor.getString(cursor.getColumnIndex("zip"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					// Gender is stored in the "female" column as a number: 0 checks male, 1 checks
					// female, and any other number checks nothing.
					String gender = cursor.getString(cursor.getColumnIndex("female"));
					String contactEmail = cursor.getString(cursor.getColumnIndex("contact_email"));
					String birth = cursor.getString(cursor.getColumnIndex("birth"));

					if (login != null) {
						editTextLogin.setText(login);
					}

					if (email != null) {
						editTextEmail.setText(email);
					}

					if (firstName != null) {
						editTextFirstName.setText(firstName);
					}

					if (lastName != null) {
						editTextLastName.setText(lastName);
					}

					if (avatar != null) {
						// An existing avatar changes the button label from "add" to "change".
						setButtonAvatarName(false);
						Glider.show(getActivity(), avatar, mImageViewAvatar);
					}

					if (phone != null) {
						editTextPhone.setText(phone);
					}

					if (city != null) {
						editTextCity.setText(city);
					}

					if (zip != null) {
						editTextZip.setText(zip);
					}

					if (address != null) {
						editTextAddress.setText(address);
					}

					if (contactEmail != null) {
						editTextContactEmail.setText(contactEmail);
					}

					if (gender != null) {
						switch (Integer.parseInt(gender)) {
							case 0:
								radioGroupGender.check(R.id.radio_button_male);
								break;
							case 1:
								radioGroupGender.check(R.id.radio_button_female);
								break;
							default:
								break;
						}
					}

					if (birth != null) {
						try {
							// birth holds epoch milliseconds and is read through a default-locale
							// calendar; for example, 86400000 gives 2 January 1970 in a UTC time
							// zone. A non-numeric value leaves the picker unchanged.
							long birthLong = Long.parseLong(birth);
							Calendar calendar = Calendar.getInstance(Locale.getDefault());
							calendar.setTimeInMillis(birthLong);
							datePickerBirthdate.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
						} catch (NumberFormatException e) {
						}
					}
				}
				// Starting these here orders them after the profile row is read. initLoader reuses
				// a loader that already exists, so a second delivery of LOADER does not create
				// duplicates.
				getLoaderManager().initLoader(LOADER_APP_STATUS, Bundle.EMPTY, this);
				getLoaderManager().initLoader(LOADER_COUNTRIES, Bundle.EMPTY, this);
				getLoaderManager().initLoader(LOADER_END_USER_CUSTOM_FIELDS, Bundle.EMPTY, this);
				break;
			case LOADER_COUNTRIES:
				if (cursor.moveToFirst()) {
					// position defaults to 0, so if no name matches the stored country, the first
					// country is selected. If the stored name is the third row, position ends as
					// 2. When several rows match, the last one wins.
					int position = 0;
					int i = 0;
					countriesList = new ArrayList<>();
					int columnId = cursor.getColumnIndex("_id");
					int columnName = cursor.getColumnIndex("name");
					int columnPhoneCode = cursor.getColumnIndex("phone_code");

					do {
						String name = cursor.getString(columnName);
						countriesList.add(new DataStore.CountryResponse(cursor.getInt(columnId), name, cursor.getString(columnPhoneCode)));
						if (name.equals(country)) {
							position = i;
						}
						i++;
					} while (cursor.moveToNext());

					// The adapter gets the same list that validateAndPost indexes by spinner
					// position.
					LoginCountriesSpinnerAdapter loginCountriesSpinnerAdapter = new LoginCountriesSpinnerAdapter(getActivity(), countriesList);
					spinnerCountry.setAdapter(loginCountriesSpinnerAdapter);
					spinnerCountry.setSelection(position);
				}
				break;
			case LOADER_END_USER_CUSTOM_FIELDS:
				if (cursor.moveToFirst()) {
					do {
						int fieldId = CursorUtils.getInt(cursor, "field_id");
						String mString = CursorUtils.getString(cursor, "is_obligatory");
						// The flag is stored as text, and only the exact string "true" counts as
						// obligatory.
						boolean isObligatory = mString != null && mString.equals("true") ? true : false;

						if (isObligatory) {
							obligatoryIdSet.add(fieldId);
						}
					} while (cursor.moveToNext());
				}
				// Started only after obligatoryIdSet is filled, so the custom-field pass can see
				// which ids are required.
				getLoaderManager().initLoader(LOADER_CUSTOM_FIELDS, Bundle.EMPTY, this);
				break;
			case LOADER_APP_STATUS:
				if (cursor.moveToFirst()) {
					// Fills the shared AppStatusSettings instance from the row before reading its
					// obligatory field list.
					AppStatusSettings appStatus = AppStatusSettings.getInstance();
					appStatus.fromCursor(cursor);
					mFields = appStatus.getEndUserObligatoryFields();
				}
				// Runs even when no app-status row exists, so the email validator always gets
				// built once this loader delivers.
				prepareValidationFormAndValidate();
				break;
			case LOADER_CUSTOM_FIELDS:
				if (cursor.moveToFirst()) {
					linearLayoutCustomFields.setVisibility(View.VISIBLE);
					// Each delivery rebuilds the views, the map and the validator, so reloads do
					// not duplicate custom fields.
					linearLayoutCustomFields.removeAllViews();
					sortedMapCustomFields = new TreeMap<>();

					customFieldsValidator = new MaterialEditTextMassValidator();
					MaterialEditTextMassValidator.EmptyValidator customFieldsEmptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));

					do {
						// Inflated with the container as parent for layout params but not
						// attached; it is added explicitly after being configured.
						MaterialEditText editText = (MaterialEditText) getActivity().getLayoutInflater().inflate(R.layout.fragment_login_sign_up_edit_custom_field, linearLayoutCustomFields, false);

						String hint = CursorUtils.getString(cursor, "title");
						AppStatusSettings.getInstance().getCustomFieldsList();
						final int id = CursorUtils.getInt(cursor, "field_id");
						boolean isObligatory = obligatoryIdSet.contains(id);

						// For example, a required field titled "Company" gets the hint "Company
						// (<obligatory text>)".
						if (isObligatory) {
							hint += " (" + getString(R.string.obligatory) + ")";
						}

						editText.setHint(hint);

						editText.setFloatingLabelText(hint);

						editText.setFloatingLabel(1);
						String value = CursorUtils.getString(cursor, "value");
						if (value != null) {
							editText.setText(value);
						}
						// The map key is the same field_id column, read as a long. That key later
						// becomes the index in end_user[custom_fields][key].
						sortedMapCustomFields.put(CursorUtils.getLong(cursor, "field_id"), editText);
						if (isObligatory) {
							customFieldsValidator.add(editText, customFieldsEmptyValidator);
						}

						linearLayoutCustomFields.addView(editText);

					} while (cursor.moveToNext());
				} else {
					// With no custom fields the whole container is hidden.
					linearLayoutCustomFields.setVisibility(View.GONE);
				}

				break;
		}
	}

	/**
	 * true shows the "add avatar" label and false the "change avatar" label.
	 */
	private void setButtonAvatarName(boolean isAvatarNull) {
		buttonAvatar.setText(isAvatarNull ? getString(R.string.button_edit_text_add_avatar_title) : getString(R.string.button_edit_text_change_avatar_title));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_cancel:
				// Cancel leaves through the activity's back handling without saving anything.
				getActivity().onBackPressed();
				break;
			case R.id.button_submit:
				validateAndPost();
				break;
			case R.id.button_edit_text_add_avatar:
				if (chooseImageHelper != null) {
					chooseImageHelper.selectImage();
				}
				break;
			case R.id.btnFacebook:
				connectFacebook();
				break;
		}
	}

	/**
	 * Disables the button so repeated taps cannot start overlapping requests; setFacebookBtnText
	 * or a failure listener enables it again. When already linked, it sends an unlink request
	 * carrying only the provider name. Otherwise it waits for a non-null Facebook access token,
	 * sends its user id and token in a link request, and stops tracking.
	 */
	private void connectFacebook() {
		btnFacebook.setEnabled(false);
		if (isFacebookLinked) {
			SocialModel socialModel = new SocialModel("facebook", null, null);
			getSpiceManager().execute(new EndUserAuthLinkRequest(getActivity(), socialModel, false), unlinkFacebookRequestListener);
		} else {
			mFacebookManager.startTracking(this, new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
					if (currentAccessToken != null) {
						SocialModel socialModel = new SocialModel("facebook", currentAccessToken.getUserId(), currentAccessToken.getToken());
						getSpiceManager().execute(new EndUserAuthLinkRequest(getActivity(), socialModel, true), linkFacebookRequestListener);
						stopTracking();
					}
				}
			});
		}
	}

	/**
	 * Linear search of the social accounts from the profile response, comparing provider names
	 * exactly. A null list counts as not linked.
	 */
	private boolean isSocialModelLinked(String socialModelName) {
		if (socialModelList != null) {
			for (SocialModel item : socialModelList) {
				if (item.provider.equals(socialModelName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Re-enables the button and sets its label to match isFacebookLinked; called after the profile
	 * response and after each successful link or unlink.
	 */
	private void setFacebookBtnText() {
		String btnText;
		if (isFacebookLinked) {
			btnText = getString(R.string.facebook_disconnect_account);
		} else {
			btnText = getString(R.string.facebook_connect_account);
		}
		btnFacebook.setEnabled(true);
		btnFacebook.setText(btnText);
	}

	/**
	 * Checks isAdded because the response can arrive after the fragment is detached. The Facebook
	 * button is shown only when an app id is active.
	 */
	private RequestListener<DataStore.LoginUser> loginUserRequestListener = new RequestListener<DataStore.LoginUser>() {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
		}

		@Override
		public void onRequestSuccess(DataStore.LoginUser loginUser) {
			if (isAdded()) {
				if (mFacebookManager.hasActiveAppId()) {
					btnFacebook.setVisibility(View.VISIBLE);
				}

				socialModelList = loginUser.getSocialModelsList();

				isFacebookLinked = isSocialModelLinked("facebook");

				setFacebookBtnText();
			}
		}
	};

	/**
	 * The custom-field validator runs before the main condition is evaluated, so its errors are
	 * marked even if the main validator fails.
	 */
	private void validateAndPost() {
		boolean isCustomFieldsValid = true;
		if (customFieldsValidator != null) {
			isCustomFieldsValid = customFieldsValidator.validate();
		}

		// Posting requires the main validator to exist (app status loaded), all its checks to
		// pass, the custom fields to be valid, the countries to be loaded and a country to be
		// selected. Any failed check falls to the generic error below.
		if (validator != null && validator.validate() && isCustomFieldsValid
				&& countriesList != null && spinnerCountry.getSelectedItemPosition() != Spinner.INVALID_POSITION) {
			// Spinner position doubles as the index into countriesList.
			DataStore.CountryResponse countryResponse = countriesList.get(spinnerCountry.getSelectedItemPosition());
			ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));
			
			MultipartEntityBuilder mMultipartEntityBuilder = MultipartEntityBuilder.create();
			mMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			// endUser takes every form value, even for fields not sent, and is written to the
			// provider only on success.
			endUser = new DataStore.LoginUser(editTextLogin.getText().toString(), editTextEmail.getText().toString(), editTextFirstName.getText().toString(),
					editTextLastName.getText().toString(), editTextPhone.getText().toString(), countryResponse.getId(), countryResponse.getName());
			// Email is always sent; every other standard part is added only when its key appears
			// in mFields.
			mMultipartEntityBuilder.addTextBody("end_user[email]", editTextEmail.getText().toString(), contentType);

			if (mFields != null) {
				for (EndUserField endUserField : mFields) {
					String field = endUserField.key;

					switch (field) {
						case "login":
							mMultipartEntityBuilder.addTextBody("end_user[login]", editTextLogin.getText().toString(), contentType);
							break;
						case "name":
							mMultipartEntityBuilder.addTextBody("end_user[first_name]", editTextFirstName.getText().toString(), contentType);
							mMultipartEntityBuilder.addTextBody("end_user[last_name]", editTextLastName.getText().toString(), contentType);
							break;

						case "phone":
							mMultipartEntityBuilder.addTextBody("end_user[phone]", editTextPhone.getText().toString(), contentType);
							break;
						case "avatar":
							// With no chosen image, no avatar part is added. Otherwise the image
							// is resized and cropped to 512 by 512, JPEG-compressed at quality 90
							// and sent with the path as file name.
							if (imageUri != null) {
								Bitmap bitmap = BitmapUtils.resizeAndCrop(imageUri, 512, 512);

								if (bitmap != null) {
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
									mMultipartEntityBuilder.addBinaryBody("end_user[avatar]", bos.toByteArray(), ContentType.create("image/jpeg"), imageUri);
								}
							}
							break;
						case "birthdate":
							long birthdate = LoginSignUpFragment.datePickerToDate(datePickerBirthdate);
							final String birth = "yyyy-MM-dd";
							// Locale.US keeps the digits ASCII whatever the device language; for
							// example, 5 March 1990 is sent as "1990-03-05".
							SimpleDateFormat sdf = new SimpleDateFormat(birth, Locale.US);
							String formattedDate = sdf.format(new Date(birthdate));

							mMultipartEntityBuilder.addTextBody("end_user[birthdate]", formattedDate, contentType);
							break;
						case "contact_email":
							String contactEmail = editTextContactEmail.getText().toString();
							// An empty contact email is neither sent nor stored in endUser.
							if (!TextUtils.isEmpty(contactEmail)) {
								endUser.setContactEmail(contactEmail);
								mMultipartEntityBuilder.addTextBody("end_user[contact_email]", contactEmail, contentType);
							}
							break;
						case "gender":
							// With no radio button checked, no gender part is sent and endUser's
							// gender is left unset.
							switch (radioGroupGender.getCheckedRadioButtonId()) {
								case R.id.radio_button_male:
									mMultipartEntityBuilder.addTextBody("end_user[female]", String.valueOf(false), contentType);
									endUser.setFemale(false);
									break;
								case R.id.radio_button_female:
									mMultipartEntityBuilder.addTextBody("end_user[female]", String.valueOf(true), contentType);
									endUser.setFemale(true);
									break;
							}
							break;
						case "address":
							endUser.setAddress(editTextAddress.getText().toString());
							mMultipartEntityBuilder.addTextBody("end_user[address]", editTextAddress.getText().toString(), contentType);
							break;
						case "city":
							endUser.setCity(editTextCity.getText().toString());
							mMultipartEntityBuilder.addTextBody("end_user[city]", editTextCity.getText().toString(), contentType);
							break;
						case "zip":
							endUser.setZip(editTextZip.getText().toString());
							mMultipartEntityBuilder.addTextBody("end_user[zip]", editTextZip.getText().toString(), contentType);
							break;
						case "country_id":
							// The country is sent as its numeric id, not its name.
							mMultipartEntityBuilder.addTextBody("end_user[country_id]", String.valueOf(countryResponse.getId()), contentType);
							break;
					}

				}

			}

			if (sortedMapCustomFields != null) {
				// Every custom field is sent, including empty optional ones; for example, field id
				// 7 with text "ACME" becomes end_user[custom_fields][7] = "ACME".
				for (Map.Entry<Long, EditText> element : sortedMapCustomFields.entrySet()) {
					String text = element.getValue().getText().toString();
					Long key = element.getKey();
					mMultipartEntityBuilder.addTextBody("end_user[custom_fields][" + key + "]", text, contentType);
				}
			}

			// Without connectivity nothing is sent and no dialog or message is shown here.
			if (CheckInternetConnection.isConnect(getActivity())) {
				LoginUpdateAsyncTask loginUpdateAsyncTask = new LoginUpdateAsyncTask(getActivity(), DataStore.LoginUser.getToken());
				loginUpdateAsyncTask.execute(mMultipartEntityBuilder);

				// The dialog cannot be cancelled by the user; every branch of onPostExecute
				// dismisses it.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				progressDialog.setContentView(R.layout.progressdialog);
			}
		} else {
			LoginSignUpFragment.pleaseFixErrors(getActivity());
		}
	}

	/**
	 * Sends the multipart PUT off the main thread and returns the HTTP status. The response body
	 * is kept in json for showError.
	 */
	private class LoginUpdateAsyncTask extends AsyncTask<MultipartEntityBuilder, Void, Integer> {

		private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;
		private static final int STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY = 422;
		/**
		 * Also the starting value of responseCode, so an IOException ends in the default branch of
		 * onPostExecute.
		 */
		private static final int STATUS_CODE_RESPONSE_ERROR = -1;

		private Context context;
		private String token;
		private String json;
		private String locale;

		public LoginUpdateAsyncTask(Context context, String token) {
			this.context = context;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Read in onPreExecute, which runs on the main thread while the activity is reachable,
			// for use in doInBackground.
			locale = getActivity().getResources().getConfiguration().locale.getLanguage();
		}

		@Override
		protected Integer doInBackground(MultipartEntityBuilder... params) {

			int responseCode = -1;
			String param_locale = "";

			// Built from string resources as host + "/native/api/v" + api version + "/apps/" + api
			// key + "/end_users/me/update.json". With version "2" and language "en", the path ends
			// ".../native/api/v2/apps/<key>/end_users/me/update.json?force_locale=en".
			String url = context.getString(R.string.host_app_server) + "/native/api/v" + context.getString(R.string.api_version) + "/apps/"
					+ context.getString(R.string.api_key) + "/end_users/me/update.json";

			if (!TextUtils.isEmpty(locale)) {
				param_locale = "?force_locale=" + locale;
				url += param_locale;
			}

			HttpPut httpPut = new HttpPut(url);

			if (token != null) {
				// The token is sent as "Token token=<value>" only when one exists.
				httpPut.setHeader("Authorization", "Token token=" + token);
			}

			// params[0] is the builder from validateAndPost; the entity is built here, off the
			// main thread.
			HttpEntity httpEntity = params[0].build();
			httpPut.setEntity(httpEntity);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;

			try {
				// On IOException the code stays -1 and json stays null.
				response = httpClient.execute(httpPut);
				responseCode = response.getStatusLine().getStatusCode();
				json = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			super.onPostExecute(responseCode);

			// 200 stores endUser in login_user, dismisses the dialog, shows a toast and goes back
			// if still added. 422 dismisses the dialog and shows the server's error details. Any
			// other code, including -1, dismisses it and shows a generic error.
			switch (responseCode) {
				case STATUS_CODE_RESPONSE_SUCCESS:
					if (context != null) {
						if (endUser != null) {
							context.getContentResolver().update(AppProvider.contentUri("login_user"), endUser.toValues(), null, null);
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toaster.showShort((Activity) context, context.getString(R.string.profile_updated));
						if (isAdded()) {
							getActivity().onBackPressed();
						}
					}
					break;
				case STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY:
					error();
					showError();
					break;
				default:
					error();
					Toaster.showError(getActivity(), getString(R.string.please_fix_errors_and_try_again));
					break;
			}
		}

		/**
		 * Parses the 422 body. It prefers the first email detail, then the first login detail,
		 * then the server message, then a fill-all-fields text. Nothing is shown when the body has
		 * no error details.
		 */
		private void showError() {
			ErrorResponse errorResponse = new Gson().fromJson(json, ErrorResponse.class);
			if (errorResponse != null && errorResponse.error != null && errorResponse.error.details != null) {
				ErrorResponse.Details details = errorResponse.error.details;
				String errorText = errorResponse.error.message;
				Resources resources = getActivity().getResources();
				if (details.email != null && details.email.size() > 0) {
					errorText = resources.getString(R.string.error_email_type) + " " + details.email.get(0);
				} else if (details.login != null && details.login.size() > 0) {
					errorText = resources.getString(R.string.error_login_type) + " " + details.login.get(0);
				}

				if (TextUtils.isEmpty(errorText)) {
					errorText = resources.getString(R.string.error_fill_all_fields);
				}

				Toaster.showError(getActivity(), errorText);
			}
		}

		/**
		 * Dismisses the progress dialog when one was shown.
		 */
		private void error() {
			if (context != null && progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

	private RequestListener<DataStore.CountryResponse.CountryResponseList> countriesListRequestRequestListener = new RequestListener<DataStore.CountryResponse.CountryResponseList>() {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
		}

		@Override
		public void onRequestSuccess(DataStore.CountryResponse.CountryResponseList countryResponseList) {
		}
	};

	/**
	 * A failed link re-enables the button and leaves isFacebookLinked false; success flips the
	 * flag and relabels the button.
	 */
	private RequestListener<SocialModel> linkFacebookRequestListener = new RequestListener<SocialModel>() {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			btnFacebook.setEnabled(true);
		}

		@Override
		public void onRequestSuccess(SocialModel socialModel) {
			isFacebookLinked = true;
			setFacebookBtnText();
		}
	};

	/**
	 * A successful unlink also logs out of Facebook locally, so the next link starts a fresh
	 * login.
	 */
	private RequestListener<SocialModel> unlinkFacebookRequestListener = new RequestListener<SocialModel>() {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			btnFacebook.setEnabled(true);
		}

		@Override
		public void onRequestSuccess(SocialModel socialModel) {
			FacebookManager.logout(getActivity());
			isFacebookLinked = false;
			setFacebookBtnText();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded to the Facebook manager first so a login result can reach the access-token
		// tracker set up in connectFacebook.
		mFacebookManager.deliverActivityResult(requestCode, resultCode, data);

		if (chooseImageHelper != null && getActivity() != null) {
			imageUri = chooseImageHelper.onActivityResult(requestCode, data);

			TagLog.d(this, "Chosen image url " + imageUri);

			// A non-null path previews the chosen image and switches the button label to "change
			// avatar".
			if (imageUri != null) {
				Glider.show(getActivity(), new File(imageUri), mImageViewAvatar);
				setButtonAvatarName(false);
			}
		}
	}
}
