/*
 * Moves a program to its next step. The code string is wrapped in a JSON body and posted with the
 * widget and program ids, and the server's updated Participation is returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.google.gson.JsonObject;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramNextStepRequest extends RetrofitSpiceRequest<Participation, AppmakerstoreApi> {

    /**
     * Sent in the request body, not as a path or query value like the two ids.
     */
    private String code;
    private long addedWidgetId;
    private long programId;
    private String apiVersion, appUid;

    public ProgramNextStepRequest(Context context, long addedWidgetId, long programId, String code) {
        super(Participation.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
        this.code = code;
        this.programId = programId;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public Participation loadDataFromNetwork() throws Exception {
        // Retries are disabled, so the server sees this step-changing call at most once per
        // execution.
        setRetryPolicy(null);
        JsonObject jsonObject = new JsonObject();
        // Gson writes a null code as a JSON null, so the body is always an object with a "code"
        // key, e.g. {"code":null}.
        jsonObject.addProperty("code", code);
        return getService().moveProgramToNextStep(apiVersion, appUid, addedWidgetId, programId, jsonObject);
    }

}
