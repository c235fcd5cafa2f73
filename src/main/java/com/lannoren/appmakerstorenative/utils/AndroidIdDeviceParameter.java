/*
 * Returns a device id: the system ANDROID_ID when it is non-empty, otherwise a 16-character hex id
 * that is generated once and kept in private preferences, so later calls return the same value.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id sent as udid / session id: ANDROID_ID, or a generated id kept in preferences where the device has none.
 */
public class AndroidIdDeviceParameter {

    private static final String PREFS_NAME = "android_id_device_parameter";
    private static final String KEY_GENERATED_ID = "generated_id";

    public static String generateAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String generated = prefs.getString(KEY_GENERATED_ID, null);
        if (generated == null) {
            // A UUID without its dashes is 32 hex characters, and the first 16 are kept.
            generated = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            // apply writes to disk asynchronously, but the preferences object returns the new
            // value at once.
            prefs.edit().putString(KEY_GENERATED_ID, generated).apply();
        }
        return generated;
    }
}
