/*
 * Deletes one calendar entry of an added widget on the server. Nothing comes back, so the
 * request's result type is Void.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CalendarRemoveDataRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {
    private String apiVersion;
    private String appUid;
    private long addedWidgetId;
    private Context context;
    private long calendarDataId;

    /**
     * The API version and app key are read here from string resources, so every later run of this
     * request reuses them.
     */
    public CalendarRemoveDataRequest(Context context, long addedWidgetId, long calendarDataId) {
        super(Void.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.context = context;
        this.addedWidgetId = addedWidgetId;
        this.calendarDataId = calendarDataId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The entry id is sent as a string, for example 7 becomes "7", and the Void result is
        // passed back unchanged.
        Void result = getService().calendarRemoveData(apiVersion, appUid, addedWidgetId, String.valueOf(calendarDataId));
        return result;
    }

}
