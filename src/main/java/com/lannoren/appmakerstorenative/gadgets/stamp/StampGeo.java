/*
 * Builds the list of places that StampGeoService watches, from stamp gadget items in the content
 * provider. initStampGeo creates the location-settings resolver and starts a cursor loader. Each
 * loader result stops the service and turns every row into StampRadius entries, one per extra
 * location plus one for the row's own coordinates. StampAsyncQueryHandler then queries the stamp
 * gadgets, copies their titles onto matching entries, and restarts the service through the
 * resolver's connectAndResolve callback. Connectivity is checked both before the title query and
 * before the service starts.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.StampExtraLocation;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.LocationSettingsApiResolver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StampGeo implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The only loader ID handled; any other ID gets a null loader and is ignored in
     * onLoadFinished.
     */
    private static final int LOADER_STAMP = 1;

    private FragmentActivity activity;
    private LocationSettingsApiResolver mLocationSettingsApiResolver;

    public StampGeo(FragmentActivity activity, LocationSettingsApiResolver locationSettingsApiResolver) {
        this.activity = activity;
        this.mLocationSettingsApiResolver = locationSettingsApiResolver;
    }

    /**
     * initLoader reuses an existing loader with this ID, so calling start again does not add a
     * second query.
     */
    public void start() {
        activity.getLoaderManager().initLoader(LOADER_STAMP, Bundle.EMPTY, this);
    }

    /**
     * The caller gets the same resolver instance that StampGeo later uses to start the service.
     */
    public static LocationSettingsApiResolver initStampGeo(FragmentActivity activity) {
        LocationSettingsApiResolver locationSettingsApiResolver = new LocationSettingsApiResolver(activity, StampGeoService.generateLocationRequest());
        StampGeo stampGeo = new StampGeo(activity, locationSettingsApiResolver);
        stampGeo.start();
        return locationSettingsApiResolver;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_STAMP:
                // All columns of stamp_item, ordered by parent_id, which is the gadget id copied
                // into each StampRadius.
                loader = new CursorLoader(activity, AppProvider.contentUri("stamp_item"), null, null, null, "parent_id");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_STAMP:
                // Stopped on every reload. If the cursor is empty or the device is offline, the
                // service stays stopped.
                activity.stopService(new Intent(activity, StampGeoService.class));
                if (cursor.moveToFirst() && CheckInternetConnection.isConnect(activity)) {
                    ArrayList<StampRadius> stampRadiusList = new ArrayList<>(cursor.getCount());
                    // Indices are looked up once. getColumnIndex returns -1 for a column the
                    // provider does not return.
                    int columnIndexRadius = cursor.getColumnIndex("radius");
                    int columnIndexLatitude = cursor.getColumnIndex("latitude");
                    int columnIndexLongitude = cursor.getColumnIndex("longitude");
                    int columnIndexInterval = cursor.getColumnIndex("interval_minutes");
                    int columnIndexGadgetId = cursor.getColumnIndex("parent_id");
                    int columnIndexId = cursor.getColumnIndex("_id");
                    do {
                        // Gson returns null for a null JSON string, which the null check below
                        // skips.
                        String locationsJson = CursorUtils.getString(cursor, "locations");
                        Type type = new TypeToken<List<StampExtraLocation>>() {
                        }.getType();
                        List<StampExtraLocation> stampExtraLocations = new Gson().fromJson(locationsJson, type);
                        if (stampExtraLocations != null) {
                            for (StampExtraLocation stampExtraLocation : stampExtraLocations) {
                                // Each extra location carries its own radius and coordinates but
                                // shares the row's interval, parent_id and _id.
                                stampRadiusList.add(new StampRadius(stampExtraLocation.radius, stampExtraLocation.latitude, stampExtraLocation.longitude, cursor.getInt(columnIndexInterval), cursor.getInt(columnIndexGadgetId), cursor.getInt(columnIndexId)));
                            }
                        }

                        String latitude = cursor.getString(columnIndexLatitude);
                        String longitude = cursor.getString(columnIndexLongitude);
                        // A row with two extra locations and both coordinates yields three
                        // entries, with the row's own entry added last.
                        boolean existCoordinates = (latitude != null) & (longitude != null);
                        if (existCoordinates) {
                            stampRadiusList.add(new StampRadius(cursor.getInt(columnIndexRadius), latitude, longitude, cursor.getInt(columnIndexInterval), cursor.getInt(columnIndexGadgetId), cursor.getInt(columnIndexId)));
                        }
                    } while (cursor.moveToNext());

                    // With no entries, no title query runs and the service is not restarted.
                    if (stampRadiusList.size() != 0) {
                        StampAsyncQueryHandler asyncQueryHandler = new StampAsyncQueryHandler(activity, mLocationSettingsApiResolver);
                        // The list rides along as the query cookie. Only gadgets whose key equals
                        // the R.string.stamp text are fetched, through the no-notify URI.
                        asyncQueryHandler.startQuery(0, stampRadiusList, AppProvider.contentUriNoNotify("gadget"), new String[]{"_id", "key", "title"}, "key = ?", new String[]{activity.getString(R.string.stamp)}, "_id");
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * A static nested class, so it holds only the activity and resolver, not a StampGeo.
     */
    private static class StampAsyncQueryHandler extends AsyncQueryHandler {

        private final Activity mActivity;
        private LocationSettingsApiResolver mLocationSettingsApiResolver;

        public StampAsyncQueryHandler(Activity activity,
                                      LocationSettingsApiResolver locationSettingsApiResolver) {
            super(activity.getContentResolver());
            mActivity = activity;
            mLocationSettingsApiResolver = locationSettingsApiResolver;

        }

        @Override
        protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // The cookie is always the ArrayList passed to startQuery in onLoadFinished.
            final ArrayList<StampRadius> stampRadiusList = (ArrayList<StampRadius>) cookie;
            if (cursor.moveToFirst()) {
                // Groups list positions by gadget id, because several entries can share a gadget.
                // Entries for gadgets 5, 5 and 7 give {5:[0,1], 7:[2]}, so gadget 5's title
                // reaches both of its entries.
                HashMap<Long, List<Integer>> map = new HashMap<>(stampRadiusList.size());
                for (int i = 0; i < stampRadiusList.size(); i++) {
                    Long key = stampRadiusList.get(i).getGadgetId();
                    List<Integer> indices = map.get(key);
                    if (indices == null) {
                        indices = new ArrayList<>();
                        map.put(key, indices);
                    }
                    indices.add(i);
                }
                int columnIndexId = cursor.getColumnIndex("_id");
                int columnIndexTitle = cursor.getColumnIndex("title");
                do {

                    long gadgetId = cursor.getLong(columnIndexId);
                    String titleGadget = cursor.getString(columnIndexTitle);
                    // Entries whose gadget id matches no gadget row keep whatever title they had.
                    if (map.containsKey(gadgetId)) {
                        for (int i : map.get(gadgetId)) {
                            stampRadiusList.get(i).setTitleGadget(titleGadget);
                        }
                    }

                } while (cursor.moveToNext());
            }
            // Runs even when the gadget query returned no rows. The service start is left to the
            // runnable given to the resolver.
            mLocationSettingsApiResolver.connectAndResolve(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked again when the runnable runs, since it may run after
                    // the query finished.
                    if (CheckInternetConnection.isConnect(mActivity)) {
                        Intent intent = new Intent(mActivity, StampGeoService.class);
                        intent.putParcelableArrayListExtra("stamp_radius_list", stampRadiusList);
                        mActivity.startService(intent);
                    }
                }
            });
        }
    }

}
