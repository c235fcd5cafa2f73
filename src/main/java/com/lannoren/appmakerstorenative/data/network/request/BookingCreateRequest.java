/*
 * RoboSpice request that sends a booking form body for one added gadget through createBooking,
 * using the api version and key read from string resources at construction. The result type is
 * Void, so listeners learn only whether the call succeeded.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.booking.BookingFormEditorFragment;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class BookingCreateRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;

    private Context context;

    /**
     * Id of the gadget the booking is for; passed unchanged to the API.
     */
    private long addedGadgetId;
    private BookingFormEditorFragment.BookingCreateJson body;

    public BookingCreateRequest(Context context, long addedGadgetId, BookingFormEditorFragment.BookingCreateJson body) {
        super(Void.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);

        this.context = context;

        this.addedGadgetId = addedGadgetId;
        this.body = body;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        return getService().createBooking(apiVersion, appUid, addedGadgetId, body);
    }
}
