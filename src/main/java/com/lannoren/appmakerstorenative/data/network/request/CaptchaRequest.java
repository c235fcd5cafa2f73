/*
 * Asks the server for a captcha, using an id made from the device as the session id.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.Captcha;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CaptchaRequest extends RetrofitSpiceRequest<Captcha, AppmakerstoreApi> {
    private Context context;

    public CaptchaRequest(Context context) {
        super(Captcha.class, AppmakerstoreApi.class);
        this.context = context;
    }

    @Override
    public Captcha loadDataFromNetwork() throws Exception {
        // The session id is made fresh on every run from the Context kept in the constructor, so a
        // later check of the answer must send the same device-based id.
        final String sessionId = AndroidIdDeviceParameter.generateAndroidId(context);
        return getService().getCaptcha(sessionId);
    }
}
