/*
 * Holds login credentials or a social sign-in, and Gson serializes socialModel under the name
 * authentication.
 */
package com.lannoren.appmakerstorenative.data.entity.login;

import com.google.gson.annotations.SerializedName;

public class AuthData {
    public String login;
    public String password;
    @SerializedName("authentication")
    public SocialModel socialModel;
}
