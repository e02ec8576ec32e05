/*
 * Robolectric tests that drive the reminder path end to end. Each test inserts bills through the
 * content resolver and builds Main so that the daily alarm is armed. It then hands the alarm's
 * saved intent straight to AlarmReceiver and checks what was started, posted as a notification,
 * re-armed or drawn on a widget. Preferences written with pref take effect at the next Main build
 * or alarm fire. Most tests clear the started-activity queue after building Main, so that
 * getNextStartedActivity returns what the alarm started. The replaced AppWidgetManager shadow lets
 * provider-wide redraws reach each widget the test created.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.reminder.AlarmReceiver;
import com.quavivia.android.bills.reminder.AlarmScheduler;
import com.quavivia.android.bills.reminder.ScheduledActivity;
import com.quavivia.android.bills.reminder.SnoozeActivity;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the daily reminder alarm, its message, snooze, the home-screen widget and auto-pay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderWidgetTest.AllInstances.class)
public class ReminderWidgetTest
{
	/** As on Android, updateAppWidget(ComponentName, views) redraws every placed widget of the provider. */
	@Implements(AppWidgetManager.class)
	public static class AllInstances extends ShadowAppWidgetManager
	{
		/**
		 * Replaces the ComponentName overload used for provider-wide redraws.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			// Looks up every widget id created for the provider and hands the views to the per-id
			// overload, so getViewFor(id) in the tests sees the redraw.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Set once per test in setUp; every helper reads and writes through this application's
	 * resolver, preferences and system services.
	 */
	private Application app;
	/**
	 * Currency symbol plus one space, prefixed to each amount in the expected message and widget
	 * strings.
	 */
	private String cur;

	@Before
	public void setUp() throws Exception
	{
		// Sleeps until midnight has passed, so day() offsets taken at setup and the app's notion
		// of today name the same date.
		while (LocalTime.now().isAfter(LocalTime.of(23, 59, 45)))
			Thread.sleep(1000); // "today" must not change during a test
		app = RuntimeEnvironment.getApplication();
		cur = Preferences.getCurrencySymbol(app) + " ";
	}

	/**
	 * Returns today's date shifted by offset days at hour:00:00.000 local time; day(-2, 12) is
	 * noon two days ago. Calendar.add rolls over month and year ends.
	 */
	private static long day(int offset, int hour)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** type 1 pay / 2 receive; status 1 paid / 2 unpaid; remindBefore 1 = no reminder. */
	private Uri bill(String title, int type, String amount, int dueDay, int remindDay, int status, int remindBefore, int autoPay)
	{
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.TYPE, type);
		v.put(Event.AMOUNT, amount);
		// Due and reminder dates sit at noon, well inside their day.
		v.put(Event.EVENT_DATE, day(dueDay, 12));
		v.put(Event.REMINDER_DATE, day(remindDay, 12));
		v.put(Event.STATUS, status);
		v.put(Event.REMIND_BEFORE, remindBefore);
		v.put(Event.IS_AUTO_PAY, autoPay);
		// Returns the new row's Uri; only the auto-pay test keeps it.
		return app.getContentResolver().insert(Event.CONTENT_URI, v);
	}

	/**
	 * Finds the bill by title, so each test keeps titles unique; r[0] is the status and r[1] the
	 * paid date in millis, which the tests expect as 0 when the app set none.
	 */
	private long[] statusAndPaidDate(String title)
	{
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, new String[] {Event.STATUS, Event.PAID_DATE},
				Event.TITLE + " = ?", new String[] {title}, null);
		c.moveToFirst();
		long[] r = {c.getInt(0), c.getLong(1)};
		c.close();
		return r;
	}

	/**
	 * Stores the value under the key's string resource by its runtime type; commit() writes
	 * synchronously, so the next Main build or alarm fire reads it.
	 */
	private void pref(int key, Object value)
	{
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
		else if (value instanceof Integer)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(key), (Integer) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), (String) value).commit();
	}

	private List<ScheduledAlarm> alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The daily repeating alarm; it must target AlarmReceiver. */
	private ScheduledAlarm dailyAlarm()
	{
		// Picks the first alarm repeating every day; one-shot snooze alarms have interval 0 and
		// are skipped.
		for (ScheduledAlarm a : alarms())
			if (a.getIntervalMs() == AlarmManager.INTERVAL_DAY)
			{
				assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
				return a;
			}
		throw new AssertionError("no daily alarm");
	}

	/**
	 * Checks a wake-up alarm due within the next 24 hours at the given local time, compared as
	 * minutes since midnight, e.g. 8:00 is 480.
	 */
	private void assertNextAt(ScheduledAlarm a, int hour, int min)
	{
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		long now = System.currentTimeMillis();
		assertTrue(a.getTriggerAtMs() > now && a.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(a.getTriggerAtMs());
		assertEquals(hour * 60 + min, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
	}

	/** Fires the daily alarm as Android does: the receiver gets the intent AlarmScheduler scheduled. */
	private void fire(ScheduledAlarm a)
	{
		// Calls onReceive directly with the saved intent instead of sending the PendingIntent,
		// then runs work posted to the main looper.
		new AlarmReceiver().onReceive(app, shadowOf(a.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification()
	{
		// Null when nothing is posted under the fixed notification id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ScheduledActivity.NOTIFICATION_ID);
	}

	private String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// Job 1: loading Overview (Main's first tab) sets the daily alarm at the saved reminder time.
	@Test
	public void overviewSetsDailyAlarmAtReminderTime()
	{
		// No alarm exists before Main has been built.
		assertTrue(alarms().isEmpty());
		Robolectric.buildActivity(Main.class).setup();
		assertNextAt(dailyAlarm(), 8, 0); // default time
		assertEquals(1, alarms().size());

		LocalTime now = LocalTime.now(); // a time not after now today moves to tomorrow
		pref(R.string.preference_alarm_hours, now.getHour());
		pref(R.string.preference_alarm_minutes, now.getMinute());
		Robolectric.buildActivity(Main.class).setup();
		// Re-arming replaces the earlier alarm rather than adding a second.
		assertEquals(1, alarms().size());
		assertNextAt(dailyAlarm(), now.getHour(), now.getMinute());
		// At 14:30:40 the alarm for 14:30 lands tomorrow, about 23 h 59 min ahead, hence more than
		// 22 hours.
		assertTrue(dailyAlarm().getTriggerAtMs() > System.currentTimeMillis() + 22 * 3600000L);
	}

	// Job 2 (display 1) and the slip: today's reminders and the overdue count go to ScheduledActivity,
	// started with NO_HISTORY kept alongside NEW_TASK.
	@Test
	public void alarmShowsTodaysBillsAndOverdueCountInScheduledActivity()
	{
		// Client is due in three days but reminded today, so it is listed although not due today.
		bill("Power", 1, "40", 0, 0, 2, 2, 0);
		bill("Client", 2, "100", 3, 0, 2, 3, 0);
		bill("Paid", 1, "7", 0, 0, 1, 2, 0);       // paid: not reminded
		bill("Silent", 1, "8", 0, 0, 2, 1, 0);     // "no reminder"
		bill("Later", 1, "9", 1, 1, 2, 2, 0);      // reminder tomorrow
		bill("Late", 1, "5", -2, -2, 2, 2, 0);     // overdue
		bill("Late paid", 1, "5", -3, -3, 1, 2, 0);
		Robolectric.buildActivity(Main.class).setup();
		// Drops Main's own starts so the next started activity is the alarm's.
		shadowOf(app).clearNextStartedActivities();

		fire(dailyAlarm());
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduledActivity.class.getName(), shown.getComponent().getClassName());
		// Late counts as the single overdue bill; Late paid is paid and left out, giving the
		// singular "bill".
		assertEquals("Receive " + cur + "100 from Client.\nPay " + cur + "40 to Power.\n \n\nYou have 1 overdue bill.",
				shown.getStringExtra("alert_message"));
		int f = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK;
		// Masks the two flags, so other flags may also be set.
		assertEquals(f, shown.getFlags() & f);
		// The default display starts an activity and posts nothing.
		assertNull(notification());

		pref(R.string.preference_remind_overdue, false);
		fire(dailyAlarm());
		assertEquals("Receive " + cur + "100 from Client.\nPay " + cur + "40 to Power.\n",
				shadowOf(app).getNextStartedActivity().getStringExtra("alert_message"));
	}

	// Job 2, nothing to say: auto-pay bills are paid, the alarm is set again from the saved time
	// and the widget is refreshed; nothing is shown.
	@Test
	public void alarmWithNothingToSayPaysAutoBillsReArmsAndRefreshesWidget()
	{
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget);
		Robolectric.buildActivity(Main.class).setup();
		shadowOf(app).clearNextStartedActivities();
		// With overdue reminding off, the overdue Late bill adds nothing to say, and Rent has no
		// reminder.
		pref(R.string.preference_remind_overdue, false);
		bill("Late", 1, "5", -2, -2, 2, 2, 0);
		bill("Rent", 1, "30", 0, 0, 2, 1, 1);
		// Set after Main armed 8:00, so the 6:10 that 232 expects can only come from the fire
		// re-reading preferences.
		pref(R.string.preference_alarm_hours, 6);
		pref(R.string.preference_alarm_minutes, 10);

		fire(dailyAlarm());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(notification());
		assertEquals(1, statusAndPaidDate("Rent")[0]);
		assertNextAt(dailyAlarm(), 6, 10);
		View w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		// Late is the one overdue unpaid bill.
		assertEquals("1", text(w, R.id.overdueCount));
		assertEquals("0", text(w, R.id.todayCount)); // Rent was paid before the redraw
	}

	// Job 2, display 2: a notification whose tap opens Main and whose action snoozes; the alarm is
	// set again. Only overdue bills: the message starts with the plural count.
	@Test
	public void alarmPostsNotificationThatOpensMainAndSnoozes()
	{
		pref(R.string.preference_remind_display, "2");
		bill("Late", 1, "5", -2, -2, 2, 2, 0);
		// A receivable bill also counts as overdue, giving the plural count of 2.
		bill("Late 2", 2, "5", -1, -1, 2, 2, 0);
		Robolectric.buildActivity(Main.class).setup();
		shadowOf(app).clearNextStartedActivities();
		ScheduledAlarm daily = dailyAlarm();
		// Cancels the daily alarm, so the assertion at 261 proves that the fire itself re-armed
		// it.
		AlarmScheduler.SetAlarm(app, false, 8, 0);
		assertTrue(alarms().isEmpty());
		fire(daily);
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification n = notification();
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// With no bill reminded today, the text holds only the overdue sentence.
		assertEquals("You have 2 overdue bills.",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		// The first action is Snooze.
		assertEquals(app.getString(R.string.snooze), n.actions[0].title);
		assertEquals(SnoozeActivity.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
		assertNextAt(dailyAlarm(), 8, 0);
	}

	// Job 3: ScheduledActivity, started by the alarm, shows the message; Dismiss closes it, Snooze
	// hands over to SnoozeActivity.
	@Test
	public void scheduledActivityShowsMessageAndDismissesOrSnoozes()
	{
		bill("Power", 1, "40", 0, 0, 2, 2, 0);
		Robolectric.buildActivity(Main.class).setup();
		shadowOf(app).clearNextStartedActivities();
		fire(dailyAlarm());
		Intent shown = shadowOf(app).getNextStartedActivity();

		// Builds the activity from the very intent the alarm started.
		Activity a = Robolectric.buildActivity(ScheduledActivity.class, shown).setup().get();
		assertEquals("Pay " + cur + "40 to Power.\n", text(a.getWindow().getDecorView(), R.id.alert_message));
		a.findViewById(R.id.dismiss).performClick();
		assertTrue(a.isFinishing());
		// Dismiss starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		// A fresh instance, since the first one has finished.
		a = Robolectric.buildActivity(ScheduledActivity.class, shown).setup().get();
		a.findViewById(R.id.snooze).performClick();
		assertTrue(a.isFinishing());
		assertEquals(SnoozeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// Job 4: the notification's Snooze clears it and has the reminder fire again after the
	// snooze minutes, beside the daily alarm.
	@Test
	public void snoozeFiresReminderAgainAfterSnoozeMinutes()
	{
		pref(R.string.preference_remind_display, "2");
		// Snooze minutes are stored as a string.
		pref(R.string.preference_snooze, "5");
		bill("Power", 1, "40", 0, 0, 2, 2, 0);
		Robolectric.buildActivity(Main.class).setup();
		fire(dailyAlarm());
		Intent snooze = shadowOf(notification().actions[0].actionIntent).getSavedIntent();

		long before = System.currentTimeMillis();
		// Only create() is run: SnoozeActivity finishes during onCreate.
		Activity s = Robolectric.buildActivity(SnoozeActivity.class, snooze).create().get();
		assertTrue(s.isFinishing());
		assertNull(notification());
		// The daily alarm plus one snooze alarm.
		assertEquals(2, alarms().size());
		// Picks whichever of the two is not the daily one.
		ScheduledAlarm again = alarms().get(0) == dailyAlarm() ? alarms().get(1) : alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, again.getType());
		// Interval 0: the snooze fires once and does not repeat.
		assertEquals(0, again.getIntervalMs());
		// Window of 300000 ms after the time before and after SnoozeActivity ran, absorbing the
		// time the activity took.
		assertTrue(again.getTriggerAtMs() >= before + 5 * 60000 && again.getTriggerAtMs() <= System.currentTimeMillis() + 5 * 60000);
		fire(again);
		// The snoozed fire posts the same message again.
		assertEquals("Pay " + cur + "40 to Power.\n", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	// Job 5: the widget counts and sums unpaid bills overdue, due today and due in the next ten
	// days; it refreshes on the app's update broadcast and a tap opens Main.
	@Test
	public void widgetShowsUnpaidTotalsRefreshesAndOpensMain()
	{
		AppWidgetManager m = AppWidgetManager.getInstance(app);
		int id = shadowOf(m).createWidget(WidgetProvider.class, R.layout.widget);
		View w = shadowOf(m).getViewFor(id);
		assertEquals("Bills Monitor", text(w, R.id.title));
		// Before any bill exists, the counts start at zero.
		assertEquals("0", text(w, R.id.overdueCount));

		bill("Old", 1, "10", -30, -30, 2, 2, 0);
		bill("Late", 2, "5.5", -1, -1, 2, 2, 0);
		bill("Old paid", 1, "99", -1, -1, 1, 2, 0);
		bill("Now", 1, "20", 0, 0, 2, 2, 0);
		bill("Soon", 1, "7", 1, 1, 2, 2, 0);
		bill("Tenth", 1, "3", 10, 10, 2, 2, 0);
		bill("Far", 1, "50", 11, 11, 2, 2, 0);
		// Sends the same update broadcast the system would, listing every created widget id.
		Intent update = new Intent(app, WidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, m.getAppWidgetIds(new ComponentName(app, WidgetProvider.class)));
		app.sendBroadcast(update);
		shadowOf(Looper.getMainLooper()).idle();

		w = shadowOf(m).getViewFor(id);
		// Old (30 days late) and Late (1 day) count; Old paid does not: 10 + 5.5 = 15.5.
		assertEquals("2", text(w, R.id.overdueCount));
		assertEquals(cur + "15.5", text(w, R.id.overdueAmount));
		assertEquals("1", text(w, R.id.todayCount));
		assertEquals(cur + "20", text(w, R.id.todayAmount));
		// Despite the view ids, the window is ten days: Soon (+1) and Tenth (+10) give 7 + 3 = 10,
		// while Far at +11 is left out.
		assertEquals("2", text(w, R.id.nextSevenDaysCount));
		assertEquals(cur + "10", text(w, R.id.nextSevenDaysAmount));

		// The tap on the whole layout starts Main.
		w.findViewById(R.id.widget_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// Job 6: loading Overview pays unpaid auto-pay bills due by the end of today, dated on their due day.
	@Test
	public void autoPayMarksUnpaidAutoBillsDueByTodayPaid()
	{
		// Every bill here has remindBefore 1, so no reminder interferes.
		Uri u = bill("Past", 1, "10", -3, -3, 2, 1, 1);
		bill("Today", 1, "10", 0, 0, 2, 1, 1);
		bill("Tomorrow", 1, "10", 1, 1, 2, 1, 1);
		bill("Manual", 1, "10", -1, -1, 2, 1, 0);
		bill("Done", 1, "10", -2, -2, 1, 1, 1);
		Robolectric.buildActivity(Main.class).setup();

		// The paid date equals the due date at noon, not the time of paying.
		assertArrayEquals(new long[] {1, day(-3, 12)}, statusAndPaidDate("Past"));
		assertArrayEquals(new long[] {1, day(0, 12)}, statusAndPaidDate("Today"));
		// Due tomorrow, so not yet paid.
		assertEquals(2, statusAndPaidDate("Tomorrow")[0]);
		// Not auto-pay, so it stays unpaid though overdue.
		assertEquals(2, statusAndPaidDate("Manual")[0]);
		// Already paid: left untouched, paid date still 0.
		assertArrayEquals(new long[] {1, 0}, statusAndPaidDate("Done"));
	}
}
