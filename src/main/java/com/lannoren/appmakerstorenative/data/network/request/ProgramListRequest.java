/*
 * Loads a list of programs for a widget. A flag given to the constructor decides, at load time,
 * whether the user's own programs or the general list is requested. Both calls take the API
 * version and key read from resources.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramListRequest extends RetrofitSpiceRequest<Program.ProgramsList, AppmakerstoreApi> {

    private long addedWidgetId;
    /**
     * When true, loadDataFromNetwork calls getUserPrograms instead of getPrograms; both return the
     * same ProgramsList type, so callers handle either result the same way.
     */
    private boolean userPrograms;
    private String apiVersion, appUid;

    public ProgramListRequest(Context context, long addedWidgetId, boolean userPrograms) {
        super(Program.ProgramsList.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
        this.userPrograms = userPrograms;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public Program.ProgramsList loadDataFromNetwork() throws Exception {
        // With no retry policy, a failure from either endpoint is reported after a single attempt.
        setRetryPolicy(null);
        if (userPrograms) {
            return getService().getUserPrograms(apiVersion, appUid, addedWidgetId);
        } else {
            return getService().getPrograms(apiVersion, appUid, addedWidgetId);
        }
    }
}
