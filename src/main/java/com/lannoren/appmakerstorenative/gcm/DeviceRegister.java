/*
 * Keeps this device's push registration ID in shared preferences and reports it to an app server
 * over JSON-RPC 2.0. storeRegistrationId saves the ID with the app's versionCode, and
 * getRegistrationId returns it only while that versionCode still matches. registerWithServer and
 * unregisterWithServer both go through makeRequest, which builds the parameters and calls one
 * lazily created static client. Unregistering runs on its own thread, clears the stored ID
 * whatever the server answers, and then broadcasts the new status.
 */
package com.lannoren.appmakerstorenative.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegister {

    /**
     * Used for both the connection timeout and the socket read timeout of the shared client.
     */
    public static final int REGISTRATION_TIMEOUT = 3000;  // ms
    public final static String SERVICE_URL = "";
    private static final String REGISTER_PATH = SERVICE_URL + "/pm_api/gcm_registration";
    /**
     * Same path as REGISTER_PATH, so register and unregister calls differ only in the RPC method
     * name.
     */
    private static final String UNREGISTER_PATH = SERVICE_URL + "/pm_api/gcm_registration";
    public static final String STATUS_EXTRA = "Status";
    public static final int UNREGISTERED_STATUS = 3;
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String TAG = "DeviceRegistrar";
    // Simple JSON RPC http client
    private static JSONRPCClient mHttpClient;

    /**
     * Register this account/device pair within the server.
     */
    static boolean registerWithServer(Context context, final String deviceRegistrationID) {
        boolean registrationResult = false;
        try {
            // Returns true once a response has come back and been logged; a JSONRPCException or
            // JSONException leaves the result false.
            JSONObject resp = makeRequest(context, deviceRegistrationID, getC2DMUrl(context, REGISTER_PATH), "register");
            Log.d("DeviceRegistrar", "registerWithServer null resp: " + resp.toString());
            registrationResult = true;

        } catch (JSONRPCException e) {
            e.printStackTrace();
            Log.w(TAG, "Registration error " + e.getMessage());
        } catch (JSONException e) {
            Log.w(TAG, "Registration JSON error " + e.getMessage());
            e.printStackTrace();
        }

        return registrationResult;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregisterWithServer(final Context context, final String deviceRegistrationID) {
        final Context mContext = context;

        // Runs off the caller's thread, so the method returns before the server call finishes.
        new Thread(new Runnable() {
            public void run() {
                Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");

                try {
                    JSONObject resp = makeRequest(context, deviceRegistrationID, getC2DMUrl(context, UNREGISTER_PATH), "unregister");
                    if (resp == null) {
                        Log.w(TAG, "Unregistration error");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Unregistration error " + e.getMessage());
                } finally {
                    // Save unRegister status and notify the UI
                    SharedPreferences settings = Prefs.get(mContext);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove(PROPERTY_REG_ID);
                    editor.apply();
                    updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);
                }

                // Update the main UI
                mContext.sendBroadcast(updateUIIntent);
            }
        }).start();
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = Prefs.get(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // The empty string stands for "no usable registration" in both branches.
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, the stored registration ID is dropped.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void registerInBackground(Context context) {
        // Hands registration to RegistrationIntentService and returns at once.
        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);
    }

    /**
     * Stores the registration ID and app versionCode in the application's {@code SharedPreferences}.
     */
    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = Prefs.get(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // The versionCode saved next to the ID is what getRegistrationId compares against after an
        // app update.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    private static JSONObject makeRequest(Context context,
                                          String deviceRegistrationID,
                                          String urlPath,
                                          String method) throws JSONRPCException, JSONException {

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("registration_id", deviceRegistrationID);
        // The same api_key string is also the format argument in getC2DMUrl.
        jsonParams.put("viewuid", context.getString(R.string.api_key));

        String deviceId = AndroidIdDeviceParameter.generateAndroidId(context);
        // "udid" is sent only when an Android ID could be generated.
        if (deviceId != null)
            jsonParams.put("udid", deviceId);

        maybeCreateHttpClient(urlPath);
        JSONObject resp = mHttpClient.callJSONObject(method, jsonParams);
        return resp;
    }

    private static void maybeCreateHttpClient(final String urlPath) {
        // The client is built only once, so the first urlPath passed in fixes the endpoint, and
        // later calls reuse it whatever path they pass.
        if (mHttpClient == null) {
            mHttpClient = JSONRPCClient.create(urlPath, JSONRPCParams.Versions.VERSION_2);
            mHttpClient.setConnectionTimeout(REGISTRATION_TIMEOUT);
            mHttpClient.setSoTimeout(REGISTRATION_TIMEOUT);
        }
    }

    private static String getC2DMUrl(Context context, String registerPath) {
        // The host string is prepended to registerPath after registerPath has been run through
        // String.format with the API key as its argument.
        return context.getString(R.string.host_app_server) + String.format(registerPath, context.getString(R.string.api_key));
    }

}
