// Stand-in for Google Maps' BitmapDescriptor: the stand-in map draws markers as coloured pins of a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public int getColor() {
        return android.graphics.Color.HSVToColor(new float[]{hue, 1f, 1f});
    }
}
