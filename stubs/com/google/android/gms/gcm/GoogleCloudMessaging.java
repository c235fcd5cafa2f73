// Stand-in for Google Cloud Messaging's GoogleCloudMessaging: the scope of GCM tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
