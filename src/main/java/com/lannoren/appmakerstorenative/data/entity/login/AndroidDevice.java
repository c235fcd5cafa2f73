/*
 * Device identifiers set once in the constructor; Gson writes the first under the reg_identifier
 * key.
 */
package com.lannoren.appmakerstorenative.data.entity.login;

import com.google.gson.annotations.SerializedName;

public class AndroidDevice {
    @SerializedName("reg_identifier")
    private String regIdentifier;
    private String udid;

    public AndroidDevice(String regIdentifier, String udid) {
        this.regIdentifier = regIdentifier;
        this.udid = udid;
    }
}
