/*
 * Runs on the IntentService worker thread. It reads a Location and a ResultReceiver from the
 * intent and asks Geocoder for one address. It sends back SUCCESS_RESULT with that address's lines
 * joined by ", ", or FAILURE_RESULT with a null string under RESULT_DATA_KEY.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a location into an address line with {@link Geocoder} and sends it back to the caller's {@link ResultReceiver}.
 */
public class ReverseGeocodeService extends IntentService {

    private static final String TAG = "ReverseGeocodeService";
    private static final String PACKAGE_NAME = "com.lannoren.appmakerstorenative.utils";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    public ReverseGeocodeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        // Without a receiver there is nowhere to send a result, so the intent is dropped without
        // any reply.
        if (receiver == null) {
            return;
        }
        // Geocoder.isPresent is false when the device has no geocoding backend, and a missing
        // location can't be looked up either.
        if (location == null || !Geocoder.isPresent()) {
            deliverResult(receiver, FAILURE_RESULT, null);
            return;
        }

        List<Address> addresses = null;
        // Network errors and out-of-range coordinates are only logged, and the empty line list
        // below then leads to FAILURE_RESULT.
        try {
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Geocoder failed for " + location, e);
        }

        List<String> lines = new ArrayList<>();
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            // getMaxAddressLineIndex is the last index, so the loop includes it; it is -1 when
            // there are no lines, which leaves the list empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
        }
        if (lines.isEmpty()) {
            deliverResult(receiver, FAILURE_RESULT, null);
        } else {
            deliverResult(receiver, SUCCESS_RESULT, TextUtils.join(", ", lines));
        }
    }

    private void deliverResult(ResultReceiver receiver, int resultCode, String address) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, address);
        receiver.send(resultCode, bundle);
    }
}
