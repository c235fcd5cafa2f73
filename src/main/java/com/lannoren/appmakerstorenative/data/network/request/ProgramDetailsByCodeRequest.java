/*
 * Looks up a program of one added widget by a code and returns the program the server sends back.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgramDetailsByCodeRequest extends RetrofitSpiceRequest<Program, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private long addedWidgetId;
    private String code;

    /**
     * The API version and app key are read from string resources when the request is built.
     */
    public ProgramDetailsByCodeRequest(Context context, long addedWidgetId, String code) {
        super(Program.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
        this.code = code;
    }

    @Override
    public Program loadDataFromNetwork() throws Exception {
        // The code is sent as given and the program from the reply is returned without any local
        // storage.
        return getService().getProgramByCode(apiVersion, appUid, addedWidgetId, code);
    }

}
