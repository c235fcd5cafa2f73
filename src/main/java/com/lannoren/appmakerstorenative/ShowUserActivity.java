/*
 * Hosts one of three user screens (login, profile view or profile edit), chosen by an integer mode
 * extra that the static start helpers put on the launching intent, along with any obligatory-field
 * list. Each helper starts this activity for a result, from either an activity or a fragment.
 * onCreate reads the mode, installs the matching fragment once and presets a cancelled result.
 * When login succeeds in login mode, the activity loads the user's profile behind a progress
 * dialog and finishes with an OK result only if that load succeeds.
 */
package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.LoginShowProfileRequest;
import com.lannoren.appmakerstorenative.fragments.login.LoginEditProfile;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginShowProfile;
import com.lannoren.appmakerstorenative.utils.OneParamBundle;

import java.util.ArrayList;

public class ShowUserActivity extends BaseAppActivity implements LoginFragment.LoginListener {


    /**
     * Private mode values: callers pick a mode through the static start helpers, not by setting
     * ARG_MODE themselves.
     */
    private static final int MODE_LOGIN = 1;
    private static final int MODE_SHOW_PROFILE = 2;
    private static final int MODE_EDIT_PROFILE = 3;

    public static final String ARG_MODE = "mode";

    public static final int REQUEST_LOGIN = 10;
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_user);

        // A missing mode falls back to login; a value matching no case leaves the container empty.
        mMode = getIntent().getIntExtra(ARG_MODE, MODE_LOGIN);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a duplicate.
        if(savedInstanceState == null){
            switch (mMode){
                case MODE_LOGIN:
                    // All intent extras, including any obligatory_fields list, are forwarded to
                    // the login fragment.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, LoginFragment.newInstance(null, getIntent().getExtras(), true))
                            .commit();
                    break;
                case MODE_SHOW_PROFILE:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, LoginShowProfile.newInstance())
                            .commit();
                    break;
                case MODE_EDIT_PROFILE:
                    // May be null when the edit screen was started without a field list.
                    ArrayList<String> obligatoryFields = getIntent().getStringArrayListExtra("obligatory_fields");

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, LoginEditProfile.newInstance(obligatoryFields))
                            .commit();
                    break;
            }

        }
        // Stays in effect unless the profile load after login succeeds, so back presses and failed
        // loads report a cancel.
        setResult(RESULT_CANCELED);
    }

    public static void startWithLogin(Activity activity){
        start(activity, MODE_LOGIN, Bundle.EMPTY, REQUEST_LOGIN);
    }

    public static void  startWithLogin(Activity activity, ArrayList<String> obligatoryFields){
        start(activity, MODE_LOGIN, OneParamBundle.newInstance("obligatory_fields", obligatoryFields), REQUEST_LOGIN);
    }

    public static void startShowProfile(Activity activity){
        // The request code here is RESULT_CANCELED's value, 0, not REQUEST_LOGIN, so the caller
        // can tell a profile-screen result apart from a login result.
        start(activity, MODE_SHOW_PROFILE, Bundle.EMPTY, RESULT_CANCELED);
    }

    public static void startWithEditProfile(Activity activity){
        start(activity, MODE_EDIT_PROFILE, Bundle.EMPTY, Activity.RESULT_CANCELED);
    }

    public static void startWithEditProfile(Activity activity, ArrayList<String> obligatoryFields){
        start(activity, MODE_EDIT_PROFILE, OneParamBundle.newInstance("obligatory_fields", obligatoryFields), Activity.RESULT_CANCELED);
    }

    private static void start(Activity activity, int mode, Bundle args, int requestCode){
        Intent intent = new Intent(activity, ShowUserActivity.class);
        intent.putExtras(args);
        // Set after putExtras so the mode wins over any "mode" key carried in args.
        intent.putExtra(ARG_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void startWithLogin(Fragment fragment){
        start(fragment, MODE_LOGIN, Bundle.EMPTY, REQUEST_LOGIN);
    }

    public static void  startWithLogin(Fragment fragment, ArrayList<String> obligatoryFields){
        start(fragment, MODE_LOGIN, OneParamBundle.newInstance("obligatory_fields", obligatoryFields), REQUEST_LOGIN);
    }

    public static void startShowProfile(Fragment fragment){
        start(fragment, MODE_SHOW_PROFILE, Bundle.EMPTY, RESULT_CANCELED);
    }

    public static void startWithEditProfile(Fragment fragment){
        start(fragment, MODE_EDIT_PROFILE, Bundle.EMPTY, Activity.RESULT_CANCELED);
    }

    public static void startWithEditProfile(Fragment fragment, ArrayList<String> obligatoryFields){
        start(fragment, MODE_EDIT_PROFILE, OneParamBundle.newInstance("obligatory_fields", obligatoryFields), Activity.RESULT_CANCELED);
    }

    /**
     * Same as the activity overload, but the result is delivered to the fragment's
     * onActivityResult; getActivity() must be non-null, so the fragment has to be attached.
     */
    private static void start(Fragment fragment, int mode, Bundle args, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), ShowUserActivity.class);
        intent.putExtras(args);
        intent.putExtra(ARG_MODE, mode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onLoginSuccess() {
        // In the profile and edit modes this callback does nothing.
        if (mMode == ShowUserActivity.MODE_LOGIN){
            // Relies on the login fragment having stored the token before calling back.
            String token = DataStore.LoginUser.getToken();

            final ProgressDialog dialog = new ProgressDialog(this);
            LoginShowProfileRequest loginShowProfileRequest = new LoginShowProfileRequest(this, token);

            dialog.setIndeterminate(true);
            dialog.setMessage(getText(R.string.loading_user_profile));
            dialog.show();

            // The dialog is dismissed on failure, on no network and on success, so it never
            // outlives the request. The base listener's handling of the first two cases runs
            // first.
            getSpiceManager().execute(loginShowProfileRequest, new BaseErrorRequestListener<DataStore.LoginUser>(this) {
                @Override
                public void onRequestFailure(int status, ErrorResponse errorResponse) {
                    super.onRequestFailure(status, errorResponse);
                    dialog.dismiss();
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    dialog.dismiss();
                }

                @Override
                public void onRequestSuccess(DataStore.LoginUser loginUser) {
                    dialog.dismiss();
                    // Overrides the preset cancel only after the profile has loaded, so the caller
                    // sees RESULT_OK only with a fetched profile.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

    }


}
