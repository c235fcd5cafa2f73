/*
 * Moves a Google Map's camera to show every given location with padding. The bounds builder turns
 * the list into a camera update, and the zoom method animates the camera only when an update was
 * made.
 */
package com.lannoren.appmakerstorenative.utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class MapUtils {

    public static void zoomToFitAllMarkers(GoogleMap map, int padding, List<LatLng> locations){

        try{
            CameraUpdate cu = getCameraUpdateToFitAllMarkers(padding, locations);
            // A null update means there was nothing to fit, so the camera stays where it is.
            if(cu != null)
                map.animateCamera(cu);
        }catch(IllegalStateException e){

            e.printStackTrace();
        }
    }

    public static CameraUpdate getCameraUpdateToFitAllMarkers(int padding, List<LatLng> locations){

        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng coords : locations) {
            b.include(coords);
        }
        LatLngBounds bounds;
        CameraUpdate cu = null;
        try
        {
            // build throws IllegalStateException for an empty list, so passing no locations yields
            // null.
            bounds = b.build();
            cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        } catch(IllegalStateException e){
            e.printStackTrace();
        }

        return  cu;
    }
}
