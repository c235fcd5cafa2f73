/*
 * Builds, replaces or cancels the ongoing radio notification for one of four play states. The
 * notification id is read from shared preferences with a default of 0, and the same value is
 * written back after posting, so every call targets one notification. The custom layout's play and
 * stop buttons send the pause-toggle and stop intents to MediaStreamingService. The loading state
 * instead shows the standard layout with an indeterminate progress bar.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.LauncherUtils;

public class RadioLauncherUtils extends LauncherUtils {

  public static final int STATE_LOADING = 1;
  public static final int STATE_PLAY = 2;
  public static final int STATE_PAUSE = 3;
  public static final int STATE_STOP = 4;
  private static final String PLAY_NOTIFICATION_ID = "playNotificationID";

  public static void generatePlayNotification(Context context, int playState) {
    SharedPreferences settings = getPrefs(context);
    int notificationID = settings.getInt(PLAY_NOTIFICATION_ID, 0);
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    int img = android.R.drawable.ic_media_play;
    int msg = R.string.notification_playing;
    // Request codes 0 and 1 keep the two service PendingIntents distinct, because PendingIntent
    // matching ignores extras and both target the same service. FLAG_CANCEL_CURRENT replaces any
    // earlier instance.
    PendingIntent playPending = PendingIntent.getService(context, 0, MediaStreamingService.getPausePlayingIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
    PendingIntent stopPending = PendingIntent.getService(context, 1, MediaStreamingService.getStopPlayingIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_radio_gadget);
    remoteViews.setOnClickPendingIntent(R.id.play, playPending);
    remoteViews.setOnClickPendingIntent(R.id.stop, stopPending);


    switch (playState) {
      case STATE_LOADING:
        img = android.R.drawable.stat_sys_download;
        msg = R.string.notification_loading;
        builder.setProgress(0, 0, true);
        break;
      case STATE_PLAY:
        img = R.drawable.ic_media_play;
        // While playing, the button shows the pause icon, since tapping it sends the toggle
        // intent.
        remoteViews.setImageViewResource(R.id.play, R.drawable.ic_media_pause);
        msg = R.string.notification_playing;
        builder.addAction(R.drawable.ic_media_pause, context.getText(R.string.notification_radio_button_pause), playPending)
            .addAction(R.drawable.ic_media_stop, context.getText(R.string.notification_radio_button_stop), stopPending);
        break;
      case STATE_PAUSE:
        img = R.drawable.ic_media_pause;
        remoteViews.setImageViewResource(R.id.play, R.drawable.ic_media_play);
        msg = R.string.notification_paused;
        builder.addAction(R.drawable.ic_media_play, context.getText(R.string.notification_radio_button_play), playPending)
            .addAction(R.drawable.ic_media_stop, context.getText(R.string.notification_radio_button_stop), stopPending);
        break;
      case STATE_STOP:
        // Stopping removes the notification and returns before anything is built or saved.
        nm.cancel(notificationID);
        return;
    }

    String textValue = context.getString(R.string.notification_radio_info);

    String title = context.getString(msg);
    builder.setTicker(title).setContentText(textValue)
        .setContentTitle(title)
        .setSmallIcon(img)
        .setAutoCancel(false)
        .setOngoing(true)
        .setContentIntent(PendingIntent.getActivity(context, 0, LauncherUtils.getLaunchIntent(context),
            PendingIntent.FLAG_UPDATE_CURRENT));

    // The custom button layout is used only for play and pause; loading keeps the standard content
    // with its progress bar.
    if (playState != STATE_LOADING) builder.setContent(remoteViews);

    // Posting under the same id replaces the notification from the previous state.
    nm.notify(notificationID, builder.build());

    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(PLAY_NOTIFICATION_ID, notificationID);
    editor.apply();
  }

}
