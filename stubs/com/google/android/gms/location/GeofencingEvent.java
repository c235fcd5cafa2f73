// Stand-in for Google Play services' GeofencingEvent: reads back what the stand-in GeofencingApi put in the intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private static final String EXTRA_ERROR = "gms_error_code";
    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    /**
     * Play services passes the triggering geofences as one list extra; this stub splits them into
     * parallel id, latitude, longitude and radius arrays matched by index.
     */
    private static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_ids";
    private static final String EXTRA_LATITUDES = "com.google.android.location.intent.extra.geofence_latitudes";
    private static final String EXTRA_LONGITUDES = "com.google.android.location.intent.extra.geofence_longitudes";
    private static final String EXTRA_RADII = "com.google.android.location.intent.extra.geofence_radii";
    private static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mGeofences;
    private final Location mLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        mErrorCode = errorCode;
        mTransition = transition;
        mGeofences = geofences;
        mLocation = location;
    }

    static Intent toIntent(int transition, List<GeofenceCircle> circles, Location location) {
        int n = circles.size();
        ArrayList<String> ids = new ArrayList<>(n);
        double[] lat = new double[n], lng = new double[n];
        float[] radius = new float[n];
        for (int i = 0; i < n; i++) {
            GeofenceCircle c = circles.get(i);
            ids.add(c.requestId);
            lat[i] = c.latitude;
            lng[i] = c.longitude;
            radius[i] = c.radius;
        }
        return new Intent().putExtra(EXTRA_TRANSITION, transition).putStringArrayListExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_LATITUDES, lat).putExtra(EXTRA_LONGITUDES, lng).putExtra(EXTRA_RADII, radius)
                .putExtra(EXTRA_LOCATION, location);
    }

    static Intent errorIntent(int errorCode) {
        return new Intent().putExtra(EXTRA_ERROR, errorCode);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> geofences = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) {
            double[] lat = intent.getDoubleArrayExtra(EXTRA_LATITUDES), lng = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            float[] radius = intent.getFloatArrayExtra(EXTRA_RADII);
            geofences = new ArrayList<>(ids.size());
            for (int i = 0; i < ids.size(); i++) {
                geofences.add(new GeofenceCircle(ids.get(i), lat[i], lng[i], radius[i], transition, Geofence.NEVER_EXPIRE));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR, -1), transition, geofences, location);
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mGeofences;
    }

    public Location getTriggeringLocation() {
        return mLocation;
    }
}
