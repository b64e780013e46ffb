/*
 * Android broadcast receiver that turns an alarm intent into a system notification. It reads the
 * title, message and id extras, sets up a notification channel where the platform needs one, and
 * attaches a pending intent that opens MainActivity. The id is used both as the notification
 * number and as the pending intent's request code.
 */
package com.zenvonia.thief;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Target of the alarms set in MainActivity.SetNotification: shows the intent's title and message
 * as notification number id; tapping it opens MainActivity.
 */
public class ThiefReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "thief_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		// Without an "id" extra every alarm uses 0 and replaces the same notification.
		int id = intent.getIntExtra("id", 0);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Nothing is shown if the notification service is unavailable.
		if (nm == null)
			return;

		Notification.Builder builder;
		// Android 8 and later show nothing without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Reminders",
					NotificationManager.IMPORTANCE_DEFAULT);
			// Creating a channel that already exists with this id leaves it in place, so doing
			// this on every alarm is harmless.
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent open = new Intent(context, MainActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists only from API 23 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		// The request code is the notification id, so each notification keeps its own pending
		// intent.
		PendingIntent pi = PendingIntent.getActivity(context, id, open, flags);

		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pi)
				.setAutoCancel(true);
		// build() exists only from API 16; older versions use getNotification().
		Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				? builder.build() : builder.getNotification();
		// Posting with an id already on screen replaces that notification.
		nm.notify(id, notification);
	}
}
