/*
 * Uses the Play services location settings API to check whether the device settings allow the
 * given LocationRequest. If they don't, it shows the system dialog to change them, at most once
 * per connectAndResolve call, and runs the caller's Runnable once the settings are fine.
 * connectAndResolve builds or reuses one GoogleApiClient and checks at once if it is connected, or
 * else from onConnected. onResult then runs the task, starts the dialog, or gives up and
 * disconnects. The activity must forward its results to onActivityResult, which checks again after
 * the dialog closes without RESULT_OK.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Checks that the device's location settings satisfy a {@link LocationRequest}, asks the user to change them
 * if not, and runs the given task once they are fine. The activity must pass its results to {@link #onActivityResult}.
 */
public class LocationSettingsApiResolver implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult> {

    private static final String TAG = "LocationSettingsApi";
    /**
     * onActivityResult acts only on this request code, so the activity must not use it for other
     * requests.
     */
    public static final int REQUEST_CHECK_SETTINGS = 9001;

    private final Activity mActivity;
    private final LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The task is taken and cleared before it runs, so each connectAndResolve call runs it at most
     * once.
     */
    private Runnable mOnSettingsOk;
    /**
     * Set when the dialog is shown, so a second RESOLUTION_REQUIRED ends the attempt instead of
     * showing the dialog again.
     */
    private boolean mResolutionShown;

    public LocationSettingsApiResolver(Activity activity, LocationRequest locationRequest) {
        mActivity = activity;
        mLocationRequest = locationRequest;
    }

    public void connectAndResolve(Runnable onSettingsOk) {
        mOnSettingsOk = onSettingsOk;
        mResolutionShown = false;
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // A client that is still connecting will call onConnected, which runs the check, so
        // connect is not called again.
        if (mGoogleApiClient.isConnected()) {
            checkSettings();
        } else if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHECK_SETTINGS) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            onSettingsOk();
        } else if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The system settings screen always returns "canceled": look again at what the user chose
            checkSettings();
        } else {
            Log.i(TAG, "Location settings were not changed");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        checkSettings();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: " + result.getErrorCode());
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                onSettingsOk();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                if (mResolutionShown) {
                    Log.i(TAG, "Location settings are still not satisfied");
                    disconnect();
                    break;
                }
                try {
                    mResolutionShown = true;
                    // The dialog's answer comes back through the activity's onActivityResult under
                    // REQUEST_CHECK_SETTINGS.
                    status.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "Unable to show the location settings", e);
                    disconnect();
                }
                break;
            default:
                Log.i(TAG, "Location settings can't be changed: " + status);
                disconnect();
                break;
        }
    }

    private void checkSettings() {
        // setAlwaysShow(true) makes the dialog appear without the option to never ask again.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
                .setAlwaysShow(true)
                .build();
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, request).setResultCallback(this);
    }

    private void onSettingsOk() {
        // The client is disconnected before the task runs, so the task cannot use this client.
        disconnect();
        Runnable onSettingsOk = mOnSettingsOk;
        mOnSettingsOk = null;
        if (onSettingsOk != null) {
            onSettingsOk.run();
        }
    }

    private void disconnect() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
}
