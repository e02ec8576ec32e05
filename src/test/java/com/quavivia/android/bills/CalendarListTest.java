/*
 * Covers Main's calendar tab (index 2) and list tab (index 3), the bill rows they share, the
 * Templates list and ViewBills. Bills are seeded through the content provider with dates built by
 * DateSerializer. tab builds a fresh Main and uses the menu's go-to picker to move to a given day,
 * so each check starts from a known month. Rows are bound directly through the adapter,
 * context-menu actions are fed through item, and event reads a bill back to confirm what a click
 * stored.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.PartialPayment;
import com.quavivia.android.bills.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar and list tabs, the bill rows and ViewBills (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class CalendarListTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by tab, so a test can later switch tabs on the same Main to force a child activity to
	 * resume.
	 */
	private Main main;

	/**
	 * Stores every value as its String.valueOf text and takes the new row's id from the last path
	 * segment of the returned Uri.
	 */
	private long insert(Uri uri, Object... pairs)
	{
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return Long.parseLong(app.getContentResolver().insert(uri, v).getLastPathSegment());
	}

	/** A bill of January 2025 (month 0-based in the app's way) unless a month is given. */
	private long bill(String title, double amount, int status, int type, int month, int day, Object... more)
	{
		// Every bill is dated in the fixed year at 09:00, so it falls inside its day but is not at
		// the midnight value the add buttons pass.
		Object[] p = { Event.TITLE, title, Event.AMOUNT, amount, Event.STATUS, status, Event.TYPE, type,
				Event.EVENT_DATE, new DateSerializer(2025, month, day, 9, 0).getSerializedDate() };
		// Extra column/value pairs are appended after the base ones. For example, bill("Rent",
		// 100, 2, 1, 0, 3, Event.CATERGORY_ID, rent) also sets the category.
		Object[] all = new Object[p.length + more.length];
		System.arraycopy(p, 0, all, 0, p.length);
		System.arraycopy(more, 0, all, p.length, more.length);
		return insert(Event.CONTENT_URI, all);
	}

	private void pref(int key, String value)
	{
		// commit writes synchronously, so the preference is in place before the next screen reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens tab n of Main and goes, through the menu's "go to", to the given day of 2025. */
	private Activity tab(int n, int month, int day)
	{
		// A fresh Main per call keeps state from an earlier tab call out of the test. The idle
		// after switching lets the child activity finish its setup before the menu is used.
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.getTabHost().setCurrentTab(n);
		idle();
		// menu_goto opens a DatePickerDialog. Setting its date and pressing the positive button
		// moves the current tab to that month and day.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_goto)));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(2025, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return main.getCurrentActivity();
	}

	private static <T extends View> T view(Activity a, int id)
	{
		return a.findViewById(id);
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String money(double amount)
	{
		return Preferences.getFormattedCurrency(app, amount + "");
	}

	private static int res(View v)
	{
		// Robolectric records which resource a drawable was loaded from. This only identifies
		// drawables that came from resources, so the row's category colour is checked as a
		// ColorDrawable instead.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private Intent started()
	{
		return shadowOf(app).getNextStartedActivity();
	}

	private static View row(ListView list, int position)
	{
		// Passing null as convertView binds a new row for each call, so two calls never share a
		// view.
		return list.getAdapter().getView(position, null, list);
	}

	/** A context-menu item for the row of bill id. */
	private static MenuItem item(int id, long bill)
	{
		// onContextItemSelected reads the bill id from the menu info. The view and position are
		// left null and 0, so only the id matters.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, bill);
		return new RoboMenuItem(id)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return info;
			}
		};
	}

	private Cursor event(long id)
	{
		// Uses CalendarStyle's own projection, so the column indexes match what the screens read.
		// When the bill is gone, the cursor is empty and the tests check its count.
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, "_id = ?",
				new String[] { id + "" }, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * The month grid is the selected month padded to whole weeks with greyed days of the
	 * neighbouring months. Bill days carry a mark, and the selected day has its own background.
	 */
	@Test
	public void calendarTabShowsTheMonthWithItsBillsAndDays()
	{
		long unpaid = bill("Rent", 100, 2, 1, 0, 10);
		bill("Water", 30, 1, 1, 0, 10);
		bill("Salary", 500, 1, 2, 0, 12);
		Activity cal = tab(2, 0, 15);
		assertEquals("CalendarStyle", cal.getClass().getSimpleName());
		assertEquals("January 2025", ((TextView) view(cal, R.id.currentMonth)).getText().toString());
		ListAdapter names = ((GridView) view(cal, R.id.calendar_day_names)).getAdapter();
		assertEquals(7, names.getCount());
		assertEquals("Sun", names.getItem(0));
		assertEquals("Sat", names.getItem(6));
		GridView grid = view(cal, R.id.calendar);
		// 1 January 2025 is a Wednesday: 29-31 December lead, greyed, and 1 February closes the last week.
		assertEquals(35, grid.getCount());
		// With 3 leading cells, January day n sits at position n + 2: the 10th at 12, the 12th at
		// 14, the 13th at 15, and the 15th, the day tab selected, at 17. 3 + 31 + 1 = 35 cells
		// makes five weeks.
		View dec29 = grid.getChildAt(0), jan10 = grid.getChildAt(12), jan12 = grid.getChildAt(14), jan13 = grid.getChildAt(15);
		assertEquals("29", text(dec29, R.id.day));
		assertEquals(0xFFCCB090, ((TextView) dec29.findViewById(R.id.day)).getCurrentTextColor());
		assertEquals("10", text(jan10, R.id.day));
		assertEquals(0xFF907961, ((TextView) jan10.findViewById(R.id.day)).getCurrentTextColor());
		// One unpaid bill marks the day unpaid; a day of paid bills only is marked paid.
		assertEquals(R.drawable.mark, res(jan10.findViewById(R.id.event_indicator)));
		assertEquals(R.drawable.green_mark, res(jan12.findViewById(R.id.event_indicator)));
		assertNull(jan13.findViewById(R.id.event_indicator).getBackground());
		assertEquals(R.drawable.brown_gradient_bg, res(grid.getChildAt(17)));

		// A tap lists the day's bills with their totals.
		grid.performItemClick(jan10, 12, 12);
		idle();
		ListView list = view(cal, R.id.event_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.paid) + ": " + money(30), ((TextView) view(cal, R.id.paid)).getText().toString());
		assertEquals(app.getString(R.string.unpaid) + ": " + money(100), ((TextView) view(cal, R.id.unpaid)).getText().toString());
		assertEquals(View.GONE, view(cal, R.id.no_event).getVisibility());
		grid = view(cal, R.id.calendar);
		grid.performItemClick(grid.getChildAt(15), 15, 15);
		idle();
		assertEquals(0, ((ListView) view(cal, R.id.event_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, view(cal, R.id.no_event).getVisibility());
		assertEquals("", ((TextView) view(cal, R.id.paid)).getText().toString());

		// A long press opens AddEvent on that day; the add and recurring buttons on the selected one.
		grid = view(cal, R.id.calendar);
		// The listener is called directly with the cell of the 12th. Besides launching AddEvent
		// with that day's midnight value, it makes the 12th the selected day, which the add button
		// then passes too.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(14), 14, 14);
		Intent add = started();
		assertEquals(AddEvent.class.getName(), add.getComponent().getClassName());
		assertEquals(new DateSerializer(2025, 0, 12, 0, 0).getSerializedDate() + "", add.getStringExtra("date"));
		view(cal, R.id.add).performClick();
		assertEquals(new DateSerializer(2025, 0, 12, 0, 0).getSerializedDate() + "", started().getStringExtra("date"));
		view(cal, R.id.recursive_icon).performClick();
		assertEquals(RecursiveList.class.getName(), started().getComponent().getClassName());

		// Previous and next month.
		view(cal, R.id.prevMonth).performClick();
		assertEquals("December 2024", ((TextView) view(cal, R.id.currentMonth)).getText().toString());
		view(cal, R.id.nextMonth).performClick();
		view(cal, R.id.nextMonth).performClick();
		assertEquals("February 2025", ((TextView) view(cal, R.id.currentMonth)).getText().toString());

		// The "more" drop-down goes back to today.
		view(cal, R.id.more).performClick();
		ListView more = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
		DateSerializer today = new DateSerializer();
		assertEquals(Utils.getMonthAsString(today.getMonth()) + " " + today.getYear(),
				((TextView) view(cal, R.id.currentMonth)).getText().toString());
		// Nothing in this walk through the tab may change a stored bill, so the unpaid bill keeps
		// status 2.
		assertEquals(2, event(unpaid).getInt(event(unpaid).getColumnIndex(Event.STATUS)));
	}

	/**
	 * Moving on from the 31st selects the last day of the shorter month, the 28th, rather than
	 * running over into the month after. That day's bill is listed, and the add button uses that
	 * date.
	 */
	@Test
	public void nextMonthFromThe31stKeepsToTheShorterMonth()
	{
		bill("Phone", 40, 2, 1, 1, 28);
		Activity cal = tab(2, 0, 31);
		view(cal, R.id.nextMonth).performClick();
		assertEquals("February 2025", ((TextView) view(cal, R.id.currentMonth)).getText().toString());
		assertEquals(1, ((ListView) view(cal, R.id.event_list)).getAdapter().getCount());
		view(cal, R.id.add).performClick();
		assertEquals(new DateSerializer(2025, 1, 28, 0, 0).getSerializedDate() + "", started().getStringExtra("date"));
	}

	@Test
	public void calendarThemeFromPreferencesStylesTheTab()
	{
		bill("Rent", 100, 2, 1, 0, 10);
		// Calendar theme "2" swaps the header and day-name backgrounds. It fills a bill's day cell
		// (position 12, the 10th) instead of drawing a mark, and draws a circle on the selected
		// cell (17).
		pref(R.string.preference_calendar, "2");
		Activity cal = tab(2, 0, 15);
		assertEquals(R.drawable.red_gradient_bg, res(view(cal, R.id.calendar_header)));
		assertEquals(R.drawable.light_gray_gradient, res(view(cal, R.id.calendar_day_names)));
		// This theme fills the day of a bill instead of drawing a mark.
		assertEquals(R.drawable.red_indicator, res(((GridView) view(cal, R.id.calendar)).getChildAt(12)));
		assertEquals(R.drawable.red_circle, res(((GridView) view(cal, R.id.calendar)).getChildAt(17)));
		// The orange theme colours Sunday's name.
		pref(R.string.preference_calendar, "7");
		// Switching away and back makes the calendar resume, which is where the new theme
		// preference is read.
		main.getTabHost().setCurrentTab(3);
		main.getTabHost().setCurrentTab(2);
		idle();
		GridView names = view(cal, R.id.calendar_day_names);
		assertEquals(0xFFFF5722, ((TextView) names.getChildAt(0)).getCurrentTextColor());
		assertEquals(0xFF344850, ((TextView) names.getChildAt(1)).getCurrentTextColor());
		assertEquals(R.drawable.dark_orange_bg, res(view(cal, R.id.calendar_header)));
	}

	/**
	 * The list tab hides the grid (height 0) and lists the shown month's bills with their totals.
	 * The filter popup's second entry keeps only payable bills, stores that choice as ID_PAYABLE,
	 * and swaps the style icon.
	 */
	@Test
	public void listTabShowsOneMonthAndFiltersByType()
	{
		bill("Rent", 100, 2, 1, 0, 3);
		bill("Salary", 500, 1, 2, 0, 25);
		bill("Phone", 40, 2, 1, 1, 2);
		Activity list = tab(3, 0, 15);
		assertEquals("ListStyle", list.getClass().getSimpleName());
		assertEquals(0, ((GridView) view(list, R.id.calendar)).getHeight());
		assertEquals("January 2025", ((TextView) view(list, R.id.currentMonth)).getText().toString());
		ListView lv = view(list, R.id.event_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(app.getString(R.string.paid) + ": " + money(500), ((TextView) view(list, R.id.paid)).getText().toString());
		assertEquals(app.getString(R.string.unpaid) + ": " + money(100), ((TextView) view(list, R.id.unpaid)).getText().toString());
		view(list, R.id.nextMonth).performClick();
		assertEquals("February 2025", ((TextView) view(list, R.id.currentMonth)).getText().toString());
		assertEquals(1, ((ListView) view(list, R.id.event_list)).getAdapter().getCount());
		view(list, R.id.prevMonth).performClick();

		// The style button's popup picks payable bills only; the choice is kept and its icon follows.
		View style = view(list, R.id.style);
		assertEquals(View.VISIBLE, style.getVisibility());
		assertEquals(R.drawable.filter, res(style));
		style.performClick();
		ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		// The popup holds 3 entries, and child 1 is the payable filter.
		assertEquals(3, items.getChildCount());
		items.getChildAt(1).performClick();
		assertEquals(CalendarStyle.ID_PAYABLE, Preferences.getListTypeVisible(app));
		lv = view(list, R.id.event_list);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Rent", text(row(lv, 0), R.id.item_title));
		assertEquals(R.drawable.filter_payable, res(view(list, R.id.style)));
		// The filter survives leaving and re-entering the tab because it is read back from
		// preferences on resume.
		main.getTabHost().setCurrentTab(2);
		main.getTabHost().setCurrentTab(3);
		idle();
		assertEquals(R.drawable.filter_payable, res(view(list, R.id.style)));
		assertEquals(1, ((ListView) view(list, R.id.event_list)).getAdapter().getCount());

		// The "more" drop-down's current month.
		view(list, R.id.more).performClick();
		ListView more = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
		DateSerializer today = new DateSerializer();
		assertEquals(Utils.getMonthAsString(today.getMonth()) + " " + today.getYear(),
				((TextView) view(list, R.id.currentMonth)).getText().toString());
	}

	/**
	 * A row shows what is still owed: Rent of 100 with a payment of 30 shows 70. Its description
	 * ends with the category name, or no_category, and the type. The category colour fills
	 * priority_color, and the status text says either mark-as-paid or paid.
	 */
	@Test
	public void billRowsShowWhatIsOwedAndActOnTheirBill()
	{
		long rent = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Housing", Category.COLOR, 0xFF3366CC);
		long a = bill("Rent", 100, 2, 1, 0, 3, Event.CATERGORY_ID, rent);
		insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, a, PartialPayment.AMOUNT, 30,
				PartialPayment.PAID_DATE, new DateSerializer(2025, 0, 2, 0, 0).getSerializedDate());
		long b = bill("Salary", 500, 1, 2, 0, 4);
		long c = bill("Phone", 40, 2, 1, 0, 5);
		Activity list = tab(3, 0, 15);
		ListView lv = view(list, R.id.event_list);
		// Rows come by title: Phone, Rent, Salary.
		View r = row(lv, 1);
		assertEquals("Rent", text(r, R.id.item_title));
		assertEquals(money(70), text(r, R.id.amount));
		assertTrue(text(r, R.id.description).endsWith("Housing  " + app.getString(R.string.payable)));
		assertEquals(0xFF3366CC, ((ColorDrawable) r.findViewById(R.id.priority_color).getBackground()).getColor());
		assertEquals(app.getString(R.string.mark_as_paid), text(r, R.id.status));
		View s = row(lv, 2);
		assertEquals(money(500), text(s, R.id.amount));
		assertTrue(text(s, R.id.description).endsWith(app.getString(R.string.no_category) + "  " + app.getString(R.string.receivable)));
		assertEquals(app.getString(R.string.status_paid), text(s, R.id.status));

		// A tap opens the bill; the context menu edits or deletes it.
		lv.performItemClick(r, 1, a);
		assertEquals(a + "", started().getStringExtra("_id"));
		assertTrue(list.onContextItemSelected(item(R.id.context_edit, b)));
		Intent e = started();
		assertEquals(AddEvent.class.getName(), e.getComponent().getClassName());
		assertEquals(b + "", e.getStringExtra("_id"));

		// Mark as paid asks a date and marks that bill paid.
		row(lv, 0).findViewById(R.id.status).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(2025, 0, 20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, event(c).getInt(event(c).getColumnIndex(Event.STATUS)));
		assertEquals(new DateSerializer(2025, 0, 20, 0, 0).getSerializedDate(), event(c).getLong(event(c).getColumnIndex(Event.PAID_DATE)));
		assertEquals(2, event(a).getInt(event(a).getColumnIndex(Event.STATUS)));

		// Deleting refreshes the list and its totals.
		assertTrue(list.onContextItemSelected(item(R.id.context_delete, b)));
		assertEquals(0, event(b).getCount());
		assertEquals(app.getString(R.string.paid) + ": " + money(40), ((TextView) view(list, R.id.paid)).getText().toString());
		assertEquals(2, ((ListView) view(list, R.id.event_list)).getAdapter().getCount());
	}

	/**
	 * Row 0's view, bound to unpaid Rent, is reused as convertView for paid Salary. Clicking its
	 * status must open no dialog, checked by the latest dialog staying the same, and Rent must
	 * keep status 2.
	 */
	@Test
	public void recycledPaidRowDoesNotMarkTheBillShownBeforeInIt()
	{
		long unpaid = bill("Rent", 100, 2, 1, 0, 3);
		bill("Salary", 500, 1, 2, 0, 4);
		ListView lv = view(tab(3, 0, 15), R.id.event_list);
		Dialog before = ShadowDialog.getLatestDialog();
		View r = lv.getAdapter().getView(1, row(lv, 0), lv);
		assertEquals("Salary", text(r, R.id.item_title));
		r.findViewById(R.id.status).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(2, event(unpaid).getInt(event(unpaid).getColumnIndex(Event.STATUS)));
	}

	@Test
	public void templateRowsShowTheTemplateAmount()
	{
		long t = insert(Template.CONTENT_URI, Template.TITLE, "Gym", Template.AMOUNT, 50, Template.STATUS, 2, Template.TYPE, 1);
		long b = bill("Rent", 100, 2, 1, 0, 3);
		// The template and the bill are each the first row of their tables, so they share id 1. A
		// payment of 20 tied to that id must not be subtracted from the template, whose row still
		// shows 50.
		assertEquals(t, b);
		insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, b, PartialPayment.AMOUNT, 20,
				PartialPayment.PAID_DATE, new DateSerializer(2025, 0, 2, 0, 0).getSerializedDate());
		Activity templates = Robolectric.buildActivity(Templates.class).setup().get();
		ListView lv = view(templates, R.id.list);
		assertEquals("Gym", text(row(lv, 0), R.id.item_title));
		assertEquals(money(50), text(row(lv, 0), R.id.amount));
	}

	private Activity viewBills(String key, String value, String key2, String value2)
	{
		// Each key is sent as a String extra. The second pair is added only when a second key is
		// given.
		Intent i = new Intent(app, ViewBills.class).putExtra(key, value);
		if (key2 != null)
			i.putExtra(key2, value2);
		return Robolectric.buildActivity(ViewBills.class, i).setup().get();
	}

	/**
	 * ViewBills lists one category, one recurring series, or one type and status combination, with
	 * a matching header. Month navigation, add and style buttons are hidden.
	 */
	@Test
	public void viewBillsListsACategorySeriesOrTypeAndStatus()
	{
		long home = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Housing");
		long rent = bill("Rent", 100, 2, 1, 0, 3, Event.CATERGORY_ID, home, Event.RECURSIVE_ID, 7);
		bill("Rent", 100, 1, 1, 1, 3, Event.CATERGORY_ID, home, Event.RECURSIVE_ID, 7);
		bill("Salary", 500, 1, 2, 0, 4);
		bill("Phone", 40, 2, 1, 5, 5);

		Activity v = viewBills(Event.CATERGORY_ID, home + "", null, null);
		assertEquals("Housing", ((TextView) view(v, R.id.currentMonth)).getText().toString());
		assertEquals(2, ((ListView) view(v, R.id.event_list)).getAdapter().getCount());
		// The two Housing bills fall in different months but are listed together: one paid and one
		// unpaid, 100 each.
		assertEquals(app.getString(R.string.paid) + ": " + money(100), ((TextView) view(v, R.id.paid)).getText().toString());
		assertEquals(app.getString(R.string.unpaid) + ": " + money(100), ((TextView) view(v, R.id.unpaid)).getText().toString());
		assertEquals(View.GONE, view(v, R.id.prevMonth).getVisibility());
		assertEquals(View.GONE, view(v, R.id.add).getVisibility());
		assertEquals(View.GONE, view(v, R.id.style).getVisibility());
		// A delete refreshes the totals.
		assertTrue(v.onContextItemSelected(item(R.id.context_delete, rent)));
		assertEquals(1, ((ListView) view(v, R.id.event_list)).getAdapter().getCount());
		// Deleting the unpaid Rent leaves one row and drops the unpaid total to 0.
		assertEquals(app.getString(R.string.unpaid) + ": " + money(0), ((TextView) view(v, R.id.unpaid)).getText().toString());
		// Set up again at the resume after launch and refreshed by the delete, it keeps only the list's cursor.
		assertEquals(1, shadowOf(v).getManagedCursors().size());

		// Only the month-1 Rent of series 7 remains after the delete, so the series list has one
		// row.
		v = viewBills(Event.RECURSIVE_ID, "7", null, null);
		assertEquals(app.getString(R.string.recursive_event), ((TextView) view(v, R.id.currentMonth)).getText().toString());
		assertEquals(1, ((ListView) view(v, R.id.event_list)).getAdapter().getCount());

		// Type 1 with status 2 lists only Phone and builds the header from the unpaid and payable
		// labels. A tap starts the bill screen with the row's id.
		v = viewBills(Event.TYPE, "1", Event.STATUS, "2");
		assertEquals(app.getString(R.string.unpaid) + " " + app.getString(R.string.payable) + " Bills",
				((TextView) view(v, R.id.currentMonth)).getText().toString());
		ListView lv = view(v, R.id.event_list);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Phone", text(row(lv, 0), R.id.item_title));
		lv.performItemClick(row(lv, 0), 0, lv.getAdapter().getItemId(0));
		assertEquals(lv.getAdapter().getItemId(0) + "", started().getStringExtra("_id"));
	}

	@Test
	public void viewBillsClosesOnAnInvalidExtraAndKeepsItsBackButton()
	{
		// A type or status outside the handled values, an unknown category id or an unknown key
		// each make ViewBills finish at once.
		assertTrue(viewBills(Event.TYPE, "5", null, null).isFinishing());
		assertTrue(viewBills(Event.STATUS, "3", null, null).isFinishing());
		assertTrue(viewBills(Event.CATERGORY_ID, "999", null, null).isFinishing());
		assertTrue(viewBills("other", "1", null, null).isFinishing());
		// With the back-button preference on, the style button is shown as a back button, and
		// clicking it finishes the screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.preference_back_button), true).commit();
		Activity v = viewBills(Event.TYPE, "2", null, null);
		assertFalse(v.isFinishing());
		View back = view(v, R.id.style);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(v.isFinishing());
	}
}
