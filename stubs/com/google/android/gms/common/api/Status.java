// Stand-in for Google Play services' Status: a status code and, when the user can fix it, the activity that does.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status implements Result {
    private final int mStatusCode;
    private final Intent mResolution;

    public Status(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Play services does nothing without a resolution, this stub throws; it starts an Intent,
        // not a PendingIntent.
        if (mResolution == null) throw new IntentSender.SendIntentException("no resolution for status " + mStatusCode);
        activity.startActivityForResult(mResolution, requestCode);
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
    }
}
