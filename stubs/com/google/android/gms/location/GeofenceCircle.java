// Part of the Google Play services stand-in: the circular Geofence that Geofence.Builder builds.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

final class GeofenceCircle implements Geofence {
    final String requestId;
    final double latitude, longitude;
    final float radius;
    final int transitionTypes;
    final long expiresAt;

    GeofenceCircle(String requestId, double latitude, double longitude, float radius, int transitionTypes,
                   long expiresAt) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expiresAt = expiresAt;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    boolean expired() {
        return expiresAt != NEVER_EXPIRE && SystemClock.elapsedRealtime() > expiresAt;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " " + radius + "m]";
    }
}
