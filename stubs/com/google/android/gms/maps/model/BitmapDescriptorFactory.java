// Stand-in for Google Maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default marker is the red pin. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0f);
    }
}
