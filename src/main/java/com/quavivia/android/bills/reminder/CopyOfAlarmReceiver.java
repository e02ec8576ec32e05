/*
 * Runs on the alarm broadcast and queries for unpaid events with a reminder today. When overdue
 * reminders are on, it also includes earlier unpaid events through a single OR selection. If any
 * row matches, it opens ScheduledActivity with no message extra. Otherwise it refreshes auto-pay
 * events, re-arms the alarm through AlarmScheduler and redraws the widget. No message text or
 * notification is built here.
 */
package com.quavivia.android.bills.reminder;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quavivia.android.bills.CalendarStyle;
import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.WidgetProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.Calendar;

public class CopyOfAlarmReceiver extends BroadcastReceiver {
   
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Cursor eBillsCursor ;
		int totalBills = 0;
		String where ="";

		
		DateSerializer todayDateSerializer=new DateSerializer();
		Calendar calendar=Calendar.getInstance();
		calendar.set(todayDateSerializer.getYear(), todayDateSerializer.getMonth(), todayDateSerializer.getDay());
		
		// Today's 00:00 and 23:59 bound the reminder-date range, and 00:00 also marks the overdue
		// cut-off.
		DateSerializer startDateSerializer = new DateSerializer(todayDateSerializer.getYear(), todayDateSerializer.getMonth(), todayDateSerializer.getDay(),0,0);
		DateSerializer endDateSerializer = new DateSerializer(todayDateSerializer.getYear(), todayDateSerializer.getMonth(), todayDateSerializer.getDay(),23,59);
		
		where = Event.REMINDER_DATE+" >= "+startDateSerializer.getSerializedDate()+" AND "+Event.REMINDER_DATE+" <= "+endDateSerializer.getSerializedDate()+" AND "+Event.REMIND_BEFORE+" != "+Utils.REMINDER_BEFORE_NO_REMINDER+" AND "+Event.STATUS+" != "+Utils.TASK_STATE_PAID;

		boolean isOverdueRemind = Preferences.getIsOverdueRemind(context);
		// With the OR, an unpaid bill dated yesterday matches even when no reminder falls today.
		if (isOverdueRemind){
			String pendingBillswhere = Event.EVENT_DATE+" < "+startDateSerializer.getSerializedDate()+" AND "+Event.REMIND_BEFORE+" != "+Utils.REMINDER_BEFORE_NO_REMINDER+" AND "+Event.STATUS+" != "+Utils.TASK_STATE_PAID;
			where = " ( "+where+" ) OR ( "+pendingBillswhere+" ) ";
		}
		
		eBillsCursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

		totalBills =eBillsCursor.getCount();
		// One matching row is enough to open the activity; the count itself is not shown.
		if (totalBills > 0) {
			
			Intent myIntent = new Intent(context, ScheduledActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(myIntent);
		} else {
			// reset alarm and refresh data
			Utils.updateAutoPayEvents(context);
			int AlarmHour = Preferences.getAlarmHours(context);
			int AlarmMin = Preferences.getAlarmMinutes(context);
			AlarmScheduler.SetAlarm(context, false, AlarmHour,AlarmMin);
			AlarmScheduler.SetAlarm(context, true, AlarmHour,AlarmMin);
			updateWidget(context);
		}
		
		// The cursor is closed after either branch, and errors from close are ignored.
		if (eBillsCursor != null) {
			try {
				eBillsCursor.close();
			} catch (Exception e) {
			}
		}
		
	}


    /**
     * Broadcasts APPWIDGET_UPDATE with every WidgetProvider id so each placed widget redraws.
     */
    void updateWidget(Context context){
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        context.sendBroadcast(intent);
    }
	

}
