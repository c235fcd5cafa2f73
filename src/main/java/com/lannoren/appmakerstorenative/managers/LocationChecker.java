/*
 * Gets the device location through the Google Play services fused location API and can resolve it
 * to an address. connect stores two flags and connects a new GoogleApiClient; onConnected reads
 * the last known location, then either subscribes to periodic updates or disconnects at once, and
 * if asked starts ReverseGeocodeService with a result receiver. The address or an error reaches
 * the caller through LocationCheckerCallback, while getCurrentLocation exposes the latest fix.
 * disconnect stops updates and the client.
 */
package com.lannoren.appmakerstorenative.managers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.lannoren.appmakerstorenative.utils.ReverseGeocodeService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationChecker implements GoogleApiClient.ConnectionCallbacks,
        LocationListener {

    private final String LOG_TAG = "LocationChecker";
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;
    /**
     * Location read on connection, replaced by each non-null update; null before connection and
     * possibly after.
     */
    private Location mLocation;
    private boolean mWithUpdates;
    private boolean mWithAddress;
    private LocationCheckerCallback locationCheckerCallback;

    public LocationChecker(Context context) {
        mContext = context;
    }

    public Location getCurrentLocation() {
        return mLocation;
    }

    public void setCallback(LocationCheckerCallback locationCheckerCallback) {
        this.locationCheckerCallback = locationCheckerCallback;
    }

    /**
     * Each call builds a new client; the flags set here are read only when onConnected runs.
     */
    public void connect(boolean withUpdates, boolean withAddress) {
        mWithAddress = withAddress;
        mWithUpdates = withUpdates;
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location can be null, in which case an address request ends in onError.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mWithUpdates) {
            LocationRequest mLocationRequest = new LocationRequest();
            // Updates every 60000 ms, but no more often than every 10000 ms.
            mLocationRequest.setInterval(60 * 1000);
            mLocationRequest.setFastestInterval(10 * 1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else
            disconnect();

        // The address is resolved from the location read on connection, not from later updates.
        if (mWithAddress)
            requestCurrentAddress();
    }

    private void requestCurrentAddress() {
        // The Handler binds to the looper of the thread running this method, so results are
        // delivered on that thread.
        ResultReceiver resultReceiver = new AddressResultReceiver(new Handler());
        if (getCurrentLocation() != null) {
            Intent intent = new Intent(mContext, ReverseGeocodeService.class);
            intent.putExtra("com.lannoren.appmakerstorenative.utils.RECEIVER", resultReceiver);
            intent.putExtra("com.lannoren.appmakerstorenative.utils.LOCATION_DATA_EXTRA", getCurrentLocation());
            mContext.startService(intent);
        } else if (locationCheckerCallback != null)
            locationCheckerCallback.onError();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (locationCheckerCallback != null)
            locationCheckerCallback.onError();
        Log.d(LOG_TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null updates are ignored so the previous fix is kept.
        if (location != null) {
            mLocation = location;
            Log.d(LOG_TAG, "onLocationChanged: " + location.toString());
        }
    }

    public void disconnect() {
        // Does nothing unless a client exists and is connected, so repeated calls have no effect.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    private class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Results are dropped when no callback is set.
            if (locationCheckerCallback != null)
                // 0 is the success result code of the geocode service
                if (resultCode == 0) {
                    String adres = resultData.getString("com.lannoren.appmakerstorenative.utils.RESULT_DATA_KEY");
                    locationCheckerCallback.onAddressReceived(adres);
                } else
                    locationCheckerCallback.onError();
        }
    }

    /**
     * onError covers a missing location, a suspended connection and a non-zero geocode result;
     * onAddressReceived gets the resolved text.
     */
    public interface LocationCheckerCallback {
        void onError();

        void onAddressReceived(String address);
    }
}
