/*
 * Asks the server for the guest status list of one item of a gadget for this device. The device is
 * named by a device-based id made when the request is built.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EventsCheckStatusRequest extends RetrofitSpiceRequest<EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private long gadgetId;
    private long requestId;
    private String uuid;

    /**
     * The itemId parameter is stored as requestId and sent as the item's id in the status call.
     */
    public EventsCheckStatusRequest(Context context, long gadgetId, long itemId) {
        super(EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.gadgetId = gadgetId;
        this.requestId = itemId;
        // The device id is made here once, so every run of this request asks about the same
        // device.
        uuid = AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList loadDataFromNetwork() throws Exception {
        // The reply is a list type, so the server may return more than one status entry.
        return getService().eventsCheckGuestStatus(apiVersion, appUid, gadgetId, requestId, uuid);
    }

}
