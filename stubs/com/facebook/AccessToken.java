// Stand-in for the Facebook SDK's AccessToken: the current token is kept in the app's preferences, and each change is
// told to the AccessTokenTrackers.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;

    public AccessToken(String token, String applicationId, String userId) {
        mToken = token;
        mApplicationId = applicationId;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        sCurrent = token;
        Context context = FacebookSdk.getApplicationContext();
        // Without an initialized SDK this stub keeps the token only in memory and skips saving it,
        // whereas the Facebook SDK throws because the SDK is not initialized.
        if (context != null) {
            SharedPreferences.Editor editor = prefs(context).edit().clear();
            if (token != null) {
                editor.putString("token", token.mToken).putString("application_id", token.mApplicationId)
                        .putString("user_id", token.mUserId);
            }
            editor.apply();
        }
        if (old != token) AccessTokenTracker.notifyChanged(old, token);
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        sCurrent = token == null ? null
                : new AccessToken(token, prefs.getString("application_id", null), prefs.getString("user_id", null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + mToken + " userId:" + mUserId + "}";
    }
}
