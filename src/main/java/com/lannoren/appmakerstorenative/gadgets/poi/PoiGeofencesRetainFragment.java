/*
 * Registers Android geofences for every point-of-interest row and remembers which ids are already
 * registered, so that each run only adds new points and removes vanished ones. The fragment is
 * headless and retained, and holds the set of registered ids in mPrevAddedGeofences. That set is
 * loaded from a provider table on attach, can be replaced from saved state, and is written back to
 * the table on destroy. Creating the fragment builds an ApiClientConnection, which connects to
 * Play services. Once connected, it starts an async query of the point rows and keeps
 * balanced-power location updates running. When the query completes, GeofenceAsyncQueryHandler
 * asks getGeofencesList for the difference against the known set. It then removes stale ids and
 * adds new geofences that fire PoiGeofenceTransitionsIntentService.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PoiGeofencesRetainFragment extends Fragment {
    public static final String TAG = "GeofencesInstance";
    private static final String GEOFENCE_STATE = "poi_geofence_state";
    /**
     * Provider table that persists the ids of geofences already handed to Play services between
     * fragment instances.
     */
    public static final Uri POI_ADDED_GEOFENCES_URI = AppProvider.contentUri("poi_stored_geofece");
    private static final String AUTHORITY = AppProvider.AUTHORITY;

    /**
     * Columns read from the point rows; getGeofencesList looks them up by name, so their order
     * here does not matter.
     */
    private static final String[] PROJECTION = new String[]{
            "longitude",
            "latitude",
            "radius",
            "_id"
    };
    /**
     * Loitering delay of 3000 ms given to each geofence.
     */
    private static final int GEOFENCE_DWELL_EXPIRATION_IN_MILLISECONDS =
            1000 * 3;
    private ApiClientConnection mApiClient;
    /**
     * Ids currently believed registered with Play services; null until loaded or first computed,
     * and replaced wholesale by getGeofencesList.
     */
    private HashSet<String> mPrevAddedGeofences;

    public PoiGeofencesRetainFragment(){

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, and with it the API connection, alive across
        // configuration changes.
        setRetainInstance(true);
        // onAttach runs before onCreate, so a list found in the saved bundle replaces the set just
        // loaded from the provider.
        if (savedInstanceState != null){
            ArrayList<String> list = savedInstanceState.getStringArrayList(GEOFENCE_STATE);
            if (list != null) mPrevAddedGeofences = new HashSet<>(list);
            Log.d(TAG, "Restored");
        }
        Log.d(TAG, "onCreate");
        mApiClient = new ApiClientConnection(getActivity(), this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs on every attach, including reattach of the retained instance, so the in-memory set
        // is refreshed from the provider table each time.
        mPrevAddedGeofences = loadPrevGeofences(getActivity());
    }

    /**
     * Reads the "id" column of every stored row into a set; returns null rather than an empty set
     * when the table has no rows, which getGeofencesList treats as nothing registered yet.
     */
    private static HashSet<String> loadPrevGeofences(Context context){
        Cursor cursor = context.getContentResolver().query(POI_ADDED_GEOFENCES_URI,
                null, null, null, null);
        HashSet<String> set = null;
        if (cursor.moveToFirst()){
            int index = cursor.getColumnIndex("id");
            set = new HashSet<>(cursor.getCount());
            do {
                set.add(cursor.getString(index));
            } while (cursor.moveToNext());
            CursorUtils.closeQuietly(cursor);
        } else {
            CursorUtils.closeQuietly(cursor);
        }
        return set;
    }

    /**
     * Replaces the table contents in one batch: a delete of all rows first, then one insert per
     * id. A null or empty set returns early and leaves the stored rows untouched.
     */
    private static void savePrevGeofences(Context context, HashSet<String> set)
            throws RemoteException, OperationApplicationException {
        if (set == null || set.isEmpty()) return;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(set.size());
        operations.add(ContentProviderOperation.newDelete(POI_ADDED_GEOFENCES_URI).build());
        for (String id: set) {
            ContentProviderOperation operation = ContentProviderOperation
                    .newInsert(POI_ADDED_GEOFENCES_URI)
                    .withValue("id", id)
                    .build();
            operations.add(operation);
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.applyBatch(AUTHORITY, operations);
    }

    @Override
    public void onDestroy() {
        // Storage failures are only logged, so the fragment can still finish destroying and
        // disconnect the client.
        if (mPrevAddedGeofences != null) {
            try {
                savePrevGeofences(getActivity(), mPrevAddedGeofences);
            } catch (RemoteException | OperationApplicationException e) {
                Log.e(TAG, "Problems with storing cached geofences", e);
            }
        }
        mApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (mPrevAddedGeofences != null)
                outState.putStringArrayList(GEOFENCE_STATE, new ArrayList<>(mPrevAddedGeofences));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Owns the GoogleApiClient for the fragment's lifetime; connecting starts in the constructor,
     * and all geofence work is triggered from onConnected.
     */
    private static class ApiClientConnection implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, LocationListener {

        private final GoogleApiClient mGoogleApiClient;
        private final PoiGeofencesRetainFragment mPoiGeofencesRetainFragmentFragment;
        private final Context context;

        public ApiClientConnection(Context context, PoiGeofencesRetainFragment poiGeofencesRetainFragmentFragment){
            this.context = context;
            this.mPoiGeofencesRetainFragmentFragment = poiGeofencesRetainFragmentFragment;
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            Log.i(TAG, "Connected to GoogleApiClient");
            if (mGoogleApiClient != null) {
                // The client travels to the handler as the query cookie, so the callback can use
                // it without a reference to this object.
                new GeofenceAsyncQueryHandler(context,
                        mPoiGeofencesRetainFragmentFragment)
                        .startQuery(0, mGoogleApiClient, AppProvider.contentUri("poi_item"),
                                PROJECTION, null, null, null);
                startLocationUpdates();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.i(TAG, "Connection suspended");
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        }

        // Updates are only requested to keep location active; the fixes themselves are not used
        @Override
        public void onLocationChanged(Location location) {
        }

        /**
         * Asks for updates every 20 s, or every 5 s at the fastest, at balanced power accuracy.
         */
        public void startLocationUpdates() {
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(20 * 1000)
                    .setFastestInterval(5 * 1000);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }

        private void stopLocationUpdates() {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

        public void disconnect(){
            Log.d(TAG, "Google API Client disconnected");
            // Location updates can only be removed on a connected client, so both steps are
            // skipped when the client is not connected.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Turns the completed point query into geofence add and remove calls. It holds the fragment
     * only weakly, so a destroyed fragment is not kept alive by a pending query, and the callback
     * then does nothing.
     */
    private static class GeofenceAsyncQueryHandler extends AsyncQueryHandler {
        private static final String TAG = "GeofenceQueryHandler";
        private final PendingIntent mGeofencePendingIntent;
        private WeakReference<PoiGeofencesRetainFragment> mPoiRef;
        private GoogleApiClient mClient;

        public GeofenceAsyncQueryHandler(Context context, PoiGeofencesRetainFragment poiFragment) {
            super(context.getContentResolver());
            mPoiRef = new WeakReference<>(poiFragment);
            // Built once per handler, so every geofence added in one pass shares the same service
            // intent.
            mGeofencePendingIntent = getGeofencePendingIntent(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            mClient = (GoogleApiClient) cookie;
            PoiGeofencesRetainFragment poiGeofencesRetainFragmentFragment = mPoiRef.get();
            if (poiGeofencesRetainFragmentFragment != null) {
                Pair<List<Geofence>, List<String>> geofences = poiGeofencesRetainFragmentFragment.getGeofencesList(cursor);
                CursorUtils.closeQuietly(cursor);
                try {
                    List<String> idsToRemove = geofences.second;
                    // Removal of ids that no longer exist in the point table is sent before the
                    // new geofences are added.
                    if ((idsToRemove != null) && (!idsToRemove.isEmpty())){
                        Log.d(TAG, "List to remove: " + idsToRemove.toString());
                        LocationServices.GeofencingApi.removeGeofences(mClient, idsToRemove);
                    }
                    final List<Geofence> list = geofences.first;
                    if ((list != null) && (!list.isEmpty())){
                        LocationServices.GeofencingApi.addGeofences(mClient, getGeofencingRequest(list), mGeofencePendingIntent)
                                .setResultCallback(new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status status) {
                                        // A failed add drops those ids from the known set, so the
                                        // next query treats them as new and tries again.
                                        if (!status.isSuccess()) forgetGeofences(list);
                                    }
                                });
                        Log.d(TAG, "List to add: " + list.toString());
                    }
                } catch (SecurityException securityException) {
                    Log.e(TAG, "No access to FINE_LOCATION", securityException);
                    forgetGeofences(geofences.first);
                }
            }
        }

        /**
         * Removes each geofence's request id from the fragment's current set. It does nothing if
         * the fragment is gone or the set was never created.
         */
        private void forgetGeofences(List<Geofence> list) {
            PoiGeofencesRetainFragment fragment = mPoiRef.get();
            if (list == null || fragment == null || fragment.mPrevAddedGeofences == null) return;
            for (Geofence geofence : list) {
                fragment.mPrevAddedGeofences.remove(geofence.getRequestId());
            }
        }
    }

    /**
     * Returns the geofences to add (ids not in the previous set) and the ids to remove (previous
     * ids not seen in the cursor). It also makes the seen ids the new known set. Example: previous
     * {1,2} and rows 2,3 give add [3], remove [1], and the known set becomes {2,3}. With a null
     * previous set, the set aliases the one being filled, so every row is added and nothing is
     * removed.
     */
    private Pair<List<Geofence>, List<String>> getGeofencesList(Cursor cursor){
        int idQuantity = cursor.getCount();
        List<Geofence> list = new ArrayList<>(idQuantity);
        HashSet<String> curAddedGeofences = new HashSet<>(idQuantity);
        if (mPrevAddedGeofences == null) {
            mPrevAddedGeofences = curAddedGeofences;
            Log.d(TAG, "mPrevAddedGeofences == null");
        }
        HashSet<String> setToRemove = new HashSet<>(mPrevAddedGeofences);
        int latitudeColumnIndex = cursor.getColumnIndex("latitude");
        int longitudeColumnIndex = cursor.getColumnIndex("longitude");
        int radiusColumnIndex = cursor.getColumnIndex("radius");
        int idColumnIndex = cursor.getColumnIndex("_id");
        // The cursor is expected to be positioned before its first row, since the loop starts with
        // moveToNext.
        while (cursor.moveToNext()) {
            int radius = cursor.getInt(radiusColumnIndex);
            // Fall back to a 10 m radius when none is set
            if (radius == 0) radius = 10;
            String id = cursor.getString(idColumnIndex);
            if (!mPrevAddedGeofences.contains(id)) {
                Geofence geofence = new Geofence.Builder()
                        .setRequestId(id)
                        .setCircularRegion(
                                cursor.getDouble(latitudeColumnIndex),
                                cursor.getDouble(longitudeColumnIndex),
                                radius
                        )
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .setLoiteringDelay(GEOFENCE_DWELL_EXPIRATION_IN_MILLISECONDS)
                        .build();
                list.add(geofence);
                Log.d(TAG, "Added poi with radius");
            }
            setToRemove.remove(id);
            curAddedGeofences.add(id);
        }
        mPrevAddedGeofences = curAddedGeofences;
        List<String> listIdsToRemove = new ArrayList<>(setToRemove);
        return new Pair<>(list, listIdsToRemove);
    }

    private static GeofencingRequest getGeofencingRequest(List<Geofence> list) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With an initial trigger on enter, a device already inside a new geofence gets an enter
        // event right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(list);
        return builder.build();
    }

    private static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, PoiGeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for every call,
        // updating its extras instead of creating a new one.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
