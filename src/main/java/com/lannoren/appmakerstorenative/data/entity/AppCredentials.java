/*
 * Read-only holder for credentials parsed from JSON by Gson: two third-party app ids and a public
 * payment key, exposed through getters, with no setters or storage.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

public class AppCredentials {

    @SerializedName("fb_app_id")
    private String facebookAppId;
    @SerializedName("stripe_public_key")
    private String stripePublicKey;
    @SerializedName("domain_facebook_app_id")
    private String domainFbAppId;

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getStripePublicKey() {
        return stripePublicKey;
    }

    public String getDomainFbAppId() {
        return domainFbAppId;
    }
}
