// Stand-in for Google Play services' SettingsApi: the settings are satisfied when the providers the requests need are
// on (GPS for high accuracy, any for the rest); otherwise the resolution opens the system's location settings.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        List<String> enabled = FusedLocationProviderApi.providers(FusedLocationProviderApi.locationManager(client), true);
        boolean satisfied = !enabled.isEmpty();
        for (LocationRequest r : request.getLocationRequests()) {
            if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY && !enabled.contains(LocationManager.GPS_PROVIDER)) {
                satisfied = false;
            }
        }
        Status status = satisfied ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
