package com.quavivia.android.bills.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavivia.android.bills.Preferences;

/**
 * An activity with no layout. It makes AlarmReceiver fire again after the snooze minutes from
 * preferences, clears the reminder notification and finishes at once.
 */
public class SnoozeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		// Request code 1 keeps this one-shot alarm apart from the daily one (request code 0) that
		// AlarmScheduler.SetAlarm sets, so snoozing does not replace it.
		Intent AlarmIntent = new Intent(context, AlarmReceiver.class);
		AlarmManager AlmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent Sender = PendingIntent.getBroadcast(context, 1, AlarmIntent, 0);
		AlmMgr.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + Preferences.getSnoozeMins(context) * 60000L, Sender);

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ScheduledActivity.NOTIFICATION_ID);
		finish();
	}
}
