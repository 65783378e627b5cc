package com.alnelia.nuan3.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Arms and cancels the daily reminder alarms that AlarmReceiver turns into notifications. The id is
 * the PendingIntent request code, so each id is its own alarm and arming an id again replaces it.
 */
public class AlarmManagerUtil {
	static final String ALARM_ACTION = "com.rentefen.nikkitw.alamreceiver";

	/**
	 * Arms a daily alarm at the next hour:minute in the given time zone (a time zone ID such as
	 * "Asia/Taipei"). flag, week and soundOrVibrator are the same constants in every call and are
	 * not used: the alarm always repeats daily and AlarmReceiver sets the notification's defaults.
	 */
	public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
			String title, String msg, int soundOrVibrator, String timeZone) {
		long now = System.currentTimeMillis();
		// An unknown zone ID gives GMT, so a wrong timeZone string shifts the reminder instead of
		// failing.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Using <= moves an alarm for the current minute to tomorrow instead of firing it at once.
		// For example, 12:00 armed at 15:00 in the zone first fires at 12:00 the next day.
		if (calendar.getTimeInMillis() <= now) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		Intent intent = alarmIntent(context);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		// FLAG_UPDATE_CURRENT so arming the same id again carries the new texts.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Since Android 4.4, setRepeating alarms are inexact, so a reminder can come somewhat
		// after hour:minute.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}

	public static void cancelAlarm(Context context, int id) {
		// Matching uses the request code, action and component, not extras, so this bare intent
		// finds the alarm armed with texts.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, alarmIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	// Names AlarmReceiver as well as its action, so the broadcast reaches it on any Android version.
	private static Intent alarmIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ALARM_ACTION);
		return intent;
	}
}
