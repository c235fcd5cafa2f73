/*
 * RoboSpice request that loads one day's bookings for one added gadget through getBooking and
 * returns the parsed BookingDayJson. The api version and key are read from string resources when
 * the request is built.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.booking.BookingDayJson;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class BookingGetRequest extends RetrofitSpiceRequest<BookingDayJson, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;

    private Context context;

    private long addedGadgetId;
    /**
     * Year, month and day go to the API exactly as given, so callers must use the numbering the
     * endpoint expects.
     */
    private int year;
    private int month;
    private int day;

    public BookingGetRequest(Context context, long addedGadgetId, int year, int month, int day) {
        super(BookingDayJson.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);

        this.context = context;

        this.addedGadgetId = addedGadgetId;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public BookingDayJson loadDataFromNetwork() throws Exception {
        return getService().getBooking(apiVersion, appUid, addedGadgetId, year, month, day);
    }
}
