/*
 * A started, unbound service that keeps the app in the foreground with a persistent,
 * low-importance notification that reopens AndroidLauncher. isPlaying makes repeated starts and
 * stops no-ops.
 */
package com.ralmevel.cloud.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import tv.wifilive.app.R;

public class KeepAliveApplicationService extends Service
{

	/**
	 * Guards against posting the foreground notification twice or stopping it when not started.
	 */
	private boolean isPlaying=false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		init();
		// Not recreated by the system after being killed.
		return Service.START_NOT_STICKY;
	}


	@Override
	public void onDestroy()
	{
		stop();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void init(){
		if (!isPlaying){
			isPlaying=true;
			Intent notificationIntent = new Intent(this,AndroidLauncher.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			if (Build.VERSION.SDK_INT >= 26) {
				// Notification channels exist only from API 26, and the channel must exist before
				// the notification uses it.
				getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("keep_alive", "wifilivetv", NotificationManager.IMPORTANCE_LOW));
			}

			Notification note = new NotificationCompat.Builder(this, "keep_alive")
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker("")
					.setWhen(System.currentTimeMillis())
					.build();


			// Keeps the user from clearing the notification.
			note.flags |= Notification.FLAG_NO_CLEAR;

			startForeground(1337, note);

		}
	}

	private void stop(){
		if (isPlaying){
			isPlaying=false;
			// Leaves the foreground state and removes its notification.
			stopForeground(true);

		}
	}
}
