/*
 * Holds an email and a captcha answer with its key for a request for access. Gson writes
 * captchaKey under the JSON name captcha_key.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

public class RequestAccessModel {
    private String email;
    private String captcha;
    @SerializedName("captcha_key")
    private String captchaKey;

    public RequestAccessModel(String email, String captcha, String captchaKey) {
        this.email = email;
        this.captcha = captcha;
        this.captchaKey = captchaKey;
    }
}
