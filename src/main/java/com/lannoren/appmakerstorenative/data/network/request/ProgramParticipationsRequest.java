/*
 * Fetches the participations list for a widget as a ParticipationsList; the widget id is the only
 * value that varies between requests.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramParticipationsRequest extends RetrofitSpiceRequest<Participation.ParticipationsList, AppmakerstoreApi> {

    private long addedWidgetId;
    private String apiVersion, appUid;

    public ProgramParticipationsRequest(Context context, long addedWidgetId) {
        // The result class given to super must match the generic result type, because RoboSpice
        // uses it to type the result it delivers.
        super(Participation.ParticipationsList.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public Participation.ParticipationsList loadDataFromNetwork() throws Exception {
        // The list is requested once; with the retry policy cleared, errors are not retried.
        setRetryPolicy(null);
        return getService().getProgramParticipations(apiVersion, appUid, addedWidgetId);
    }
}
