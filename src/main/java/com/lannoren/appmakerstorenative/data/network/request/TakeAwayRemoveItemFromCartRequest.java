/*
 * Builds a background request that removes one item from a take-away cart. It sends the API
 * version, app key, widget id, a plural item-type path segment, the item id and the stored session
 * token through the AppmakerstoreApi service. No body comes back, so success means the call
 * finished without an exception.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayRemoveItemFromCartRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {
    public static final String CACHE_KEY = TakeAwayRemoveItemFromCartRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private String apiSessionToken;
    private final long widgetId;
    private String itemType;
    private final long itemId;

    public TakeAwayRemoveItemFromCartRequest(Context context, long widgetId, String itemType, long itemId) {
        super(Void.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.itemType = itemType;
        this.itemId = itemId;
        // The session token is read once, here, so a login change after construction does not
        // reach this request.
        this.apiSessionToken = DataStore.LoginUser.getSessionToken(context);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The item type is converted only when the request runs, and the plural form is what the
        // service receives.
        getService().takeAwayRemoveItemFromCart(apiVersion, appUid, widgetId, convertIteTypeToParam(itemType), itemId, apiSessionToken);
        return null;
    }

    /**
     * Maps a singular item type to its plural form; any other value, such as "extra", keeps the
     * "products" default. A null itemType throws NullPointerException from the switch.
     */
    private static String convertIteTypeToParam(String itemType) {
        String param = "products";
        switch (itemType) {
            case "product":
                param = "products";
                break;
            case "size":
                param = "sizes";
                break;
            case "subproduct":
                param = "subproducts";
                break;
        }
        return param;
    }
}
