/*
 * RoboSpice request that fetches the app credentials for the api version and key read from string
 * resources. It saves them through CredentialsManager on the worker thread before returning them,
 * so the stored copy already exists when any listener receives the result.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.managers.CredentialsManager;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AppCredentialsRequest extends RetrofitSpiceRequest<AppCredentials, AppmakerstoreApi> {

    public static final String CACHE_KEY = AppCredentialsRequest.class.getCanonicalName();
    private String apiVersion;
    private String appUid;

    private Context context;

    public AppCredentialsRequest(Context context) {
        super(AppCredentials.class, AppmakerstoreApi.class);
        this.context = context;
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
    }

    @Override
    public AppCredentials loadDataFromNetwork() {
        AppCredentials appCredentials = getService().getAppCredentials(apiVersion, appUid);
        CredentialsManager.save(context, appCredentials);
        return appCredentials;
    }
}
