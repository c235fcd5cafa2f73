/*
 * Confirms a take-away order paid through PayPal by sending the payment value and a session token
 * for the widget; no data is returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayProcessPaypalCartRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    public static final String CACHE_KEY = TakeAwayProcessPaypalCartRequest.class.getCanonicalName();

    private String apiVersion, appUid;
    private final long widgetId;
    /**
     * Sent unchanged as the payment argument of takeAwayConfirmPaypalOrder.
     */
    private String paypalPayment;
    private String apiSessionToken;

    public TakeAwayProcessPaypalCartRequest(Context context, long widgetId, String payment, String sessionId) {
        super(Void.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.paypalPayment = payment;
        // An explicit sessionId takes precedence, and the stored login session token is used only
        // when sessionId is null; e.g. passing null sends DataStore's token.
        apiSessionToken = sessionId == null ? DataStore.LoginUser.getSessionToken(context) : sessionId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The call's result is ignored; only an exception from it tells the caller that the
        // confirmation failed.
        getService().takeAwayConfirmPaypalOrder(
                apiVersion,
                appUid,
                widgetId,
                paypalPayment,
                apiSessionToken
        );
        return null;
    }
}
