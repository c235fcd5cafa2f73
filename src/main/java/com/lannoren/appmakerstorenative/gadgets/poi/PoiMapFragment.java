/*
 * Shows the points of interest that belong to the current parent as markers on a map view the
 * fragment creates and drives itself. Each lifecycle call is forwarded to the MapView. The rows
 * come from a cursor loader, and the map object comes from setUpMapIfNeeded once the view exists.
 * Camera placement depends on two events, the rows loading and the map finishing its first render,
 * and the camera is animated by whichever of the two comes second. Tapping a marker's info window
 * opens the detail screen for that point.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.MapUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class PoiMapFragment extends BaseGadgetFragment {
    private static final String ARG_LAT = "lat";
    private static final String ARG_LON = "lon";
    private static final String[] PROJECTION = new String[]{
            "_id",
            "longitude",
            "latitude",
            "radius",
            "address",
            "name",
    };
    private GoogleMap mMap;

    private MapView mMapView;
    /**
     * Keyed by marker position, so the info-window click can find the item from the tapped marker.
     * Two points with identical coordinates share one entry, and the later row wins.
     */
    private HashMap<LatLng, DataStore.PoiGadgetItem> mPoiList;
    /**
     * Pending camera move, kept so it can be applied once the map has loaded.
     */
    private CameraUpdate mCameraUpdate;
    private double mPositionLat;
    private double mPositionLon;
    private boolean mMapLoaded;

    /**
     * Writes the requested centre into the given bundle and returns that same bundle. A lat and
     * lon of exactly 0, or missing arguments, mean no position was requested.
     */
    public static Bundle addLatLonParamsToBundle(Bundle bundle, double lat, double lon){
        bundle.putDouble(ARG_LAT, lat);
        bundle.putDouble(ARG_LON, lon);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView is created once per fragment instance rather than per view, so it must get
        // the fragment's lifecycle calls below.
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            mPositionLat = args.getDouble(ARG_LAT);
            mPositionLon = args.getDouble(ARG_LON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mMapView != null) mMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        setUpMapIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MapsInitializer.initialize(getActivity());
        FrameLayout rootView = new FrameLayout(getActivity());
        // The same MapView is reused when the view is recreated, so it is detached from its old
        // parent first; a view cannot have two parents.
        if (mMapView.getParent() != null) ((ViewGroup) mMapView.getParent()).removeView(mMapView);
        rootView.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        CheckInternetConnection.isConnect(getActivity());
        return rootView;
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        // Limits the markers to points whose parent_id equals this fragment's parent.
        String selection = "parent_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(getParentId())};
        return new CursorLoader(getActivity(), getContentUri(), PROJECTION, selection, selectionArgs, null);
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri("poi_item");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        initAndAddMapPoints(cursor);
    }

    private void initAndAddMapPoints(Cursor cursor) {
        // Does nothing when the map is not available or there are no rows, so earlier markers and
        // camera stay as they were.
        if ((mMap != null) && (cursor.moveToFirst())) {
            int size = cursor.getCount();
            mPoiList = new HashMap<>(size);
            ArrayList<LatLng> latLngList = null;
            LatLng posToZoom = null;
            // Without a requested position the camera is fitted to all markers
            if ((mPositionLat == 0) && (mPositionLon == 0)){
                latLngList = new ArrayList<>(size);
            }
            do {
                DataStore.PoiGadgetItem item = new DataStore.PoiGadgetItem().fromValues(cursor);
                Double lat = item.getLatitude();
                Double lon = item.getLongitude();
                LatLng latLng = new LatLng(lat, lon);
                mPoiList.put(latLng, item);
                MarkerOptions marker = new MarkerOptions()
                        .position(latLng)
                        .title(item.getName())
                        .snippet(item.getAddress())
                        .icon(BitmapDescriptorFactory.defaultMarker());
                mMap.addMarker(marker);
                // Only an exact coordinate match selects the point to zoom to, at zoom level 10.
                // For example, a requested position of 47.5, 19.0 zooms only to a row with exactly
                // those values.
                if ((mPositionLat == lat) && (mPositionLon == lon)) posToZoom = latLng;
                if (latLngList != null) latLngList.add(latLng);
            } while (cursor.moveToNext());
            mCameraUpdate = null;
            if (posToZoom != null){
                mCameraUpdate = CameraUpdateFactory.newLatLngZoom(posToZoom, 10);
            } else {
                mCameraUpdate = MapUtils.getCameraUpdateToFitAllMarkers(0, latLngList);
            }
            // The map may have loaded before the points came
            if (mMapLoaded) mMap.animateCamera(mCameraUpdate);
        }
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // The map may not be available yet; mMap then stays null, marker loading is skipped,
            // and a later call tries again.
            mMap = mMapView.getMap();
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (mPoiList != null) {
                            // Finds the point by the marker's position in mPoiList, which
                            // initAndAddMapPoints filled.
                            DataStore.PoiGadgetItem item = mPoiList.get(marker.getPosition());
                            GadgetParamBundle bundle = new GadgetParamBundle();
                            bundle.setCurrentItemId(item.getId());
                            bundle.setGadgetId(getGadgetId());
                            bundle.setParentId(getParentId());
                            GadgetActivityNoActionBar.start(getActivity(), PoiDetailFragment.class.getCanonicalName(), bundle.getBundle());
                        }
                    }
                });
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Sets the flag so that points arriving later animate the camera at once,
                        // and applies any update already computed.
                        mMapLoaded = true;
                        if (mCameraUpdate != null) mMap.animateCamera(mCameraUpdate);
                    }
                });
            }
        }
    }
}
