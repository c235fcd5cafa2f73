/*
 * Retrofit interface for a proxy endpoint: each method issues an asynchronous GET to /sproxy/ with
 * the target address in the url query parameter and hands the parsed news or podcasts response to
 * the callback.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.gadgets.news.NewsItemRequest;
import com.lannoren.appmakerstorenative.gadgets.podcasts.PodcastsItemRequest;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ProxyApi {

    public static final String HTTP_LANNOREN_COM_SPROXY_URL = "http://appbuilder.example";
    public static final String SPROXY = "/sproxy/";

    @GET(SPROXY)
    public void getNewsRequest(@Query("url") String url, Callback<NewsItemRequest> callback);
    @GET(SPROXY)
    public void getPodcastsRequest(@Query("url") String url, Callback<PodcastsItemRequest> callback);

}
