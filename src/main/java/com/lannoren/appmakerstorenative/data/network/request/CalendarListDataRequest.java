/*
 * Fetches the calendar entries of one added widget between two bounds and returns them as a list.
 * The API version and app key come from string resources at construction, and the start and end
 * strings are sent as given.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CalendarListDataRequest extends RetrofitSpiceRequest<CalendarDataModel.CalendarDataList, AppmakerstoreApi> {
    private String apiVersion;
    private String appUid;
    private long addedWidgetId;
    private Context context;
    private String startAt;
    private String endAt;

    /**
     * The start and end strings are stored unchanged, so the caller must format them the way the
     * server expects.
     */
    public CalendarListDataRequest(Context context, long addedWidgetId, String startAt, String endAt) {
        super(CalendarDataModel.CalendarDataList.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.context = context;
        this.addedWidgetId = addedWidgetId;
        this.startAt = startAt;
        this.endAt = endAt;
    }

    @Override
    public CalendarDataModel.CalendarDataList loadDataFromNetwork() throws Exception {
        // A single service call returns the list; nothing is cached or written locally.
        CalendarDataModel.CalendarDataList calendarDataList = getService().calendarListData(apiVersion, appUid, addedWidgetId, startAt, endAt);
        return calendarDataList;
    }

}
