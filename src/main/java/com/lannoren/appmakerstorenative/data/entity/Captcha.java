/*
 * Holds captcha_url and captcha_key values that Gson maps from JSON by name.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

public class Captcha {
    @SerializedName("captcha_url")
    public String captchaUrl;
    @SerializedName("captcha_key")
    public String captchaKey;
}
