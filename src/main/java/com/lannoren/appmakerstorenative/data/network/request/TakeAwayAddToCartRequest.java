/*
 * Adds an entry to the take-away cart. The caller's entity gets the stored session token and is
 * posted for the widget, and the server's cart response is returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayAddToCartRequest extends RetrofitSpiceRequest<TakeAwayAddToCartResponse, AppmakerstoreApi> {

    /**
     * The canonical class name, which is the same for every instance whatever the widget or
     * entity.
     */
    public static final String CACHE_KEY = TakeAwayAddToCartRequest.class.getCanonicalName();
    private String apiVersion, appUid;

    private final long widgetId;
    /**
     * Held by reference; the constructor writes into this same object.
     */
    private final TakeAwayAddToCartEntity request;

    public TakeAwayAddToCartRequest(Context context, long widgetId, TakeAwayAddToCartEntity request) {
        super(TakeAwayAddToCartResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.request = request;
        // This changes the caller's entity when the request is built. The token sent is the one
        // stored at that moment, not when the request runs, and a caller that reuses the entity
        // sees the field already set.
        request.apiSessionToken = DataStore.LoginUser.getSessionToken(context);
    }

    @Override
    public TakeAwayAddToCartResponse loadDataFromNetwork() throws Exception {
        // No retry policy is set here, so RoboSpice's default applies to this call.
        return getService().takeAwayAddToCart(
                apiVersion,
                appUid,
                widgetId,
                request
        );
    }
}
