/*
 * Gson fills token from the JSON key of the same name.
 */
package com.lannoren.appmakerstorenative.data.entity;

public class LoginUserTokenResponse {
    public String getToken() {
        return token;
    }

    private String token;
}
