/*
 * Adds one email address to the list of one gadget on the server and returns the server's reply.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CreateEmailListItemRequest extends RetrofitSpiceRequest<CreateEmailListItemRequest, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private long gadgetId;
    private String email;

    /**
     * The API version and app key are read from string resources here; the Context itself is not
     * kept.
     */
    public CreateEmailListItemRequest(Context context, long gadgetId, String email) {
        super(CreateEmailListItemRequest.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.gadgetId = gadgetId;
        this.email = email;
    }

    @Override
    public CreateEmailListItemRequest loadDataFromNetwork() throws Exception {
        // The gadget id and the email are sent exactly as given.
        return getService().createEmailListItem(apiVersion, appUid, gadgetId, email);
    }

}
