/*
 * Builds the login request body. One constructor fills AuthData with a login and password, the
 * other with a social login model, and setAndroidDevice can attach the device afterward.
 */
package com.lannoren.appmakerstorenative.data.entity.login;

import com.google.gson.annotations.SerializedName;

public class LoginModel {
    @SerializedName("auth_data")
    public AuthData authData;
    @SerializedName("android_device")
    private AndroidDevice androidDevice;

    public LoginModel(String login, String password) {
        authData = new AuthData();
        authData.login = login;
        authData.password = password;
    }

    public LoginModel(SocialModel socialModel) {
        authData = new AuthData();
        authData.socialModel = socialModel;
    }

    public void setAndroidDevice(AndroidDevice androidDevice) {
        this.androidDevice = androidDevice;
    }
}
