/*
 * Fetches the current contents of one widget's take-away cart and hands the parsed
 * TakeAwayCartItemsResponse back to the caller through RoboSpice. The API version, app key and
 * session token are captured in the constructor, so the request keeps no Context and needs none
 * when it runs.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayShowCartItemsRequest extends RetrofitSpiceRequest<TakeAwayCartItemsResponse, AppmakerstoreApi> {
    /**
     * Callers can use this key to cache or deduplicate the request. Because it is the class name,
     * it is the same for every widget.
     */
    public static final String CACHE_KEY = TakeAwayShowCartItemsRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private String apiSessionToken;
    private final long widgetId;

    public TakeAwayShowCartItemsRequest(Context context, long widgetId) {
        super(TakeAwayCartItemsResponse.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.apiSessionToken = DataStore.LoginUser.getSessionToken(context);
    }

    @Override
    public TakeAwayCartItemsResponse loadDataFromNetwork() throws Exception {
        return getService().takeAwayShowCartItems(apiVersion, appUid, widgetId, apiSessionToken);
    }
}
