/*
 * Turns a broadcast carrying AlarmManagerUtil.ALARM_ACTION into a notification built from its
 * title and msg extras. The notification plays the default sound, vibration and lights, and closes
 * itself when tapped, which opens AppActivity.
 */
package com.alnelia.nuan3.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rentefen.nikkitw.R;

public class AlarmReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts with any other action, or lacking either extra, post nothing.
		if (AlarmManagerUtil.ALARM_ACTION.equals(action)) {
			if (intent.hasExtra("title") && intent.hasExtra("msg")) {
				Notification.Builder builder = new Notification.Builder(context);
				builder.setTicker(intent.getStringExtra("title"));
				builder.setContentTitle(intent.getStringExtra("title"));
				builder.setContentText(intent.getStringExtra("msg"));
				builder.setWhen(System.currentTimeMillis());
				builder.setDefaults(Notification.DEFAULT_ALL);
				
				// From Lollipop on, the notification gets a separate icon, an accent color and
				// private lock-screen visibility; older versions use the blue icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder.setVisibility(Notification.VISIBILITY_PRIVATE);
					builder.setSmallIcon(R.drawable.notification);
				
					builder.setColor(0xff40a2d9);
				} else {
					builder.setSmallIcon(R.drawable.notification_blue);
				}
				
				builder.setAutoCancel(true);
				
				Intent notificationIntent = new Intent(context, AppActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				builder.setContentIntent(contentIntent);
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The fixed id 0 makes each new alarm replace the previous notification instead of
				// adding another.
				notificationManager.notify(0, builder.build());
			}
		}
	}
}
