/*
 * Shows a login form that signs an end user in either with login and password or with a Facebook
 * access token, then opens a follow-up fragment. Both paths build a LoginModel and pass it to
 * loginStart, which disables the login buttons and runs an EndUserLoginRequest on the spice
 * manager; LoginUserRequestListener handles the reply. On success the token goes into DataStore,
 * is optionally written to the login_user provider table, user info is refreshed and the fragment
 * named in the arguments replaces the container. A 400 reply after a Facebook attempt opens
 * sign-up instead, carrying mSocialModel so missing fields can be filled. The arguments set by
 * newInstance decide whether sign-up or an access-request button is shown.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.AppCredentialsRequest;
import com.lannoren.appmakerstorenative.data.network.request.EndUserLoginRequest;
import com.lannoren.appmakerstorenative.managers.FacebookManager;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

public class LoginFragment extends BaseAppFragment implements View.OnClickListener {

    /**
     * HTTP status that the failure listener treats as wrong credentials for a password login, or
     * as an incomplete profile needing sign-up after a Facebook login.
     */
    public static final int CODE_RESPONSE_BAD_REQUEST = 400;
    /**
     * Argument key for the class name of the fragment to show after login; openSignUpFragment also
     * reads it and passes it on.
     */
    public static final String FRAGMENT = "fragment";
    /**
     * Argument key for the arguments bundle handed to that post-login fragment.
     */
    public static final String BUNDLE = "bundle";
    /**
     * Passed to the hosting StateFragment as the current screen, and used as the tag for the
     * forgot-password dialog and for the sign-up back stack entry.
     */
    public static final String LOGIN = "login";
    /**
     * Argument key; onViewCreated clears it after first use so sign-up opens only once, even if
     * the view is created again.
     */
    public static final String OPEN_SIGN_UP = "open_sign_up";
    /**
     * Set only by loginWithFacebook; when non-null, a 400 reply opens sign-up instead of a
     * password error, and the value is forwarded to the sign-up fragment.
     */
    private SocialModel mSocialModel;
    /**
     * Created in onCreate, and replaced in checkFBContainerVisibility once app credentials arrive.
     */
    private FacebookManager mFacebookManager;

    /**
     * True only when the host's class is exactly MainActivity; controls theming, the white input
     * colours and the automatic opening of sign-up.
     */
    private boolean thisIsMainActivity;

    private Button mButtonLogin;
    private Button mFBLoginButton;
    private CheckBox checkBox;

    /**
     * Cached arguments from onCreateView, read again after login for the target fragment and by
     * openSignUpFragment.
     */
    private Bundle bundle;

    /**
     * Convenience overload that never opens sign-up immediately.
     */
    public static LoginFragment newInstance(String fragmentNameAfterLogin, Bundle fragmentBundleAfterLogin, boolean canRegistration) {
        return newInstance(fragmentNameAfterLogin, fragmentBundleAfterLogin, canRegistration, false);
    }

    /**
     * All four values go into the arguments so they survive fragment recreation; the can_register
     * key is a literal here and is read with the same literal in onCreateView.
     */
    public static LoginFragment newInstance(String fragmentNameAfterLogin, Bundle fragmentBundleAfterLogin, boolean canRegistration, boolean openSignUpImmediately) {
        Bundle args = new Bundle();
        args.putBundle(BUNDLE, fragmentBundleAfterLogin);
        args.putBoolean("can_register", canRegistration);
        args.putString(FRAGMENT, fragmentNameAfterLogin);
        args.putBoolean(OPEN_SIGN_UP, openSignUpImmediately);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onCreateView because checkFBContainerVisibility queries it there when
        // registration is allowed.
        mFacebookManager = new FacebookManager(getActivity());
    }

    /**
     * Empty public constructor so the framework can recreate the fragment; callers should use
     * newInstance to supply arguments.
     */
    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Exact class comparison, so a MainActivity subclass takes the else branch; this branch
        // casts the activity to LoginSignUpFragment.StateFragment, so MainActivity must implement
        // it.
        if (getActivity().getClass() == MainActivity.class) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            rootView.setBackgroundColor(AppContentSettings.getInstance().getBackgroundColor());
            ((LoginSignUpFragment.StateFragment) getActivity()).setFragment(LOGIN);
            thisIsMainActivity = true;
        } else {
            // we are not in the MainActivity, so set style manually
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Light);
            // Cloning the inflater with the themed context makes the layout resolve its theme
            // attributes from AppTheme_Light instead of the host activity's theme.
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            rootView = localInflater.inflate(R.layout.fragment_login, container, false);
            thisIsMainActivity = false;
        }

        // UI
        MaterialEditText editTextLogin = (MaterialEditText) rootView.findViewById(R.id.editTextLogin);
        MaterialEditText editTextPassword = (MaterialEditText) rootView.findViewById(R.id.editTextPassword);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        Button buttonForgotPassword = (Button) rootView.findViewById(R.id.buttonForgotPassword);
        mButtonLogin = (Button) rootView.findViewById(R.id.buttonLogin);
        mFBLoginButton = (Button) rootView.findViewById(R.id.facebook_button);
        mFBLoginButton.setOnClickListener(this);
        // Arguments are read without a null check, so the fragment must have been created through
        // newInstance.
        bundle = getArguments();
        // With registration allowed, the sign-up link and possibly the Facebook button are shown;
        // otherwise only a button that opens the access-request dialog.
        if (bundle.getBoolean("can_register")) {
            rootView.findViewById(R.id.llSignUpContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_signup).setOnClickListener(this);
            final View fbContainer = rootView.findViewById(R.id.facebook_container);
            // The Facebook container appears only once an app id is available, which may need a
            // network fetch first.
            checkFBContainerVisibility(fbContainer);
        } else {
            Button btnRequest = (Button) rootView.findViewById(R.id.btnRequestRegistration);
            btnRequest.setVisibility(View.VISIBLE);
            btnRequest.setOnClickListener(this);
        }

        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create an instance of the dialog fragment and show it
                DialogFragment dialog = (DialogFragment) DialogFragment.instantiate(getActivity(), LoginForgotFragment.class.getCanonicalName());
                // Created by class name with no arguments and shown under the LOGIN tag.
                dialog.show(getFragmentManager(), LOGIN);
            }
        });

        // set colors for inputs
        if (thisIsMainActivity && !AppContentSettings.getInstance().isLight()) {
            // Applies only inside MainActivity with a dark app theme; the other branch inflates
            // with AppTheme_Light and keeps the default colours.
            int colorWhite = getResources().getColor(R.color.white);
            editTextLogin.setBaseColor(colorWhite);
            editTextLogin.setTextColor(colorWhite);
            editTextPassword.setBaseColor(colorWhite);
            editTextPassword.setTextColor(colorWhite);
        }

        // validation
        final MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
        // One empty-field validator instance is shared by both inputs; validate() in the click
        // handler runs every registered check.
        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        validator.add(editTextLogin, emptyValidator);
        validator.add(editTextPassword, emptyValidator);

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate the form
                if (validator.validate()) {
                    //Hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS leaves a keyboard open if the user explicitly forced it
                    // open.
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String login = editTextLogin.getText().toString();
                    String password = editTextPassword.getText().toString();
                    loginStart(login, password);
                }
            }
        });
        return rootView;
    }

    /**
     * If a Facebook app id is already known, the container shows at once. Otherwise app
     * credentials are fetched and a new FacebookManager is built to check again, which also
     * replaces mFacebookManager. On failure the container stays hidden.
     */
    private void checkFBContainerVisibility(final View fbContainer) {
        if (mFacebookManager.hasActiveAppId()) {
            fbContainer.setVisibility(View.VISIBLE);
        } else {
            RequestListener<AppCredentials> credentialsRequestListener = new RequestListener<AppCredentials>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    //nothing
                }

                @Override
                public void onRequestSuccess(AppCredentials appCredentials) {
                    // isAdded stops the callback from using getActivity after the fragment has
                    // been detached, when it would return null.
                    if (fbContainer != null && isAdded()) {
                        mFacebookManager = new FacebookManager(getActivity());
                        if (mFacebookManager.hasActiveAppId()) {
                            fbContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            getSpiceManager().execute(new AppCredentialsRequest(getActivity()), credentialsRequestListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook manager, which the Facebook login started from
        // onClick depends on.
        mFacebookManager.deliverActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // for MainActivity: open sign up fragment once the view is created
        if (thisIsMainActivity && getArguments() != null && getArguments().getBoolean(OPEN_SIGN_UP, false)) {
            // The flag is cleared in the arguments before navigating, so building the view again,
            // for example on return from the back stack, does not reopen sign-up.
            getArguments().putBoolean(OPEN_SIGN_UP, false);
            openSignUpFragment();
        }
    }

    /**
     * Replaces the container with sign-up and passes on the post-login target and mSocialModel,
     * which is null after a password login; this fragment stays on the back stack under LOGIN.
     */
    private void openSignUpFragment() {
        getFragmentManager().
                beginTransaction().
                replace(R.id.container, LoginSignUpFragment.newInstance(bundle.getString(FRAGMENT), bundle.getBundle(BUNDLE), mSocialModel)).
                addToBackStack(LOGIN).
                commit();
    }

    private void loginStart(String login, String password) {
        LoginModel loginModel = new LoginModel(login, password);
        loginStart(loginModel);
    }

    /**
     * Skipped while detached; startProgress disables both login buttons until the listener calls
     * stopProgress, which blocks a second request during the first.
     */
    private void loginStart(LoginModel loginModel) {
        if (getActivity() != null) {
            startProgress();
            EndUserLoginRequest request = new EndUserLoginRequest(getActivity(), loginModel);
            getSpiceManager().execute(request, new LoginUserRequestListener(getActivity()));
        }
    }

    @Override
    public void stopProgress(boolean hasNoData) {
        super.stopProgress(hasNoData);
        // Null checks cover calls made before onCreateView has assigned the buttons.
        if (mButtonLogin != null) {
            mButtonLogin.setEnabled(true);
        }
        if (mFBLoginButton != null) {
            mFBLoginButton.setEnabled(true);
        }
    }

    @Override
    public void startProgress() {
        super.startProgress();
        if (mButtonLogin != null) {
            mButtonLogin.setEnabled(false);
        }
        if (mFBLoginButton != null) {
            mFBLoginButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_signup:
                openSignUpFragment();
                break;
            case R.id.facebook_button: {
                // If Facebook already holds a token, the server login starts straight away.
                // Otherwise a tracker waits for a non-null token from the Facebook login flow and
                // stops itself after the first one, so one press leads to at most one login.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    loginWithFacebook(accessToken);
                } else {
                    // after success login the AccessTokenChanged will be fired
                    mFacebookManager.startTracking(this, new AccessTokenTracker() {
                        @Override
                        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                            if (currentAccessToken != null) {
                                loginWithFacebook(currentAccessToken);
                                stopTracking();
                            }
                        }
                    });
                }
                break;
            }
            case R.id.btnRequestRegistration:
                requestAccessToApp();
                break;
        }
    }

    private void requestAccessToApp() {
        // Shown as a dialog tagged with its simple class name.
        new LoginRequestRegistrationFragment().show(getFragmentManager(), LoginRequestRegistrationFragment.class.getSimpleName());
    }

    private void loginWithFacebook(AccessToken accessToken) {
        Log.d("FacebookManager", "onCurrentAccessTokenChanged");
        // Provider name, Facebook user id and token make up the social model; keeping it in the
        // field makes a later 400 reply open sign-up.
        mSocialModel = new SocialModel("facebook", accessToken.getUserId(), accessToken.getToken());
        LoginModel loginModel = new LoginModel(mSocialModel);
        loginStart(loginModel);
    }

    /**
     * Optional callback for a host activity; it is checked with instanceof after a successful
     * login.
     */
    public interface LoginListener {
        public void onLoginSuccess();
    }

    /**
     * Inner class so it can reach the fragment's views, progress state and cached arguments; one
     * instance is created for each request.
     */
    private class LoginUserRequestListener extends BaseErrorRequestListener<LoginUserTokenResponse> {

        public LoginUserRequestListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            stopProgress(false);
        }

        @Override
        public void onRequestFailure(final int statusCode, ErrorResponse errorResponse) {
            // Messages are shown only while the view exists; stopProgress runs either way.
            View view = getView();
            if (view != null) {
                if (CODE_RESPONSE_BAD_REQUEST == statusCode) {
                    if (mSocialModel != null) {
                        // continue process: fill missed fields
                        openSignUpFragment();
                    } else {
                        Toaster.showShort(getActivity(), R.string.login_password_is_incorrect);
                    }
                } else {
                    // For other statuses the server's message is shown, and the response is
                    // expected to carry an error body.
                    Toaster.showShort(getActivity(), errorResponse.error.message);
                }
            }
            stopProgress(false);
        }

        @Override
        public void onRequestSuccess(LoginUserTokenResponse jsonObject) {
            String token = jsonObject.getToken();
            stopProgress(false);
            // The token is always kept in DataStore; the checkbox only decides whether it is also
            // written to the login_user provider table.
            DataStore.LoginUser.setToken(token);
            Activity activity = getActivity();
            // Save the user if the checkbox is checked
            if (checkBox.isChecked()) {
                // save user token into db
                saveUserToken(activity, token);
            }

            // Update user info
            LoginUpdateUserInfo updateUserInfo = new LoginUpdateUserInfo(getActivity(), token, getSpiceManager());
            // Runs its own request on the same spice manager; the navigation below does not wait
            // for it.
            updateUserInfo.updateUserFromServer();

            // redirect to the fragment after login
            Bundle bundleToFragment = bundle.getBundle(BUNDLE);
            String fragmentAfterLogin = bundle.getString(FRAGMENT);
            // With no target class name the current screen stays; this replace transaction adds no
            // back stack entry.
            if (fragmentAfterLogin != null) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, Fragment.instantiate(activity, fragmentAfterLogin, bundleToFragment))
                        .commit();
            }

            // notify about successful login if it supported
            if (activity instanceof LoginListener) {
                LoginListener instance = (LoginListener) activity;
                instance.onLoginSuccess();
            }
        }
    }

    /**
     * Upserts the token into login_user: if any row exists, the first row found is updated by its
     * _id, otherwise a new row is inserted. The query result is used without a null check.
     */
    public static void saveUserToken(Activity activity, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        Cursor cursor2 = activity.getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
        if (cursor2.moveToFirst()) {
            String loginUserId = cursor2.getString(cursor2.getColumnIndex("_id"));
            activity.getContentResolver().update(AppProvider.contentUri("login_user"), values, "_id = ?", new String[]{loginUserId});
        } else {
            activity.getContentResolver().insert(AppProvider.contentUri("login_user"), values);
        }
        cursor2.close();
    }
}
