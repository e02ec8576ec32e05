/*
 * Registers or cancels the daily reminder alarm that broadcasts to AlarmReceiver. SetAlarm with
 * true schedules a repeating RTC_WAKEUP alarm at the next occurrence of the given hour and minute;
 * with false it cancels both the alarm and its PendingIntent. The activity has no layout: onCreate
 * reads the stored time, cancels, re-arms and finishes at once.
 */
package com.quavivia.android.bills.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavivia.android.bills.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity {
	
	public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";
	
	int AlarmHour,AlarmMin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			AlarmHour = Preferences.getAlarmHours(getBaseContext());
			AlarmMin = Preferences.getAlarmMinutes(getBaseContext());
			
			SetAlarm(AlarmScheduler.this, false,AlarmHour,AlarmMin);
			SetAlarm(AlarmScheduler.this, true,AlarmHour,AlarmMin);

			AlarmScheduler.this.finish();
	}
	
	
	/**
	 * At 09:30 with an 08:00 alarm, today's 08:00 has passed, so the first trigger is tomorrow at
	 * 08:00. An alarm time equal to the current minute also moves to tomorrow because the test
	 * uses <=.
	 */
	public static void SetAlarm(Context activityContext,boolean AlarmEnabled,int AlarmHour, int AlarmMin) {
		Context context=activityContext.getApplicationContext();
		if (AlarmEnabled){
		
			
		Intent AlarmIntent = new Intent(context, AlarmReceiver.class);
		AlarmManager AlmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent Sender = PendingIntent.getBroadcast(context, 0, AlarmIntent, 0);
		
		Calendar curCalendar = Calendar.getInstance();
		Calendar alarmCalendar = Calendar.getInstance();
		
		// Seconds and milliseconds are zeroed on both calendars so the comparison works at whole
		// minutes.
		curCalendar.set(Calendar.SECOND, 0);
		curCalendar.set(Calendar.MILLISECOND, 0);
		
        alarmCalendar.set(Calendar.SECOND, 0);
        alarmCalendar.set(Calendar.MILLISECOND, 0);

        alarmCalendar.set(Calendar.HOUR_OF_DAY,AlarmHour);
        alarmCalendar.set(Calendar.MINUTE,AlarmMin);
  
        if (alarmCalendar.getTimeInMillis() <= curCalendar.getTimeInMillis())
        	alarmCalendar.add(Calendar.DATE, 1);
		
		// After the first trigger the alarm repeats every INTERVAL_DAY.
		AlmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, Sender);//24 hrs

		} else {
			
			Intent AlarmIntent = new Intent(context, AlarmReceiver.class);		
		    AlarmManager AlmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent Sender = PendingIntent.getBroadcast(context, 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The PendingIntent matches the enable branch (request code 0, same AlarmReceiver
			// intent), so this cancels that alarm.
			AlmMgr.cancel(Sender);
			Sender.cancel();	
		}		
	}
	

	
}
