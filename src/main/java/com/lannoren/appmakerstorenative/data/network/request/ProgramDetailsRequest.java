/*
 * Fetches one program's details from the Appmakerstore API as a RoboSpice request. The constructor
 * reads the API version and app key from string resources. loadDataFromNetwork then passes them,
 * with the widget id, program id and code, to getProgramDetails.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramDetailsRequest extends RetrofitSpiceRequest<Program, AppmakerstoreApi> {

    private String code;
    private long addedWidgetId;
    private long programId;
    private String apiVersion, appUid;

    public ProgramDetailsRequest(Context context, long addedWidgetId, long programId, String code) {
        super(Program.class, AppmakerstoreApi.class);
        // Resource strings are read once here, while the Context is at hand, so the background
        // load never needs the Context.
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
        this.code = code;
        this.programId = programId;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public Program loadDataFromNetwork() throws Exception {
        // A null retry policy makes RoboSpice run this call once; a failed call is not retried.
        setRetryPolicy(null);
        return getService().getProgramDetails(apiVersion, appUid, addedWidgetId, programId, code);
    }

}
