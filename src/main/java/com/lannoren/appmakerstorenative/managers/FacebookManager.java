/*
 * Wraps Facebook SDK login for an activity: the constructor initializes the SDK with the app id
 * from CredentialsManager, startTracking launches a read-permission login from a fragment, and
 * deliverActivityResult forwards activity results to the held CallbackManager. Static helpers log
 * out, request the user's profile asynchronously and build a picture URL from the current access
 * token, so they work without a manager instance.
 */
package com.lannoren.appmakerstorenative.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FacebookManager {
    public static final String LOG_TAG = "FacebookManager";
    public static final String PROVIDER = "facebook";
    private Activity mActivity;
    private CallbackManager mCallbackManager;
    /**
     * Null or empty when no credentials are stored; hasActiveAppId reports this.
     */
    private String mFacebookAppId;

    public FacebookManager(Activity activity) {
        mActivity = activity;
        // The SDK is initialized before the app id is set; the id is non-null only if
        // CredentialsManager.save ran earlier.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        mFacebookAppId = CredentialsManager.getFacebookAppId(activity);
        FacebookSdk.setApplicationId(mFacebookAppId);
        mCallbackManager = CallbackManager.Factory.create();
    }

    public boolean hasActiveAppId() {
        return !TextUtils.isEmpty(mFacebookAppId);
    }

    public void startTracking(Fragment fragment, AccessTokenTracker tokenTracker) {
        // The tracker starts before login so it sees the token change the login produces.
        tokenTracker.startTracking();
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    public void deliverActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void logout(Context context) {
        // Initializes the SDK only when needed, since logout can run without a FacebookManager.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        LoginManager.getInstance().logOut();
    }

    public static void getUserInfo(GraphRequest.GraphJSONObjectCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,gender,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static String getUserPictureURL(Context context) {
        String picURL = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Null when there is no current token or it has no user id; otherwise the graph host
        // resource, the user id and a 400-wide picture path.
        if (accessToken != null && !TextUtils.isEmpty(accessToken.getUserId()))
            picURL = context.getString(R.string.host_facebook_graph) + "/" + accessToken.getUserId() + "/picture?width=400";
        return picURL;
    }

    private void showHash() {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }
}
