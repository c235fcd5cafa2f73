/*
 * Posts changed cart contents for one widget and returns the cart as the server reports it
 * afterwards. The session token travels inside the entity body rather than as a separate argument,
 * which is why the constructor writes it into the entity.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayUpdateCartItemsRequest extends RetrofitSpiceRequest<TakeAwayCartItemsResponse, AppmakerstoreApi> {
    public static final String CACHE_KEY = TakeAwayUpdateCartItemsRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private final long widgetId;
    private TakeAwayUpdateCartEntity entity;

    public TakeAwayUpdateCartItemsRequest(Context context, long widgetId, TakeAwayUpdateCartEntity entity) {
        super(TakeAwayCartItemsResponse.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.entity = entity;
        // This changes the caller's entity, and a null entity throws NullPointerException here. If
        // the same object is reused later, it still carries this token.
        entity.apiSessionToken = DataStore.LoginUser.getSessionToken(context);
    }

    @Override
    public TakeAwayCartItemsResponse loadDataFromNetwork() throws Exception {

        return getService().takeAwayUpdateCartItems(apiVersion, appUid, widgetId, entity);
    }
}
