/*
 * Fetches a GCM token for the configured sender id on the IntentService worker thread and
 * registers it with the app server, caching it locally only when the server call reports success.
 */
package com.lannoren.appmakerstorenative.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lannoren.appmakerstorenative.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Locking on the TAG string constant serializes token fetch and registration across
            // all instances in the process.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i(TAG, "GCM Registration Token: " + token);
                if (DeviceRegister.registerWithServer(this, token)) {
                    DeviceRegister.storeRegistrationId(this, token);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; no retry is scheduled.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
