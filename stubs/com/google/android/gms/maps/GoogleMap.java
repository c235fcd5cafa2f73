// Stand-in for Google Maps' GoogleMap: keeps the markers and the camera it is given; its MapView shows them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMapLoadedCallback mLoadedCallback;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private boolean mMyLocationEnabled;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.addPin(marker);
        return marker;
    }

    /** Stand-in only: the markers added so far. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public void animateCamera(CameraUpdate update) {
        if (update == null) return;
        // The camera jumps at once here, with no animation, while the library's GoogleMap animates
        // it over time.
        mCamera = update.apply(mView.getWidth(), mView.getHeight(), mView.worldSize());
        mView.requestLayout();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub only keeps the flag and draws no location dot, unlike the library, which shows
        // one.
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (callback != null && mView.isLoaded()) mView.post(new Runnable() {
            @Override
            public void run() {
                onLoaded();
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    void onLoaded() {
        if (mLoadedCallback != null) mLoadedCallback.onMapLoaded();
    }

    void onInfoWindowClick(Marker marker) {
        if (mInfoWindowClickListener != null) mInfoWindowClickListener.onInfoWindowClick(marker);
    }

    void moveCamera(CameraPosition position) {
        mCamera = position;
    }

    void clear() {
        mMarkers.clear();
    }
}
