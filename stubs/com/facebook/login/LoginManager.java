// Stand-in for the Facebook SDK's LoginManager: signs in the stand-in user (com.facebook.StandInUser) without a
// Facebook app or web page. The sign-in result reaches the fragment's onActivityResult like the SDK's login activity's
// would; passed to a CallbackManager it becomes the current AccessToken, which the AccessTokenTrackers are told of.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.StandInUser;

import java.util.Collection;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
        CallbackManager.Factory.registerStaticCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
                    AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            FacebookSdk.getApplicationId(), data.getStringExtra(EXTRA_USER_ID)));
                }
                return true;
            }
        });
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the permissions and shows nothing; the SDK asks the user for them in its login
     * activity.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, StandInUser.get("token"))
                .putExtra(EXTRA_USER_ID, StandInUser.get("id"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
