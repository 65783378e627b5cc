/*
 * Checks the daily reminders from end to end. AlarmManagerService takes titles, messages and hours
 * from its start intent, saves them, and arms one alarm per reminder; AlarmReceiver turns a fired
 * alarm into a notification. Robolectric's alarm shadow lists the scheduled alarms and can fire
 * them, and its notification shadow collects what was posted. armed reduces each alarm to a sorted
 * string, so the tests do not depend on the order in which alarms were scheduled.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final String ZONE = "Asia/Taipei";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    private ServiceController<AlarmManagerService> start(Intent intent) {
        // create and then startCommand replay a real service start with this intent, using flags 0
        // and start id 1.
        ServiceController<AlarmManagerService> service = Robolectric.buildService(AlarmManagerService.class, intent).create();
        service.startCommand(0, 1);
        return service;
    }

    private static Intent reminders() {
        // Each key carries its hour in its name: title12, msg12 and time12 for noon, and the 19
        // keys for the evening.
        return new Intent().putExtra("title12", "Lunch").putExtra("title19", "Dinner").putExtra("msg12", "Noon gift")
                .putExtra("msg19", "Evening gift").putExtra("time12", "12").putExtra("time19", "19").putExtra("timeZone", ZONE);
    }

    /** Each alarm as "hour title msg", checking it repeats daily and comes at the next such hour in ZONE. */
    private List<String> armed() {
        List<String> found = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The trigger lies within the next 24 hours, because setAlarm moves a past or current
            // time to the following day.
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance(TimeZone.getTimeZone(ZONE));
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Minute, second and millisecond folded into milliseconds must be 0, so the alarm
            // falls exactly on the hour in ZONE, for example 19:00:00.000.
            assertEquals(0, at.get(Calendar.MINUTE) * 60000 + at.get(Calendar.SECOND) * 1000 + at.get(Calendar.MILLISECOND));
            // The PendingIntent's saved intent holds the action and the title and msg extras that
            // setAlarm put on it.
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("com.rentefen.nikkitw.alamreceiver", sent.getAction());
            found.add(at.get(Calendar.HOUR_OF_DAY) + " " + sent.getStringExtra("title") + " " + sent.getStringExtra("msg"));
        }
        // Natural order places "12 ..." before "19 ...".
        found.sort(null);
        return found;
    }

    @Test
    public void remindersAreSavedAndArmedAsTwoDailyAlarmsInTheirZone() {
        // With the clock at 15:00, the 12 o'clock alarm moves to the next day (21 hours ahead) and
        // the 19 o'clock alarm stays today (4 hours ahead), so both branches of setAlarm's day
        // check run.
        SystemClock.setCurrentTimeMillis(Instant.parse("2024-05-01T07:00:00Z").toEpochMilli()); // 15:00 in the zone
        start(reminders());

        assertEquals(List.of("12 Lunch Noon gift", "19 Dinner Evening gift"), armed());
        // The message saved under alarmmsg19 is what a later start without extras reads back.
        assertEquals("Evening gift", app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("alarmmsg19", null));
    }

    @Test
    public void destroyCancelsBothAndARestartWithoutExtrasArmsThemFromWhatWasSaved() {
        // Destroying the service cancels both alarms, so the list is empty.
        start(reminders()).destroy();
        assertEquals(List.of(), armed());

        // A null intent takes the path that arms the reminders from what was saved.
        start(null);

        assertEquals(List.of("12 Lunch Noon gift", "19 Dinner Evening gift"), armed());
    }

    @Test
    public void aStartWithNothingSavedArmsNone() {
        // Robolectric gives each test a fresh app, so nothing is saved here and no alarm is armed.
        start(new Intent());

        assertEquals(List.of(), armed());
    }

    @Test
    public void aFiredReminderPostsItsNotificationThatOpensTheGame() {
        start(reminders());
        ScheduledAlarm dinner = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "Dinner".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("title"))).findFirst().get();

        // fireAlarm sends the PendingIntent; idling the main looper delivers the broadcast to
        // AlarmReceiver.
        shadowOf(alarms).fireAlarm(dinner);
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Dinner", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Evening gift", shadowOf(posted.get(0)).getContentText().toString());
        // Tapping the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aReminderWithoutMessagePostsNothing() {
        // The receiver is called directly with a title but no msg.
        new AlarmReceiver().onReceive(app, new Intent("com.rentefen.nikkitw.alamreceiver").putExtra("title", "Dinner"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted under id 0.
        assertNull(shadowOf(manager).getNotification(0));
    }
}
