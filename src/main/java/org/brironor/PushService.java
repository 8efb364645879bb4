/*
 * A started service that posts one notification and then stops. Each start does four things in
 * order: on Android 8 and later it creates the channel, builds the notification, posts it under id
 * 0 (so a new post replaces the old one) and stops with that start's id. Nothing binds to it.
 */
package org.brironor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.brironor.dena.R;

/**
 * Posts the game's notification under id 0, which GameActivity.onCreate clears. Tapping it opens
 * the game.
 */
public class PushService extends Service {

	private static final String CHANNEL_ID = "game";

	/**
	 * Starting a service that is already running only delivers another onStartCommand.
	 */
	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager notifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android allows a channel with an existing id to be created again, so every start can
			// run this.
			notifMan.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Tapping the notification opens GameActivity, and auto-cancel removes the notification
		// after the tap.
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, GameActivity.class),
				0);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("点击进入游戏")
				.setContentIntent(open)
				.setAutoCancel(true);
		notifMan.notify(0, builder.build());
		// stopSelf with startId stops the service only if no later start has arrived.
		// START_NOT_STICKY keeps the system from restarting it after it is killed; each start
		// finishes its work at once, so there is nothing to resume.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
