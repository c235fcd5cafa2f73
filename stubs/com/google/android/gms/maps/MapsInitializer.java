// Stand-in for Google Maps' MapsInitializer: the stand-in maps need nothing set up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        // Always SUCCESS here, unlike Play services, whose initialize returns an error code when
        // Google Play services is not available.
        return ConnectionResult.SUCCESS;
    }
}
