/*
 * Fetches a single participation record for a widget by its participation id and returns the
 * server's Participation.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramParticipationRequest extends RetrofitSpiceRequest<Participation, AppmakerstoreApi> {

    private long addedWidgetId;
    /**
     * A boxed Long, so a caller may pass null; it is forwarded unchanged to
     * getProgramParticipation, with no check here.
     */
    private Long participationId;
    private String apiVersion, appUid;

    public ProgramParticipationRequest(Context context, long addedWidgetId, Long participationId) {
        super(Participation.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
        this.participationId = participationId;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public Participation loadDataFromNetwork() throws Exception {
        // Disabling retries means a failed lookup is reported after the first attempt.
        setRetryPolicy(null);
        return getService().getProgramParticipation(apiVersion, appUid, addedWidgetId, participationId);
    }
}
