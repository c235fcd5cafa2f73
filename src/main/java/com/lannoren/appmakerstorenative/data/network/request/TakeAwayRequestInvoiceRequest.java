/*
 * Asks the server to issue an invoice for the take-away order of one widget, identified by API
 * version, app key, widget id and the stored session token. Nothing is returned, and a failed call
 * surfaces as the exception thrown from loadDataFromNetwork.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayRequestInvoiceRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {
    public static final String CACHE_KEY = TakeAwayRequestInvoiceRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private String apiSessionToken;
    private final long widgetId;

    public TakeAwayRequestInvoiceRequest(Context context, long widgetId, String authToken) {
        super(Void.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        // The token comes from the stored login user when the request is built, not when it runs.
        this.apiSessionToken = DataStore.LoginUser.getSessionToken(context);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().takeAwayRequestInvoice(apiVersion, appUid, widgetId, apiSessionToken);
        return null;
    }
}
