/*
 * Retrofit GET whose answer arrives on the Callback; latLng goes out as the latlng parameter in
 * the form "latitude,longitude", e.g. "0.5,1.25".
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.entity.GoogleMapApiResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Reverse geocoding in the Google Geocoding API's form.
 */
public interface GoogleMapApi {

    @GET("/maps/api/geocode/json")
    void getNameByCoordinates(@Query("latlng") String latLng, @Query("language") String language,
                              Callback<GoogleMapApiResponse> callback);
}
