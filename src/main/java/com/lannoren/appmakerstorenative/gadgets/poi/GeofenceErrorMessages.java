/*
 * Turns a geofencing status code from the Play services location API into a localized message read
 * from the app's string resources, so callers such as the geofence transition service can log a
 * readable error.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.content.Context;
import android.content.res.Resources;

import com.lannoren.appmakerstorenative.R;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Maps geofencing error codes to user-facing messages.
 */
public class GeofenceErrorMessages {

    // Prevents instantiation.
    private GeofenceErrorMessages() {
    }

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            // Any code other than the three listed, including unlisted failure codes, falls back
            // to the generic unknown-error string.
            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
