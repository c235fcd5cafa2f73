// Stand-in for Google Play services' GeofencingApi: keeps the circles with their PendingIntent, follows the device's
// location through android.location.LocationManager and sends the PendingIntent on each enter and exit.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi implements android.location.LocationListener {
    private static final String TAG = "GeofencingApi";
    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;

    private static final class Entry {
        final GeofenceCircle circle;
        final PendingIntent intent;
        final boolean initialEnter;
        Boolean inside;

        Entry(GeofenceCircle circle, PendingIntent intent, boolean initialEnter) {
            this.circle = circle;
            this.intent = intent;
            this.initialEnter = initialEnter;
        }
    }

    private final Map<String, Entry> mEntries = new LinkedHashMap<>();
    private Context mContext;
    private LocationManager mManager;

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        startListening(client);
        HashSet<PendingIntent> intents = new HashSet<>();
        HashSet<String> ids = new HashSet<>(mEntries.keySet());
        for (Entry e : mEntries.values()) intents.add(e.intent);
        intents.add(intent);
        for (Geofence g : request.getGeofences()) ids.add(g.getRequestId());
        if (ids.size() > MAX_GEOFENCES) return result(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES);
        if (intents.size() > MAX_PENDING_INTENTS) return result(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS);

        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        // Only the enter bit of the initial trigger is honoured here: the library also reports an
        // exit or dwell at adding for INITIAL_TRIGGER_EXIT or INITIAL_TRIGGER_DWELL, which give
        // nothing in this stub.
        boolean initialEnter = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        List<Entry> added = new ArrayList<>();
        for (Geofence g : request.getGeofences()) {
            Entry e = new Entry((GeofenceCircle) g, intent, initialEnter);
            mEntries.put(g.getRequestId(), e);
            added.add(e);
        }
        if (last != null) evaluate(added, last);
        return result(0);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        mEntries.keySet().removeAll(requestIds);
        if (mEntries.isEmpty()) stopListening();
        return result(0);
    }

    private static PendingResult<Status> result(int code) {
        return new PendingResult<>(new Status(code, null));
    }

    private void startListening(GoogleApiClient client) {
        if (mManager != null && mContext == client.getContext()) return;
        if (mManager != null) { // another application (a new run in the same JVM): its geofences are gone
            mEntries.clear();
            stopListening();
        }
        mContext = client.getContext();
        mManager = FusedLocationProviderApi.locationManager(client);
        for (String provider : FusedLocationProviderApi.providers(mManager, false)) {
            mManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        }
    }

    private void stopListening() {
        if (mManager != null) mManager.removeUpdates(this);
        mManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        for (Iterator<Entry> it = mEntries.values().iterator(); it.hasNext(); ) {
            // Expired geofences go only when a location update arrives, while the library removes
            // them once they expire.
            if (it.next().circle.expired()) it.remove();
        }
        evaluate(new ArrayList<>(mEntries.values()), location);
        if (mEntries.isEmpty()) stopListening();
    }

    /** Works out enter and exit for each entry and sends one intent per PendingIntent and transition. */
    private void evaluate(List<Entry> entries, Location location) {
        Map<PendingIntent, List<GeofenceCircle>> entered = new LinkedHashMap<>();
        Map<PendingIntent, List<GeofenceCircle>> exited = new LinkedHashMap<>();
        for (Entry e : entries) {
            boolean inside = e.circle.contains(location);
            Boolean was = e.inside;
            e.inside = inside;
            int transition;
            if (was == null) {
                if (!inside || !e.initialEnter) continue;
                transition = Geofence.GEOFENCE_TRANSITION_ENTER;
            } else if (was == inside) {
                continue;
            } else {
                // This stub reports only enter and exit, never the library's dwell transition (4),
                // even when transitionTypes asks for it.
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            if ((e.circle.transitionTypes & transition) == 0) continue;
            Map<PendingIntent, List<GeofenceCircle>> into = inside ? entered : exited;
            if (!into.containsKey(e.intent)) into.put(e.intent, new ArrayList<GeofenceCircle>());
            into.get(e.intent).add(e.circle);
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private void send(Map<PendingIntent, List<GeofenceCircle>> byIntent, int transition, Location location) {
        for (Map.Entry<PendingIntent, List<GeofenceCircle>> m : byIntent.entrySet()) {
            try {
                m.getKey().send(mContext, 0, GeofencingEvent.toIntent(transition, m.getValue(), location));
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "PendingIntent cancelled, its geofences are removed", e);
                for (Iterator<Entry> it = mEntries.values().iterator(); it.hasNext(); ) {
                    if (it.next().intent.equals(m.getKey())) it.remove();
                }
            }
        }
    }

    /** With location switched off the geofences are dropped and each PendingIntent is told so. */
    @Override
    public void onProviderDisabled(String provider) {
        if (mManager == null || !FusedLocationProviderApi.providers(mManager, true).isEmpty()) return;
        HashSet<PendingIntent> intents = new HashSet<>();
        for (Entry e : mEntries.values()) intents.add(e.intent);
        mEntries.clear();
        stopListening();
        for (PendingIntent intent : intents) {
            try {
                intent.send(mContext, 0, GeofencingEvent.errorIntent(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "PendingIntent cancelled", e);
            }
        }
    }
}
