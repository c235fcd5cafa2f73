/*
 * Sends a calendar entry to the server, either as a new entry or as an edit of an existing one,
 * and returns the entry from the server's reply. The API version and app key are read from string
 * resources when the request is built, so the request must be built with a valid Context. The edit
 * flag chosen then decides, when RoboSpice runs the request, which of the two service calls is
 * made.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CalendarCreateOrEditDataRequest extends RetrofitSpiceRequest<CalendarDataModel.CalendarData, AppmakerstoreApi> {
    private String apiVersion;
    private String appUid;
    private long addedWidgetId;
    private Context context;
    private CalendarDataModel.CalendarData calendarData;
    private boolean isEditMode;

    public CalendarCreateOrEditDataRequest(Context context, long addedWidgetId, CalendarDataModel.CalendarData calendarData, boolean isEditMode) {
        super(CalendarDataModel.CalendarData.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.context = context;
        this.addedWidgetId = addedWidgetId;
        this.calendarData = calendarData;
        this.isEditMode = isEditMode;
    }

    @Override
    public CalendarDataModel.CalendarData loadDataFromNetwork() throws Exception {
        // A null retry policy means RoboSpice makes the call once and reports failure instead of
        // sending it again, so a slow create is not posted twice.
        setRetryPolicy(null);

        // The entry is wrapped in a CalendarDataModel because the service calls take the model,
        // not the bare entry, as the request body.
        CalendarDataModel calendarDataModel = new CalendarDataModel(calendarData);
        CalendarDataModel.CalendarData calendarDataResponse;
        if(isEditMode){
            // In edit mode the entry's own id, turned into a string, names the entry to change;
            // for example id 42 is sent as "42".
            calendarDataResponse = getService().calendarEditData(apiVersion, appUid, addedWidgetId, calendarDataModel, String.valueOf(calendarData.id));
        } else{
            calendarDataResponse = getService().calendarCreateData(apiVersion, appUid, addedWidgetId, calendarDataModel);
        }

        return calendarDataResponse;
    }

}
