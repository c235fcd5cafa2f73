/*
 * Builds intents that open the main activity or a link, and posts notifications built from a
 * title, a message and a pending intent. generateNotification builds through
 * getNotificationWithView and posts with the given ID, or with one read from Prefs when the ID is
 * -1.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.gcm.Prefs;

public class LauncherUtils {

	
	public static Intent getLaunchIntent(Context packageContext) {
		Intent launchIntent = new Intent(packageContext, MainActivity.class);
		// Reuse the activity if it is already on top instead of stacking
		// a new instance.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return launchIntent;
	}
	
	/**
	 * Opens the link in whatever app handles ACTION_VIEW for that URI.
	 */
	public static Intent getLaunchIntent(String link) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		return i;
	}
	
	public static android.support.v4.app.NotificationCompat.Builder getNotificationWithView(
			Context context, String message, String title,
			PendingIntent intent) {
		// Defaults to the launcher icon and to playing a sound.
		return getNotificationWithView(context, message, title, intent, 0, false);
	}

	protected static android.support.v4.app.NotificationCompat.Builder getNotificationWithView(
			Context context, String message, String title,
			PendingIntent intent, int iconSource, boolean silent) {
		Log.i("LOG", "notification");
		// An iconSource of 0 means the launcher icon is used.
		int actualIcon = iconSource == 0 ? R.mipmap.ic_launcher
				: iconSource;
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);

		// Include a ticker on the notification for accessibility.
		builder.setTicker(title);
		builder.setContentText(message);
		builder.setContentTitle(title);
		builder.setSmallIcon(actualIcon);

		// Silent notifications get no sound; all others play the default notification sound.
		if (!silent) {
			builder.setSound(soundUri);
		}

		// Clear the notification when it is pressed
		builder.setAutoCancel(true);
		// Set the intent to fire when the notification is clicked.
		builder.setContentIntent(intent);

		return builder;
	}

	protected static SharedPreferences getPrefs(Context context) {
		// Mode 0 keeps the preferences private to the app.
		return context.getSharedPreferences("notification_prefs", 0);
	}

	public static void generateNotification(Context context, String message,
			String title, PendingIntent pendingIntent, boolean silent,
			int notificatonID) {
		int messageID = notificatonID;
		// -1 asks for the stored notificationID, which is 0 if unset. It is only read, not
		// changed, so each such call reuses the same ID.
		if (messageID == -1) {
			SharedPreferences pref = Prefs.get(context);
			messageID = pref.getInt("notificationID", 0);
		}

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		android.support.v4.app.NotificationCompat.Builder builder = getNotificationWithView(context,
				message, title, pendingIntent, 0, silent);
		// Posting with an ID that is already shown replaces that notification instead of adding
		// another.
		nm.notify(messageID, builder.build());
	}
	
}
