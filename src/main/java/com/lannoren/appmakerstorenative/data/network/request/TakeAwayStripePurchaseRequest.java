/*
 * Sends a payment token obtained from Stripe to the server to pay for one widget's take-away
 * order. The purchase counts as done when the call finishes without throwing. Unlike the other
 * take-away requests shown, it has no CACHE_KEY constant.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayStripePurchaseRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private String apiSessionToken;
    private String stripeToken;
    private final long widgetId;

    public TakeAwayStripePurchaseRequest(Context context, long widgetId, String stripeToken, String sessionId) {
        super(Void.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.stripeToken = stripeToken;
        // An explicit sessionId takes priority. Only a null one falls back to the stored login
        // token, so an empty string is sent as given.
        this.apiSessionToken = sessionId == null ? DataStore.LoginUser.getSessionToken(context) : sessionId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().takeAwayStripePurchase(apiVersion, appUid, widgetId, stripeToken, apiSessionToken);
        return null;
    }
}
