/*
 * Robolectric tests for recurring bills, reached through RecursiveList as a tab of Main opens it.
 * Each test adds, edits or deletes a series and then queries the content provider. The tests check
 * both the series row in RecursiveEvent and the bill rows in Event, which link back through
 * RECURSIVE_ID. Dates are built with Calendar in UTC, set for every test, so whole days are exact
 * multiples of 86400000 ms. The static helpers open, pick, context and idle click through the UI
 * and idle the paused main looper after each step.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quavivia.android.bills.add.AddRecursiveEvent;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.RecursiveEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: recurring bills, from RecursiveList as the tabs open it. */
@RunWith(RobolectricTestRunner.class)
public class RecurringTest
{
	/**
	 * Holds the JVM's default zone so it can be restored after each test.
	 */
	private TimeZone zone;

	@Before
	public void utc()
	{
		zone = TimeZone.getDefault();
		// Without daylight-saving shifts, adding k weeks of milliseconds to a midnight lands on
		// another midnight, which the repeat test relies on.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void back()
	{
		TimeZone.setDefault(zone);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button (0: the list's first row) and builds the activity it started. */
	static <T extends Activity> T open(Activity from, int button, Class<T> c)
	{
		// Resource ids are never 0, so 0 can serve as the sentinel for the list's first row.
		if (button == 0)
			shadowOf((ListView) from.findViewById(R.id.list)).performItemClick(0);
		else
			from.findViewById(button).performClick();
		idle();
		// The start is read from the application's queue, which catches activities started from
		// any activity, including tab children.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/** RecursiveList as the recurring button of a tab of Main opens it. */
	private static RecursiveList list(int tab, String name)
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getTabHost().setCurrentTab(tab);
		// The tab's child activity is looked up by its id in Main's LocalActivityManager, and its
		// recurring icon is clicked.
		return open(main.getLocalActivityManager().getActivity(name), R.id.recursive_icon, RecursiveList.class);
	}

	private static RecursiveList list()
	{
		return list(0, "Overview");
	}

	static void pick(Activity a, int field, int y, int m, int d)
	{
		a.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based as in Calendar, so (2030, 0, 15) is 15 January 2030.
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static AddRecursiveEvent fill(AddRecursiveEvent a, String title, String amount, int repeat, int[] start, int[] end)
	{
		((EditText) a.findViewById(R.id.event_title)).setText(title);
		((EditText) a.findViewById(R.id.amount)).setText(amount);
		((Spinner) a.findViewById(R.id.repeat)).setSelection(repeat);
		pick(a, R.id.event_date, start[0], start[1], start[2]);
		pick(a, R.id.end_date, end[0], end[1], end[2]);
		a.findViewById(R.id.save).performClick();
		idle();
		return a;
	}

	private static Cursor rows(android.net.Uri uri, String where, String... args)
	{
		// Rows come back in payment_date order so tests can compare them to lists in date order.
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, "payment_date ASC");
	}

	private static long day(int y, int m, int d)
	{
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight of that day in the default
		// zone.
		c.clear();
		c.set(y, m, d);
		return c.getTimeInMillis();
	}

	private static List<Long> dates(String where, String... args)
	{
		List<Long> out = new ArrayList<Long>();
		Cursor c = rows(Event.CONTENT_URI, where, args);
		while (c.moveToNext())
			out.add(c.getLong(c.getColumnIndex(Event.EVENT_DATE)));
		c.close();
		return out;
	}

	/** A series of three monthly bills from 10 Jan 2030, the first one paid; returns its id. */
	private static long series()
	{
		android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(RecursiveEvent.TITLE, "Gas");
		v.put(RecursiveEvent.AMOUNT, "10");
		v.put(RecursiveEvent.EVENT_DATE, day(2030, 0, 10));
		v.put(RecursiveEvent.RECURSIVE_TYPE, 4);
		v.put(RecursiveEvent.RECURSIVE_END_DATE, day(2030, 2, 10));
		v.put(RecursiveEvent.TYPE, 1);
		v.put(RecursiveEvent.REMIND_BEFORE, 2);
		v.put(RecursiveEvent.DESCRIPTION, "");
		// The series id is the last segment of the returned URI and is then stored on each bill as
		// RECURSIVE_ID.
		long id = Long.parseLong(r.insert(RecursiveEvent.CONTENT_URI, v).getLastPathSegment());
		for (int m = 0; m < 3; m++)
		{
			ContentValues b = new ContentValues();
			b.put(Event.TITLE, "Gas");
			b.put(Event.EVENT_DATE, day(2030, m, 10));
			// Only January gets status 1, the paid one; February and March get 2.
			b.put(Event.STATUS, m == 0 ? 1 : 2);
			b.put(Event.RECURSIVE_ID, id);
			r.insert(Event.CONTENT_URI, b);
		}
		return id;
	}

	/** Opens the context menu of the list's first row and picks an entry. */
	static void context(Activity a, int item)
	{
		ListView lv = (ListView) a.findViewById(R.id.list);
		lv.showContextMenuForChild(lv.getChildAt(0));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void editMakesTheBillsAgain()
	{
		series();
		AddRecursiveEvent a = open(list(), 0, AddRecursiveEvent.class);
		assertEquals("Gas", ((EditText) a.findViewById(R.id.event_title)).getText().toString());
		// The stored repeat type 4 shows as spinner position 9.
		assertEquals(9, ((Spinner) a.findViewById(R.id.repeat)).getSelectedItemPosition());
		((EditText) a.findViewById(R.id.event_title)).setText("Water");
		((EditText) a.findViewById(R.id.amount)).setText("7");
		a.findViewById(R.id.save).performClick();
		// Editing updates the existing series rather than adding a second one.
		assertEquals(1, rows(RecursiveEvent.CONTENT_URI, null).getCount());
		assertEquals(1, rows(RecursiveEvent.CONTENT_URI, "title = ? AND amount = ?", "Water", "7").getCount());
		// the paid bill stays, out of the series; the unpaid ones are made again
		assertEquals(1, rows(Event.CONTENT_URI, "title = ? AND status = 1 AND recursive_id = 0", "Gas").getCount());
		// Four rows: the paid January bill, now detached with recursive_id 0, plus three rebuilt
		// unpaid bills, including a new one on 10 January.
		assertEquals(4, rows(Event.CONTENT_URI, null).getCount());
		assertEquals(java.util.Arrays.asList(day(2030, 0, 10), day(2030, 1, 10), day(2030, 2, 10)),
				dates("title = ? AND amount = ? AND status = 2 AND recursive_id > 0", "Water", "7"));
	}

	@Test
	public void deleteDropsUnpaidBillsAndTellsTheWidget()
	{
		series();
		// Context entry 1 deletes the series.
		context(list(), 1);
		assertEquals(0, rows(RecursiveEvent.CONTENT_URI, null).getCount());
		assertEquals(1, rows(Event.CONTENT_URI, null).getCount());
		// Only the paid bill survives, detached from the series.
		assertEquals(1, rows(Event.CONTENT_URI, "status = 1 AND recursive_id = 0").getCount());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is a widget update, so the widget reflects the removed bills.
		assertEquals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void billsOfASeriesOpenInViewBills()
	{
		long id = series();
		RecursiveList list = list();
		assertEquals("Gas", ((android.widget.TextView) list.findViewById(R.id.item_title)).getText().toString());
		// Context entry 2 opens the bills of the series.
		context(list, 2);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewBills.class.getName(), next.getComponent().getClassName());
		// The series id travels as a string extra, not a long.
		assertEquals(id + "", next.getStringExtra(Event.RECURSIVE_ID));
	}

	@Test
	public void addSeriesStoresItAndOneUnpaidBillPerDate()
	{
		AddRecursiveEvent a = open(list(), R.id.add_to_list, AddRecursiveEvent.class);
		((Spinner) a.findViewById(R.id.type)).setSelection(1);
		((Spinner) a.findViewById(R.id.remind)).setSelection(2);
		((CheckBox) a.findViewById(R.id.auto_pay)).setChecked(true);
		((EditText) a.findViewById(R.id.description)).setText("flat");
		a.findViewById(R.id.category_name).performClick();
		ListView cats = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		shadowOf(cats).performItemClick(1); // "Automobile" by name order
		// Position 9 repeats monthly; the end date of 20 April, after the 15th, still lets April's
		// bill be made.
		fill(a, "Rent", "12.5", 9, new int[] { 2030, 0, 15 }, new int[] { 2030, 3, 20 });
		assertEquals(true, a.isFinishing());

		Cursor s = rows(RecursiveEvent.CONTENT_URI, null);
		assertEquals(1, s.getCount());
		s.moveToFirst();
		long id = s.getLong(s.getColumnIndex("_id"));
		assertEquals("Rent", s.getString(s.getColumnIndex(RecursiveEvent.TITLE)));
		// Position 9 is stored as repeat type 4, remind choice 2 as 3, and the second type entry
		// as 2.
		assertEquals(4, s.getInt(s.getColumnIndex(RecursiveEvent.RECURSIVE_TYPE)));
		assertEquals(day(2030, 3, 20), s.getLong(s.getColumnIndex(RecursiveEvent.RECURSIVE_END_DATE)));
		assertEquals(2, s.getInt(s.getColumnIndex(RecursiveEvent.TYPE)));
		assertEquals(3, s.getInt(s.getColumnIndex(RecursiveEvent.REMIND_BEFORE)));
		assertEquals(1, s.getInt(s.getColumnIndex(RecursiveEvent.IS_AUTO_PAY)));
		long cat = s.getLong(s.getColumnIndex(RecursiveEvent.CATERGORY_ID));
		s.close();
		assertEquals(29, cat);

		Cursor b = rows(Event.CONTENT_URI, null);
		assertEquals(4, b.getCount());
		// Four monthly dates from 15 January to 15 April; the 20 April end date adds no fifth.
		long[] want = { day(2030, 0, 15), day(2030, 1, 15), day(2030, 2, 15), day(2030, 3, 15) };
		for (int i = 0; b.moveToNext(); i++)
		{
			assertEquals(want[i], b.getLong(b.getColumnIndex(Event.EVENT_DATE)));
			// Each bill's reminder is one day before its date.
			assertEquals(want[i] - 86400000L, b.getLong(b.getColumnIndex(Event.REMINDER_DATE)));
			assertEquals(2, b.getInt(b.getColumnIndex(Event.STATUS)));
			// Every bill carries the series id and copies amount, description and category from
			// it.
			assertEquals(id, b.getLong(b.getColumnIndex(Event.RECURSIVE_ID)));
			assertEquals(12.5, b.getDouble(b.getColumnIndex(Event.AMOUNT)), 0);
			assertEquals("flat", b.getString(b.getColumnIndex(Event.DESCRIPTION)));
			assertEquals(cat, b.getLong(b.getColumnIndex(Event.CATERGORY_ID)));
		}
		b.close();
	}

	@Test
	public void addRefusesBadEndDateEmptyTitleAndBadAmount()
	{
		RecursiveList list = list(2, "CalendarStyle");
		// The calendar tab passes a date, and the add button forwards it unchanged to the add
		// screen.
		String date = list.getIntent().getStringExtra("date");
		assertNotNull(date);
		list.findViewById(R.id.add_to_list).performClick();
		assertEquals(date, shadowOf(list).getNextStartedActivity().getStringExtra("date"));
		int[] start = { 2030, 5, 1 };
		// An end date of 31 May 2030 before a start of 1 June 2030 is refused.
		fill(open(list, R.id.add_to_list, AddRecursiveEvent.class), "Rent", "5", 9, start, new int[] { 2030, 4, 31 });
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_end_date), ShadowToast.getTextOfLatestToast());
		// A title of only spaces counts as empty.
		fill(open(list, R.id.add_to_list, AddRecursiveEvent.class), "  ", "5", 9, start, start);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_event_title), ShadowToast.getTextOfLatestToast());
		fill(open(list, R.id.add_to_list, AddRecursiveEvent.class), "Rent", "5x", 9, start, start);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
		// None of the refused forms stored a series or a bill.
		assertEquals(0, rows(Event.CONTENT_URI, null).getCount());
		assertEquals(0, rows(RecursiveEvent.CONTENT_URI, null).getCount());
	}

	@Test
	public void repeatChoicesGenerateTheirDates()
	{
		RecursiveList list = list();
		int[] start = { 2027, 0, 31 }, end = { 2028, 2, 1 };
		long last = day(2028, 2, 1);
		// Each of the 16 repeat positions gets its own title so its dates can be queried apart.
		for (int pos = 0; pos < 16; pos++)
		{
			fill(open(list, R.id.add_to_list, AddRecursiveEvent.class), "R" + pos, "1", pos, start, end);
			List<Long> want = new ArrayList<Long>();
			// For position 0 the loop runs once (k == 0), giving a single bill.
			for (int k = 0; pos > 0 || k == 0; k++)
			{
				long d;
				// Positions 1 to 8 repeat every pos weeks; for example, position 2 steps 14 days
				// from 31 January 2027.
				if (pos == 0 || pos <= 8)
				{
					d = day(2027, 0, 31) + k * pos * 7 * 86400000L;
				}
				else
				{
					Calendar c = Calendar.getInstance();
					c.clear();
					// Positions 9 to 14 step pos - 8 months and 15 steps 12; Calendar rolls month
					// 13 into February 2028.
					c.set(2027, k * (pos == 15 ? 12 : pos - 8), 1);
					// The start is the 31st, so each date is clamped to its month's last day; for
					// example, position 9 gives 28 February 2027. Position 10 gives 31 January, 31
					// March and so on up to 31 January 2028, which is 7 dates; 31 March 2028 is
					// past the 1 March end.
					c.set(Calendar.DAY_OF_MONTH, Math.min(31, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
					d = c.getTimeInMillis();
				}
				if (d > last)
					break;
				want.add(d);
			}
			assertEquals("repeat " + pos, want, dates("title = ?", "R" + pos));
		}
		// No repeat stores no series; the single bill has recursive id 0.
		assertEquals(1, dates("title = ? AND recursive_id = 0", "R0").size());
		// Fifteen series: one for each position except 0.
		assertEquals(15, rows(RecursiveEvent.CONTENT_URI, null).getCount());
	}
}
