/*
 * Keeps the app-lock flag in private preferences. lockApp and unlockApp write it, and
 * checkIfAppLockedAndGetLockFragment reads it and returns a new AppLockedFragment when it is set.
 * Each call that passes an activity refreshes a cached application context. Later calls with a
 * null activity still reach the preferences, provided a non-null activity was passed at least
 * once.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.fragments.AppLockedFragment;

/**
 * Keeps the "app blocked" flag the server sent across restarts.
 */
public class AppLocker {

    private static final String PREFS_NAME = "app_locker";
    private static final String KEY_LOCKED = "app_locked";

    /**
     * Holds the application context rather than the activity, so no activity is kept alive by this
     * field.
     */
    private static Context sAppContext;

    /**
     * @return the lock fragment if the app was locked, null otherwise
     */
    public static Fragment checkIfAppLockedAndGetLockFragment(Activity activity) {
        SharedPreferences prefs = getPrefs(activity);
        if (prefs != null && prefs.getBoolean(KEY_LOCKED, false)) {
            return getLockFragment();
        }
        return null;
    }

    public static Fragment getLockFragment() {
        return AppLockedFragment.newInstance();
    }

    public static void lockApp(Activity activity) {
        setLocked(activity, true);
    }

    public static void unlockApp(Activity activity) {
        setLocked(activity, false);
    }

    private static void setLocked(Activity activity, boolean locked) {
        SharedPreferences prefs = getPrefs(activity);
        if (prefs != null) {
            // commit writes synchronously, so the flag is on disk before the method returns.
            prefs.edit().putBoolean(KEY_LOCKED, locked).commit();
        }
    }

    private static SharedPreferences getPrefs(Activity activity) {
        if (activity != null) {
            sAppContext = activity.getApplicationContext();
        }
        // Null only if no activity has ever been passed. In that case reads report the app as
        // unlocked and writes are dropped.
        return sAppContext == null ? null : sAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
