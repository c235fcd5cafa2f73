/*
 * Receives GCM push messages and turns each into a system notification that opens MainActivity
 * with the whole message bundle. onCreate caches the NotificationManager that sendNotification
 * later uses, and onMessageReceived shows the notification before logging the sender and payload.
 */
package com.lannoren.appmakerstorenative.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.LauncherUtils;
import com.google.android.gms.gcm.GcmListenerService;

public class GcmIntentService extends GcmListenerService {
    public static final int NOTIFICATION_ID = 100;
    public static final String BUNDLE_KEY = "gcmintentservice_bundle";
    private NotificationManager mNotificationManager;
    public static final String TAG = "GCM Service";

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        sendNotification(data);
        Log.i(TAG, "Received from: " + from);
        Log.i(TAG, "Received: " + data.toString());
    }

    private void sendNotification(Bundle bundle) {
        // A message without a "message" key shows empty text.
        String msg = bundle.getString("message", "");
        Intent openActivityIntent = new Intent(this, MainActivity.class);
        // MainActivity can read the full payload from this extra under BUNDLE_KEY.
        openActivityIntent.putExtra(BUNDLE_KEY, bundle);
        openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap carries the latest
        // message's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openActivityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationCompat = LauncherUtils.getNotificationWithView(this,
                msg, getString(R.string.app_name), contentIntent);
        notificationCompat.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        // The fixed NOTIFICATION_ID makes each new message replace the one already shown instead
        // of stacking.
        mNotificationManager.notify(NOTIFICATION_ID, notificationCompat.build());
    }
}
