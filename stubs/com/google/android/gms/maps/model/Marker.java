// Stand-in for Google Maps' Marker: a marker the map keeps, as its MarkerOptions gave it.
package com.google.android.gms.maps.model;

/**
 * Values are fixed at construction, whereas a Google Maps Marker can be changed later through its
 * setters.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    @Override
    public String toString() {
        return "Marker{" + mTitle + " " + mPosition + "}";
    }
}
