/*
 * Fetches the signed-in user's profile from the server and stores it in the local content
 * provider. The single stored user row is updated if one exists, or inserted if the table is
 * empty. All custom fields are then removed and rebuilt from the profile, so the local copy
 * matches the latest reply.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.database.Cursor;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.CustomField;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class LoginShowProfileRequest extends RetrofitSpiceRequest<DataStore.LoginUser, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private String token;
    private Context context;

    /**
     * The token is kept but not sent by loadDataFromNetwork; only the API version and app key go
     * with the call.
     */
    public LoginShowProfileRequest(Context context, String token) {
        super(DataStore.LoginUser.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.token = token;
        this.context = context;
    }

    @Override
    public DataStore.LoginUser loadDataFromNetwork() throws Exception {
        final DataStore.LoginUser loginUser = getService().getLoginUserItem(apiVersion, appUid);
        // When the server gives no user, nothing is written locally and null is returned.
        if (loginUser != null) {
            // The query has no filter, so only the first row found is used as the stored user.
            Cursor loginUserCursor = context.getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
            if (loginUserCursor.moveToFirst()) {
                String id = loginUserCursor.getString(loginUserCursor.getColumnIndex("_id"));
                // Updating by the first row's _id keeps one stored user instead of adding a new
                // row on each refresh.
                context.getContentResolver().update(AppProvider.contentUri("login_user"), loginUser.toValues(), "_id = ?", new String[]{id});
            } else {
                context.getContentResolver().insert(AppProvider.contentUri("login_user"), loginUser.toValues());
            }

            // The cursor is closed after the update or insert, whichever branch ran.
            loginUserCursor.close();

            // Every custom field row is deleted, not just this user's, through the no-notify URI,
            // so listeners are not told about the empty table.
            context.getContentResolver().delete(AppProvider.contentUriNoNotify("custom_fields"), null, null);

            final CustomField.CustomFieldsList customFieldsList = loginUser.getCustomFieldsList();
            // If the profile has no custom field list, the table is left empty after the delete
            // above.
            if (customFieldsList != null) {
                customFieldsList.bulkInsert(context);
            }
        }
        return loginUser;
    }
}
