// Stand-in for Google Play services' Geofence: a circle with an id, the transitions it reports and an expiry.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private double mLatitude, mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private long mExpiration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpiration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /** Only dwell transitions use it; the stand-in reports enter and exit. */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        public Geofence build() {
            // This stub checks only the id and radius, while the library's build also rejects
            // unset transition types and an unset expiration.
            if (mRequestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (mRadius <= 0) throw new IllegalArgumentException("Geofence region not set.");
            long expiresAt = mExpiration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + mExpiration;
            return new GeofenceCircle(mRequestId, mLatitude, mLongitude, mRadius, mTransitionTypes, expiresAt);
        }
    }
}
