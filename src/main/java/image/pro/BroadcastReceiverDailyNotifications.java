/*
 * Builds and posts one notification each time the alarm broadcast arrives; tapping it starts
 * MainActivity and removes the notification. On Android 8 and later the "daily" channel is created
 * first, because builders there take a channel id.
 */
package image.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm that MainActivity.restartNotify sets and posts the daily notification, which
 * opens MainActivity.
 */
public class BroadcastReceiverDailyNotifications extends BroadcastReceiver {

	private static final String CHANNEL_ID = "daily";
	private static final int NOTIFICATION_ID = 1;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String appName = context.getResources().getString(R.string.app_name);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists only updates it, so doing this on every
			// broadcast is allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		// Android 12 and later require a mutability flag on every PendingIntent.
		PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(appName)
				.setContentText(context.getResources().getString(R.string.notification_text))
				.setContentIntent(openApp)
				.setAutoCancel(true);
		// The fixed id 1 means a new notification replaces one that is still showing instead of
		// adding another.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
