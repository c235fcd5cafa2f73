/*
 * Posts a RequestAccessModel to the requestAccess endpoint and returns the response parsed as an
 * ErrorResponse.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RequestAccessToAppRequest extends RetrofitSpiceRequest<ErrorResponse, AppmakerstoreApi> {

    /**
     * Sent as given; this request adds only the API version and key beside it.
     */
    private RequestAccessModel requestAccessModel;
    private String apiVersion, appUid;

    public RequestAccessToAppRequest(Context context, RequestAccessModel requestAccessModel) {
        // ErrorResponse is the type the success result is parsed into, not only an error path.
        super(ErrorResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.requestAccessModel = requestAccessModel;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public ErrorResponse loadDataFromNetwork() throws Exception {
        // Retries are disabled, so the access request is posted once.
        setRetryPolicy(null);
        return getService().requestAccess(apiVersion, appUid, requestAccessModel);
    }

}
