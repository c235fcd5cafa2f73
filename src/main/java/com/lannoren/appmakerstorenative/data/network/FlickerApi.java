/*
 * Retrofit interface for Flickr: each method issues a GET and returns its answer on the Callback.
 * One fetches by photoset id with an API key, the other reads the public photo feed.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrResponsePhotoset;
import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrResponseRss;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FlickerApi {

    @GET("/services/rest/?method=flickr.photosets.getPhotos&format=json&nojsoncallback=1")
    void getFlickerItemsByPhotoset(@Query("api_key") String apiKey, @Query("photoset_id") String photosetId,
                                   Callback<FlickrResponsePhotoset> callback);

    @GET("/services/feeds/photos_public.gne")
    void getFlickerItemsByRSS(@Query("id") String id, @Query("lang") String lang, @Query("format") String format,
                              Callback<FlickrResponseRss> callback);
}
