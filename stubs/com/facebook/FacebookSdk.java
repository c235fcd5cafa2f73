// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and id, and loads the saved access token.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    private static volatile Context sContext;
    private static volatile String sApplicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        if (sContext != null && sContext != app) AccessTokenTracker.stopAll(); // a new application: old trackers go
        sContext = app;
        if (sApplicationId == null) {
            try {
                ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null) sApplicationId = info.metaData.getString("com.facebook.sdk.ApplicationId");
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        AccessToken.loadCurrentAccessToken(sContext);
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    /**
     * Gives null before sdkInitialize in this stub, whereas the Facebook SDK throws because it is
     * not initialized.
     */
    public static Context getApplicationContext() {
        return sContext;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }
}
