// Stand-in for Google Play services' LocationRequest: the settings of a fused location request.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 3600000L;
    private long mFastestInterval = 600000L;
    private int mNumUpdates = Integer.MAX_VALUE;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        // This stub only lowers the fastest interval to the interval, where the library sets it to
        // a sixth of the interval unless setFastestInterval was called.
        if (mFastestInterval > millis) mFastestInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        mNumUpdates = numUpdates;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public int getNumUpdates() {
        return mNumUpdates;
    }

    @Override
    public String toString() {
        return "LocationRequest[priority " + mPriority + " interval " + mInterval + "ms fastest " + mFastestInterval
                + "ms num " + mNumUpdates + "]";
    }
}
