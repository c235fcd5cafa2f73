/*
 * Wraps a DataStore.LoginUser under the JSON key end_user; it is either parsed by Gson or built
 * from a user through the constructor.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.annotations.SerializedName;

public class LoginEditProfileResponse {

    @SerializedName("end_user")
    private DataStore.LoginUser endUser;

    public LoginEditProfileResponse(DataStore.LoginUser loginUser){
        this.endUser = loginUser;
    }

    public DataStore.LoginUser getEndUser() {
        return endUser;
    }
}
