/*
 * Tells the server that this device declines one attendance of a gadget's event, naming the device
 * by a device-based id. The call is made once, without retries.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EventsRefusedAttendRequest extends RetrofitSpiceRequest<EventsRefuseAttendResponse, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private long gadgetId;
    private long attendId;
    private String uuid;

    public EventsRefusedAttendRequest(Context context, long gadgetId, long attendId) {
        super(EventsRefuseAttendResponse.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.gadgetId = gadgetId;
        this.attendId = attendId;
        // The device id is fixed when the request is built, so the refusal is sent for the same
        // device on every run.
        uuid = AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public EventsRefuseAttendResponse loadDataFromNetwork() throws Exception {
        // A null retry policy stops RoboSpice from sending the refusal again after a failure, so
        // the server sees it only once.
        setRetryPolicy(null);

        return getService().eventsRefusedAttend(apiVersion, appUid, gadgetId, attendId, uuid);
    }
}
