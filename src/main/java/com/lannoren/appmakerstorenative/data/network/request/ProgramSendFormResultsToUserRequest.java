/*
 * Asks the server to send a step's form results. The JSON body carries an optional email address,
 * and the call yields no data (Void).
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.google.gson.JsonObject;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramSendFormResultsToUserRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    private long addedWidgetId;
    /**
     * May be null or empty; in both cases no email field is sent.
     */
    private String email;
    private long participationId, stepId;
    private String apiVersion, appUid;

    public ProgramSendFormResultsToUserRequest(Context context, long addedWidgetId, long participationId, long stepId, String email) {
        super(Void.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
        this.stepId = stepId;
        this.participationId = participationId;
        this.email = email;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public Void loadDataFromNetwork() throws Exception {
        // A null retry policy keeps the send from being repeated after a failure.
        setRetryPolicy(null);

        JsonObject jsonObject = new JsonObject();
        // TextUtils.isEmpty is true for both null and "", so in those cases the body stays the
        // empty object {}. For example, email "" sends {}, and email "a@b" sends {"email":"a@b"}.
        if(!TextUtils.isEmpty(email)) {
            jsonObject.addProperty("email", email);
        }
        return getService().sendProgramFormResultsToUser(apiVersion, appUid, addedWidgetId, participationId, stepId, jsonObject);
    }

}
