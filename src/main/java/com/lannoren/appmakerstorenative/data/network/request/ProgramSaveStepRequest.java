/*
 * Saves the answers of one form step. A JSON body built by the caller is posted for the given
 * participation and step, and the server's FormResult is returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.FormResult;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.google.gson.JsonObject;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramSaveStepRequest extends RetrofitSpiceRequest<FormResult, AppmakerstoreApi> {

    private long addedWidgetId;
    /**
     * Only the reference is stored, so the object the caller passed, in whatever state it is in
     * when the request runs, is what gets sent.
     */
    private JsonObject body;
    private long participationId, stepId;
    private String apiVersion, appUid;

    public ProgramSaveStepRequest(Context context, long addedWidgetId, long participationId, long stepId, JsonObject body) {
        super(FormResult.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
        this.stepId = stepId;
        this.participationId = participationId;
        this.body = body;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public FormResult loadDataFromNetwork() throws Exception {
        // Retries are off, so a step save is submitted at most once per run.
        setRetryPolicy(null);
        return getService().saveProgramStep(apiVersion, appUid, addedWidgetId, participationId, stepId, body);
    }
}
