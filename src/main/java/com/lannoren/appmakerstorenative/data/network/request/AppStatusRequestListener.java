/*
 * Request listener that picks the first screen once the app status arrives. On failure it only
 * shows a short error toast. On success, an unprotected app goes straight to the gadget list. A
 * protected one checks the first login_user row for a token: a usable token is restored and opens
 * the gadget list, otherwise the login screen opens and is told whether registration is allowed.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;

public final class AppStatusRequestListener extends BaseErrorRequestListener<AppStatusSettings> {

    private Activity mActivity;
    private FragmentManager fragmentManager;

    public AppStatusRequestListener(Activity activity, FragmentManager fragmentManager) {
        super(activity);
        mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
        Toaster.showShort(mActivity, R.string.error_request_error);
    }

    @Override
    public void onRequestSuccess(AppStatusSettings statusResponse) {
        if (statusResponse.isProtection()) {
            Cursor cursor = mActivity.getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
            // Only the first row is read; an empty table is treated like a missing token and leads
            // to the login screen.
            if (cursor.moveToFirst()) {
                String token = cursor.getString(cursor.getColumnIndex("token"));
                // Empty and null both count as logged out: "" or null opens LoginFragment, while
                // any other value, such as abc, is stored in DataStore.LoginUser and opens the
                // gadget list.
                if ("".equals(token) || token == null) {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container,
                                    LoginFragment.newInstance(
                                            GadgetListFragment.class.getCanonicalName(),
                                            null,
                                            statusResponse.getCanRegister()
                                    )
                            )
                            .commit();
                } else {
                    DataStore.LoginUser.setToken(token);
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container,
                                    GadgetListFragment.newInstance()
                            )
                            .commit();
                }
            } else {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container,
                                LoginFragment.newInstance(
                                        GadgetListFragment.class.getCanonicalName(),
                                        null,
                                        statusResponse.getCanRegister()
                                )
                        )
                        .commit();
            }
            // Closed only after both branches have finished reading from the cursor.
            cursor.close();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container,
                            GadgetListFragment.newInstance()
                    )
                    .commit();
        }
    }
}
