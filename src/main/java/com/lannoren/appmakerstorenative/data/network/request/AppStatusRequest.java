/*
 * RoboSpice request that fetches the app status settings and replaces the stored copy: the
 * app_status row and the custom end-user fields are deleted and written again from the response
 * before it is returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.net.Uri;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.EndUserCustomField;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AppStatusRequest extends RetrofitSpiceRequest<AppStatusSettings, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;

    private Context context;

    public AppStatusRequest(Context context) {
        super(AppStatusSettings.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);

        this.context = context;
    }

    @Override
    public AppStatusSettings loadDataFromNetwork() throws Exception {
        AppStatusSettings appStatus = getService().getAppStatusRequest(apiVersion, appUid);

        // Old rows are removed through contentUriNoNotify, while the new row is inserted through
        // contentUri.
        context.getContentResolver().delete(AppProvider.contentUriNoNotify("app_status"), null, null);
        Uri appStatusUri = AppProvider.contentUri("app_status");
        context.getContentResolver().insert(appStatusUri, appStatus.toValues());
        // This table is cleared even when the response has no field list, so a missing list leaves
        // it empty.
        context.getContentResolver().delete(AppProvider.contentUriNoNotify("custom_end_user_fields"), null, null);
        EndUserCustomField.EndUserCustomFieldsList endUserCustomFieldsList = appStatus.getCustomFieldsList();
        if (endUserCustomFieldsList != null) {
            endUserCustomFieldsList.bulkInsert(context);
        }
        return appStatus;
    }
}
