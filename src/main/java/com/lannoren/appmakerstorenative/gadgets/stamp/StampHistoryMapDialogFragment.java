/*
 * Shows a platform dialog with one map marker, placed at coordinates passed in as strings. The
 * MapView is created in onCreate, and every later lifecycle callback forwards to it, because a
 * MapView only works when its host relays these calls. onCreateView wraps the map in a frame at
 * least half the screen high. It then parses the coordinates, adds the marker and animates the
 * camera to it, but only if the map object is available.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map with one marker where a stamp was collected. A platform dialog: StampHistoryAdapter shows it
 * through the Activity's platform FragmentManager.
 */
public class StampHistoryMapDialogFragment extends DialogFragment {

    /**
     * Both argument values stay strings until onCreateView parses them with Double.parseDouble.
     */
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";
    /**
     * Zoom level passed to newLatLngZoom together with the marker position.
     */
    private static final float ZOOM = 15;

    /**
     * Made in onCreate rather than onCreateView, so it already exists for onCreateView and for
     * each forwarded lifecycle call after it.
     */
    private MapView mMapView;

    /**
     * Stores the raw strings in the arguments Bundle so they survive re-creation of the fragment.
     * Text that is not a number only fails later, when the view is built.
     */
    public static StampHistoryMapDialogFragment newInstance(String latitude, String longitude) {
        Bundle args = new Bundle(2);
        args.putString(ARG_LATITUDE, latitude);
        args.putString(ARG_LONGITUDE, longitude);
        StampHistoryMapDialogFragment fragment = new StampHistoryMapDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog's content is set, so this comes
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Initialises the Maps library before CameraUpdateFactory is used below.
        MapsInitializer.initialize(getActivity());
        FrameLayout rootView = new FrameLayout(getActivity());
        // Half of the screen height in pixels: a 1920 px tall display gives a minimum of 960 px.
        rootView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 2);
        rootView.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // getMap may return null, for example when Google Play services are unavailable; the
        // dialog then shows an empty map without a marker.
        GoogleMap map = mMapView.getMap();
        if (map != null) {
            LatLng latLng = new LatLng(Double.parseDouble(getArguments().getString(ARG_LATITUDE)),
                    Double.parseDouble(getArguments().getString(ARG_LONGITUDE)));
            map.addMarker(new MarkerOptions().position(latLng));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
