/*
 * Fetches, for one event of a gadget, the attendance data for this device, using a device-based id
 * as the guest id.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EventsAllAttendsRequest extends RetrofitSpiceRequest<EventsAllAttendsResponse, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private long gadgetId;
    private long eventId;
    private String uuid;

    /**
     * The device id is made once, when the request is built, and sent with every run of this
     * request.
     */
    public EventsAllAttendsRequest(Context context, long gadgetId, long eventId) {
        super(EventsAllAttendsResponse.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.gadgetId = gadgetId;
        this.eventId = eventId;
        uuid = AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public EventsAllAttendsResponse loadDataFromNetwork() throws Exception {
        // All four values go to a single service call, and its reply is returned unchanged.
        return getService().eventsAllAttends(apiVersion, appUid, gadgetId, eventId, uuid);
    }

}
