/*
 * Persists app credentials as a Gson JSON string in a private preferences file and reads them
 * back. Each getter deserializes the stored string afresh and returns null for its field when no
 * credentials object results.
 */
package com.lannoren.appmakerstorenative.managers;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.google.gson.Gson;

public class CredentialsManager {

    private static final String CREDENTIALS_MANAGER_KEY = "credentials_manager_key";
    private static final String APP_CREDENTIALS_KEY = "app_credentials_key";

    public static void save(Context context, AppCredentials appCredentials) {
        String toJson = new Gson().toJson(appCredentials);
        // apply writes to disk asynchronously, but later getCredentials calls already see the new
        // value.
        context.getSharedPreferences(CREDENTIALS_MANAGER_KEY, Context.MODE_PRIVATE).edit()
                .putString(APP_CREDENTIALS_KEY, toJson)
                .apply();
    }

    public static AppCredentials getCredentials(Context context) {
        final String apiString
                = context.getSharedPreferences(CREDENTIALS_MANAGER_KEY, Context.MODE_PRIVATE)
                .getString(APP_CREDENTIALS_KEY, "");
        // A new object is built on every call from the stored JSON.
        return new Gson().fromJson(apiString, AppCredentials.class);
    }

    public static String getFacebookAppId(Context context) {
        AppCredentials appCredentials = getCredentials(context);
        // Null-checked so an absent credentials object yields a null id rather than an exception.
        return appCredentials != null ? appCredentials.getFacebookAppId() : null;
    }

    public static String getDomainFacebookAppId(Context context) {
        AppCredentials appCredentials = getCredentials(context);
        return appCredentials != null ? appCredentials.getDomainFbAppId() : null;
    }

    public static String getStripePublicKey(Context context) {
        AppCredentials appCredentials = getCredentials(context);
        return appCredentials != null ? appCredentials.getStripePublicKey() : null;
    }
}
