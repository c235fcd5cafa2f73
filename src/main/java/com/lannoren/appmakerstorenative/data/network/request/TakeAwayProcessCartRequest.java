/*
 * Submits the take-away cart as an order, with a payment value, the stored session token and
 * optional delivery-address fields, and returns nothing. The address values and the session token
 * are all read in the constructor, so later changes to the Bundle or to the stored login do not
 * affect a request that is already built.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.os.Bundle;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayProcessCartRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    public static final String CACHE_KEY = TakeAwayProcessCartRequest.class.getCanonicalName();

    private String apiVersion, appUid;
    private final long widgetId;
    private String payment;
    private String authToken;
    /**
     * This and the four fields below are null unless the address Bundle supplies them.
     */
    private String mAddressStreet;
    private String mAddressCity;
    private String mAddressCountry;
    private String mAddressLatitude;
    private String mAddressLongitude;
    private String apiSessionToken;

    public TakeAwayProcessCartRequest(Context context, long widgetId, String payment, String authToken, Bundle addressData) {
        super(Void.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.payment = payment;
        this.authToken = authToken;
        // With a null Bundle all five address fields stay null. With a Bundle, each missing key
        // gives null through getString's default; e.g. a Bundle with only address_city sends the
        // city and four nulls.
        if(addressData != null) {
            mAddressStreet = addressData.getString("address_street", null);
            mAddressCity = addressData.getString("address_city", null);
            mAddressCountry = addressData.getString("address_country", null);
            mAddressLatitude = addressData.getString("address_lat", null);
            mAddressLongitude  = addressData.getString("address_long", null);
        }
        // Read from DataStore now, at construction, not when the request runs.
        apiSessionToken = DataStore.LoginUser.getSessionToken(context);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The service's return value is not used, and the method returns null to fit the Void
        // result type; failures reach the caller only as exceptions.
        getService().takeAwayProcessOrder(
                apiVersion,
                appUid,
                widgetId,
                payment,
                apiSessionToken,
                mAddressStreet,
                mAddressCity,
                mAddressCountry,
                mAddressLatitude,
                mAddressLongitude
        );
        return null;
    }
}
