// Stand-in for Google Maps' CameraUpdate: a target with a zoom, or bounds to fit with a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 2f;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera after this update on a map of the given size in pixels, with worldSize pixels at zoom 0. */
    CameraPosition apply(int width, int height, float worldSize) {
        if (mBounds == null) return new CameraPosition(mTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom)));
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
        }
        double lngSpan = (mBounds.northeast.longitude - mBounds.southwest.longitude + 360.0) % 360.0 / 360.0;
        double latSpan = MapView.mercatorY(mBounds.southwest.latitude) - MapView.mercatorY(mBounds.northeast.latitude);
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) zoom = Math.min(zoom, log2((width - 2 * mPadding) / (worldSize * lngSpan)));
        if (latSpan > 0) zoom = Math.min(zoom, log2((height - 2 * mPadding) / (worldSize * latSpan)));
        return new CameraPosition(mBounds.getCenter(), (float) Math.max(MIN_ZOOM, zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
