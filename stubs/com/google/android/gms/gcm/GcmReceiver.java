// Stand-in for Google Cloud Messaging's GcmReceiver: passes a delivered message on to the app's service that
// handles com.google.android.c2dm.intent.RECEIVE (a GcmListenerService).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class GcmReceiver extends BroadcastReceiver {
    private static final String TAG = "GcmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(GcmListenerService.ACTION_RECEIVE).setPackage(context.getPackageName());
        if (intent.getExtras() != null) service.putExtras(intent.getExtras());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null || info.serviceInfo == null) {
            Log.e(TAG, "No service handles " + GcmListenerService.ACTION_RECEIVE);
            return;
        }
        service.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        // Started without a wake lock here, unlike the library's GcmReceiver, which is a
        // WakefulBroadcastReceiver.
        context.startService(service);
    }
}
