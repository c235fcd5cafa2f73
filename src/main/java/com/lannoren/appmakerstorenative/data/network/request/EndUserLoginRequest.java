/*
 * Logs an end user in on the server and returns the token reply. Before sending, it adds the
 * device's push registration id and a device-based id to the login model when both exist, so the
 * server can tie this device to the user.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.entity.login.AndroidDevice;
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EndUserLoginRequest extends RetrofitSpiceRequest<LoginUserTokenResponse, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private Context context;
    private LoginModel loginModel;

    /**
     * The login model is kept as given and is changed in place later, so the caller's object gets
     * the device field too.
     */
    public EndUserLoginRequest(Context context, LoginModel loginModel) {
        super(LoginUserTokenResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.loginModel = loginModel;
        this.context = context;
    }

    @Override
    public LoginUserTokenResponse loadDataFromNetwork() throws Exception {
        // Both ids are read at run time, not at construction, so a push registration that ends
        // after the request is built is still sent.
        String gcmId = DeviceRegister.getRegistrationId(context);
        String androidId = AndroidIdDeviceParameter.generateAndroidId(context);

        // The device is attached only if both ids are non-empty; if either is null or empty the
        // model is sent without a new device.
        if (!TextUtils.isEmpty(gcmId) && !TextUtils.isEmpty(androidId)) {
            AndroidDevice androidDevice = new AndroidDevice(gcmId, androidId);
            loginModel.setAndroidDevice(androidDevice);
        }

        // The login call itself stores nothing locally; saving the token is left to whoever gets
        // the result.
        LoginUserTokenResponse loginUserTokenResponse = getService().endUserLogin(apiVersion, appUid, loginModel);
        return loginUserTokenResponse;
    }
}
