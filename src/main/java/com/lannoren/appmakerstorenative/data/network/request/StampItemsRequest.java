/*
 * Loads a gadget's stamp data, either by login token or by session id. It then replaces the
 * locally stored stamp history for that gadget with the issuances from the response and returns
 * the Stamp. The Context is kept because the content resolver is used in loadDataFromNetwork after
 * the network call. The order is: fetch, build every row, delete the old rows, then bulk insert.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.stamp.Stamp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class StampItemsRequest extends RetrofitSpiceRequest<Stamp, AppmakerstoreApi> {

    /**
     * Non-null only when a token was given; loadDataFromNetwork uses it just to choose the token
     * endpoint over the session-id endpoint.
     */
    private String authorization = null;

    private String token;
    private String sessionId;
    private String apiVersion;
    private String appUid;
    private Context context;

    private long addedWidgetId;

    public StampItemsRequest(Context context, String token, String sessionId, long addedWidgetId) {
        super(Stamp.class, AppmakerstoreApi.class);
        this.context = context;
        // Only one of token and sessionId is stored. A non-null token wins, and the session id
        // passed with it is then ignored.
        if(token != null) {
            this.token = token;
            authorization = "Token token=" + token;
        } else {
            this.sessionId = sessionId;
        }
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public Stamp loadDataFromNetwork() throws Exception {
        Stamp stamp;
        // The branch follows the constructor's choice, e.g. a request built with token null and
        // sessionId "s" calls getStampItemsBySessionId with "s".
        if(authorization != null) {
            stamp = getService().getStampItemsByToken(apiVersion, appUid, addedWidgetId);
        } else {
            stamp = getService().getStampItemsBySessionId(apiVersion, appUid, addedWidgetId, sessionId);
        }

        // Only the first item's issuances are stored. get(0) throws on a response with no items,
        // and in that case nothing is deleted or inserted.
        List<Stamp.Item.Issuance> issuances = stamp.getItems().get(0).getIssuances();
        // Rows are built before the delete, so an exception while converting an issuance leaves
        // the old history untouched.
        ContentValues values[] = new ContentValues[issuances.size()];
        for (int i = 0; i < issuances.size(); i++) {
            values[i] = issuances.get(i).toValues(token, addedWidgetId);
        }
        //delete stored stamp history of this gadget
        ContentResolver r = context.getContentResolver();
        // All rows for this gadget id are removed first, so the table ends up holding only this
        // response's issuances; rows of other gadgets stay as they are.
        r.delete(AppProvider.contentUriNoNotify("stamp_history_items"), "gadget_id = ?", new String[]{String.valueOf(addedWidgetId)});
        //add new stamp history
        context.getContentResolver().bulkInsert(AppProvider.contentUri("stamp_history_items"), values);

        return stamp;
    }
}
