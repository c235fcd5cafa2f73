/*
 * Sends a profile request for a token through a SpiceManager supplied by the caller. A failure
 * shows an error toast only while the device is online, and a success is ignored here. The context
 * is cast to Activity on failure, so it must be one.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.Context;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.request.LoginShowProfileRequest;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class LoginUpdateUserInfo {

    /**
     * Owned by the caller, whose lifecycle governs whether the request runs.
     */
    private SpiceManager spiceManager;

    private final Context context;

    private final String token;

    public LoginUpdateUserInfo(Context context, String token, SpiceManager spiceManager) {
        this.context = context;
        this.token = token;
        this.spiceManager = spiceManager;
    }

    private RequestListener<DataStore.LoginUser> loginUserRequestListener = new RequestListener<DataStore.LoginUser>() {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            // Skipping the toast while offline avoids an error message for a request that was
            // bound to fail.
            if (CheckInternetConnection.isConnect((Activity) context)) {
                Toaster.showError((Activity) context, spiceException.getMessage());
            }

        }

        @Override
        public void onRequestSuccess(DataStore.LoginUser result) {
        }
    };

    /**
     * Requests the user profile from the server.
     */
    public void updateUserFromServer() {

        // Builds the request for the token and hands it to the spice manager with the listener
        // above.
        LoginShowProfileRequest loginShowProfileRequest = new LoginShowProfileRequest(context, token);
        spiceManager.execute(loginShowProfileRequest, loginUserRequestListener);

    }

}
