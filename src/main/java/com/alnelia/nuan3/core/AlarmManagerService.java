/*
 * Schedules two notification alarms through AlarmManagerUtil: one whose hour defaults to 12 and
 * one whose hour defaults to 19. When started with title extras, it stores every value in a
 * private preferences file and then schedules both alarms. When restarted without them, it reads
 * those stored values back and reschedules, but only if both stored titles are non-empty. Reads
 * and writes go through getStringForKey and setStringForKey, which open the same preferences file.
 * Destroying the service cancels alarm ids 1 and 2.
 */
package com.alnelia.nuan3.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class AlarmManagerService extends Service {
	protected String TAG = AlarmManagerService.class.getSimpleName();
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title12 = "";
        String title19 = "";
        String msg12 = "";
        String msg19 = "";
        String time12 = "";
        String time19 = "";
        String timeZone = "";
        
        // Both title extras must be present for the intent to count as a new schedule. The system
        // restarts a sticky service with a null intent, and then the stored values are used
        // instead.
        if(intent != null && intent.hasExtra("title12") && intent.hasExtra("title19")) {
        	title12 = intent.getStringExtra("title12");
        	title19 = intent.getStringExtra("title19");
        	msg12 = intent.getStringExtra("msg12");
        	msg19 = intent.getStringExtra("msg19");
        	String defaultmsg = intent.getStringExtra("msgdefault");
        	time12 = intent.getStringExtra("time12");
        	time19 = intent.getStringExtra("time19");
        	timeZone = intent.getStringExtra("timeZone");

        	// Every value is persisted before scheduling so the else branch can rebuild the same
        	// alarms after a restart.
        	this.setStringForKey("alarmtitle12", title12);
        	this.setStringForKey("alarmtitle19", title19);
        	this.setStringForKey("alarmmsg12", msg12);
        	this.setStringForKey("alarmmsg19", msg19);
        	this.setStringForKey("alarmmsgdefault", defaultmsg);
        	this.setStringForKey("alarmtime12", time12);
        	this.setStringForKey("alarmtime19", time19);
        	this.setStringForKey("alarmtimeZone", timeZone);

        	// A missing or malformed time falls back to hour 12 or 19: " 8 " gives 8, while "8:30"
        	// gives 12. The fifth arguments, 1 and 2, match the ids cancelled in onDestroy.
        	AlarmManagerUtil.setAlarm(getApplicationContext(), 1, parseHour(time12, 12), 0, 1, 0, title12, msg12, 0, timeZone);
        	AlarmManagerUtil.setAlarm(getApplicationContext(), 1, parseHour(time19, 19), 0, 2, 0, title19, msg19, 0, timeZone);
        } else {
        	title12 = this.getStringForKey("alarmtitle12", "");
        	title19 = this.getStringForKey("alarmtitle19", "");
        	msg12 = this.getStringForKey("alarmmsg12", "");
        	msg19 = this.getStringForKey("alarmmsg19", "");
        	time12 = this.getStringForKey("alarmtime12", "");
        	time19 = this.getStringForKey("alarmtime19", "");
        	timeZone = this.getStringForKey("alarmtimeZone", "");
        	// Empty titles mean nothing was stored yet, so no alarm is scheduled.
        	if(!"".equals(title12) && !"".equals(title19)) {
        		AlarmManagerUtil.setAlarm(getApplicationContext(), 1, parseHour(time12, 12), 0, 1, 0, title12, msg12, 0, timeZone);
        		AlarmManagerUtil.setAlarm(getApplicationContext(), 1, parseHour(time19, 19), 0, 2, 0, title19, msg19, 0, timeZone);
        	}
        }        

        // START_STICKY asks the system to recreate the service after it is killed, which leads
        // into the null-intent branch above.
        return START_STICKY;
    }

    // Reads an hour from its string form, falling back to the default when missing or malformed
    private static int parseHour(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Only surrounding whitespace is trimmed, and no range check is applied, so "25" or
            // "-1" is returned as is.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    public void setStringForKey(String key, String value) {
        // Same private file as getStringForKey. commit writes synchronously, so the values are
        // saved before setAlarm runs.
        SharedPreferences setting = getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public String getStringForKey(String key, String defaultValue) {
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    	
    	return prefs.getString(key,defaultValue);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopSelf();
        // Ids 1 and 2 match the fifth argument of the two setAlarm calls in onStartCommand.
        AlarmManagerUtil.cancelAlarm(this.getApplicationContext(), 1);
        AlarmManagerUtil.cancelAlarm(this.getApplicationContext(), 2);
    }
}
