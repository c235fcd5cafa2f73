// Stand-in for Google Play services' LocationSettingsResult.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Unlike Play services, no getLocationSettingsStates here.
 */
public final class LocationSettingsResult implements Result {
    private final Status mStatus;

    LocationSettingsResult(Status status) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
