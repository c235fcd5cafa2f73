// Stand-in for Google Maps' LatLngBounds.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // This stub accepts a southwest latitude above the northeast one, where the library's
        // constructor throws IllegalArgumentException.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lng = northeast.longitude >= southwest.longitude ? (southwest.longitude + northeast.longitude) / 2
                : (southwest.longitude + northeast.longitude + 360.0) / 2;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }

    public static final class Builder {
        private double mSouth = Double.POSITIVE_INFINITY, mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.NaN, mEast = Double.NaN;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            if (Double.isNaN(mWest)) {
                mWest = point.longitude;
                mEast = point.longitude;
            } else if (!contains(point.longitude)) {
                // widen towards the side that needs less
                if ((mWest - point.longitude + 360.0) % 360.0 < (point.longitude - mEast + 360.0) % 360.0) {
                    mWest = point.longitude;
                } else {
                    mEast = point.longitude;
                }
            }
            return this;
        }

        private boolean contains(double lng) {
            return mWest <= mEast ? mWest <= lng && lng <= mEast : mWest <= lng || lng <= mEast;
        }

        public LatLngBounds build() {
            if (Double.isNaN(mWest)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
