/*
 * Asks the server to add a stamp, or to clear the stamps, for one item of an added widget, then
 * replaces the widget's local stamp history with the issuances in the reply. One constructor sends
 * a location and the other sends a code; both share setValues and store a small JSON body. When
 * RoboSpice runs the request, loadDataFromNetwork sends that body, turns each issuance into
 * content values, deletes the old history rows for the widget and inserts the new ones.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentValues;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.stamp.Stamp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import org.json.JSONObject;

import java.util.List;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class CreateAndClearStampByTokenRequest extends RetrofitSpiceRequest<Stamp.StampCreate, AppmakerstoreApi> {
    private String apiVersion;
    private String appUid;
    private String authorization = null;
    private String token = null;
    private String sessionId = null;
    private long addedWidgetId;
    private Context context;
    private long id;
    private String json;
    private boolean clear;

    /**
     * Builds the location form of the body; with latitude "35.6" and longitude "139.7" it gives
     * {"stamp_issuance":{"latitude":"35.6","longitude":"139.7"}}.
     */
    public CreateAndClearStampByTokenRequest(Context context, String token, String sessionId, long addedWidgetId, long id,
                                             String latitude, String longitude, boolean clear) {
        super(Stamp.StampCreate.class, AppmakerstoreApi.class);
        setValues(context, token, sessionId, addedWidgetId, id, clear);
        // JSONObject.quote adds the quotes and escapes the text, and String.valueOf turns a null
        // value into the text "null" first, so quote never receives null.
        json = "{\"stamp_issuance\":{\"latitude\":" + JSONObject.quote(String.valueOf(latitude))
                + ",\"longitude\":" + JSONObject.quote(String.valueOf(longitude)) + "}}";
    }

    /**
     * Builds the code form of the body; code "A1" gives {"stamp_issuance":{"code":"A1"}}.
     */
    public CreateAndClearStampByTokenRequest(Context context, String token, String sessionId, long addedWidgetId, long id, String code, boolean clear) {
        super(Stamp.StampCreate.class, AppmakerstoreApi.class);
        setValues(context, token, sessionId, addedWidgetId, id, clear);
        json = "{\"stamp_issuance\":{\"code\":" + JSONObject.quote(String.valueOf(code)) + "}}";
    }

    /**
     * Either the token or the session id is kept, never both: a non-null token leaves sessionId
     * null, and a null token keeps the session id given.
     */
    private void setValues(Context context, String token, String sessionId, long addedWidgetId, long id, boolean clear) {
        if (token != null) {
            this.authorization = "Token token=" + token;
            this.token = token;
        } else {
            this.sessionId = sessionId;
        }
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.context = context;
        this.addedWidgetId = addedWidgetId;
        this.id = id;
        this.clear = clear;
    }

    @Override
    public Stamp.StampCreate loadDataFromNetwork() throws Exception {

        // A null retry policy means the call is made only once, so a slow response cannot make the
        // server add or clear the stamp twice.
        setRetryPolicy(null);

        // The prepared JSON is encoded as UTF-8 bytes and sent as a raw body with a JSON content
        // type.
        TypedInput typedInputJson = new TypedByteArray("application/json", (json.getBytes("UTF-8")));

// connect to the server
        Stamp.StampCreate stamp;
        if (clear) {
            stamp = getService().clearStamp(apiVersion, appUid, addedWidgetId, id, sessionId, typedInputJson);
        } else {
            stamp = getService().createStamp(apiVersion, appUid, addedWidgetId, id, sessionId, typedInputJson);
        }
        // The reply holds the whole current issuance list for the item, not just the change, which
        // is why it can replace the local history.
        List<Stamp.Item.Issuance> items = stamp.getStampData().getIssuances();

        ContentValues[] valuesArray = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // Each issuance row is tagged with the token and the widget id so the stored history
            // can be found again for that widget.
            valuesArray[i] = items.get(i).toValues(token,addedWidgetId);
        }
        // Old rows for this widget are deleted through the no-notify URI, so observers are not
        // told about the empty state between the delete and the insert.
        context.getContentResolver().delete(AppProvider.contentUriNoNotify("stamp_history_items"), "gadget_id = ?", new String[]{String.valueOf(addedWidgetId)});
        // The insert uses the notifying URI, so observers see one change with the new history; an
        // empty issuance list still leaves the widget's history cleared.
        context.getContentResolver().bulkInsert(AppProvider.contentUri("stamp_history_items"), valuesArray);

        return stamp;
    }
}
