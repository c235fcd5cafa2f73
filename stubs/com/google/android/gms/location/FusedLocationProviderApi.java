// Stand-in for Google Play services' FusedLocationProviderApi: hands each request on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The providers a fused provider may use: every (enabled) one but the passive. */
    static List<String> providers(LocationManager lm, boolean enabledOnly) {
        List<String> providers = new ArrayList<>(lm.getProviders(enabledOnly));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location best = null;
        for (String provider : providers(lm, true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestLocationUpdates(client, request, listener, Looper.getMainLooper());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        removeLocationUpdates(client, listener);
        LocationManager lm = locationManager(client);
        Forwarder forwarder = new Forwarder(lm, listener, request.getNumUpdates());
        mForwarders.put(listener, forwarder);
        for (String provider : providers(lm, false)) {
            // The fused provider paces updates by the request's interval, priority and
            // displacement; this stub asks every provider, enabled or not, for updates with no
            // minimum time or distance, and reads only the request's update count.
            lm.requestLocationUpdates(provider, 0L, 0f, forwarder, looper);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = mForwarders.remove(listener);
        if (forwarder != null) forwarder.mManager.removeUpdates(forwarder);
    }

    private class Forwarder implements android.location.LocationListener {
        final LocationManager mManager;
        final LocationListener mListener;
        int mLeft;

        Forwarder(LocationManager manager, LocationListener listener, int numUpdates) {
            mManager = manager;
            mListener = listener;
            mLeft = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mLeft <= 0) return;
            if (--mLeft == 0) {
                mManager.removeUpdates(this);
                mForwarders.remove(mListener, this);
            }
            mListener.onLocationChanged(location);
        }
    }
}
