// Stand-in for the Facebook SDK's AccessTokenTracker: tracking starts when it is made; changes arrive on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> sTracking = new ArrayList<>();

    /**
     * Unlike the Facebook SDK, whose constructor checks that the SDK is initialized and throws
     * otherwise, this stub starts tracking without any check.
     */
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (sTracking) {
            if (!sTracking.contains(this)) sTracking.add(this);
        }
    }

    public void stopTracking() {
        synchronized (sTracking) {
            sTracking.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (sTracking) {
            return sTracking.contains(this);
        }
    }

    static void stopAll() {
        synchronized (sTracking) {
            sTracking.clear();
        }
    }

    static void notifyChanged(final AccessToken oldToken, final AccessToken newToken) {
        final List<AccessTokenTracker> trackers;
        synchronized (sTracking) {
            trackers = new ArrayList<>(sTracking);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AccessTokenTracker t : trackers) {
                    if (t.isTracking()) t.onCurrentAccessTokenChanged(oldToken, newToken);
                }
            }
        });
    }
}
