/*
 * Robolectric tests for CustomList, Search, BulkDelete, Export and Statistics. Each screen is
 * reached the way the app opens it: from a row of Main's More tab, a preference or a button. Bills
 * are inserted in the current month through insert, and each test checks lists, totals, toasts,
 * started intents or exported files. comeBack stands in for Android's requery of managed cursors
 * when a screen is left and resumed. Without that step, a screen reopened after data changes would
 * still show the old rows. The static now, captured once, fixes the year and month that every
 * helper and expected value uses.
 */
package com.quavivia.android.bills;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.PartialPayment;
import com.quavivia.android.bills.stats.BarChartActivity;
import com.quavivia.android.bills.stats.ChartView;
import com.quavivia.android.bills.stats.MonthlyIncomeExpenseActivity;
import com.quavivia.android.bills.stats.PieChartActivity;
import com.quavivia.android.bills.stats.ShowChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CustomList, Search, BulkDelete, Export and Statistics, each opened the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read once when the class loads; year and month for all tests come from here.
	 */
	static final Calendar now = Calendar.getInstance();

	/** A bill on the given day of the current month at the given hour. */
	long insert(String title, int type, int status, double amount, int day, int hour, Object... more)
	{
		// The event date is built from year, 0-based month and day; day 0 falls on the last day of
		// the month before.
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.TYPE, type);
		v.put(Event.STATUS, status);
		v.put(Event.AMOUNT, amount);
		v.put(Event.EVENT_DATE, new DateSerializer(now.get(Calendar.YEAR), now.get(Calendar.MONTH), day, hour, 0).getSerializedDate());
		// Extra key and value pairs, each value stored through String.valueOf; a later EVENT_DATE
		// pair overwrites the computed date.
		for (int i = 0; i < more.length; i += 2)
			v.put((String) more[i], String.valueOf(more[i + 1]));
		// Returns the new row id parsed from the inserted Uri.
		return ContentUris.parseId(app.getContentResolver().insert(Event.CONTENT_URI, v));
	}

	/** Opens row `row` of Main's More tab and builds the screen it starts. */
	<T extends Activity> ActivityController<T> fromMore(int row, Class<T> cls)
	{
		// Like TemplatesCategoriesTest's helper, but clicks with the row's real view and passes
		// row as both position and id, then returns the controller so a test can pause and resume
		// the screen.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		ListView l = ((More) main.getLocalActivityManager().getActivity("More")).getListView();
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	void click(Activity a, int id)
	{
		// Idles the main looper after the click so posted work has finished before the caller
		// asserts.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the adapter's titles in list order with single spaces.
	 */
	String titles(ListView l)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
		{
			Cursor c = (Cursor) l.getAdapter().getItem(i);
			s.append(c.getString(c.getColumnIndex(Event.TITLE))).append(' ');
		}
		return s.toString().trim();
	}

	/** Leaves the screen and comes back; Android requeries the cursors it manages (Robolectric doesn't). */
	void comeBack(ActivityController<? extends Activity> ctl)
	{
		// Stops the screen first, then requeries each managed cursor.
		ctl.pause().stop();
		for (Cursor c : shadowOf(ctl.get()).getManagedCursors())
			assertTrue("a managed cursor was closed", c.requery());
		ctl.restart().start().resume();
	}

	String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Formats through the app's own currency formatter; 60 is passed as "60.0".
	 */
	String money(double v)
	{
		return Preferences.getFormattedCurrency(app, v + "");
	}

	File exported(String name)
	{
		// Exports land in a folder named after the app on external storage.
		return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + name);
	}

	@Test
	public void customListTotalsByTypeOpensRowsAndExportsJustItsList() throws Exception
	{
		insert("Dinner", 2, 1, 30, 1, 9);
		long cable = insert("Cable", 1, 2, 100, 1, 10);
		long bank = insert("Bank", 1, 1, 40, 1, 11);
		insert("Apple", 2, 2, 25, 1, 12);
		insert("Old", 1, 2, 500, 0, 12); // day 0: the last day of the month before
		ContentValues v = new ContentValues();
		v.put(PartialPayment.EVENT_ID, cable);
		v.put(PartialPayment.AMOUNT, 20);
		// A partial payment of 20 against Cable.
		app.getContentResolver().insert(PartialPayment.CONTENT_URI, v);

		CustomList a = fromMore(0, CustomList.class).get();
		ListView list = (ListView) a.findViewById(R.id.event_list);
		// The current month at first, all statuses: the bill of last month is left out.
		assertEquals(Preferences.getFormattedDate(app, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1), text(a, R.id.start_date));
		assertEquals("Apple Bank Cable Dinner", titles(list));
		// Bank 40 plus Cable's partial 20 give 60 paid; Cable's remaining 100 - 20 = 80 is unpaid.
		assertEquals("Payable Paid: " + money(60), text(a, R.id.paid_payable));
		assertEquals("Payable Unpaid: " + money(80), text(a, R.id.unpaid_payable));
		// Dinner is the paid receivable and Apple the unpaid one; Old, from last month, counts
		// nowhere.
		assertEquals("Receivable Paid: " + money(30), text(a, R.id.paid_receivables));
		assertEquals("Receivable Unpaid: " + money(25), text(a, R.id.unpaid_receivables));

		((Spinner) a.findViewById(R.id.task_status)).setSelection(2);
		click(a, R.id.go);
		// Status index 2 keeps only paid bills.
		assertEquals("Bank Dinner", titles(list));
		// The list, shown now and outside touch mode, has moved its cursor: Bank, the first row, still counts.
		assertEquals("Payable Paid: " + money(40), text(a, R.id.paid_payable));
		assertEquals("Payable Unpaid: " + money(0), text(a, R.id.unpaid_payable));

		// Passes the row's _id, which the started AddEvent receives as a string.
		list.performItemClick(null, 0, ((Cursor) list.getAdapter().getItem(0)).getLong(0));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(bank), open.getStringExtra("_id"));

		click(a, R.id.export);
		Intent export = shadowOf(app).getNextStartedActivity();
		// Storage is mounted and permission granted before Export is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Export e = Robolectric.buildActivity(Export.class, export).setup().get();
		GridView grid = (GridView) e.findViewById(R.id.gridview);
		// Grid item 0 is CSV.
		grid.performItemClick(null, 0, 0);
		String csv = new String(Files.readAllBytes(exported("Custom_list.csv").toPath()));
		assertTrue(csv, csv.contains("Bank,") && csv.contains("Dinner,"));
		// Only the filtered list is exported.
		assertFalse(csv, csv.contains("Apple") || csv.contains("Cable"));
		// Export closes once it was started from CustomList.
		assertTrue(e.isFinishing());

		// A range from day 2 holds no bill: the summary and the export button go away.
		click(a, R.id.start_date);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Moves the start to day 2, after every bill on day 1.
		d.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(a, R.id.go);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_event).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.summary).getVisibility());
		// The export button becomes invisible rather than gone.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.export).getVisibility());
	}

	@Test
	public void sortPreferenceEntriesMeanWhatCustomListSortsBy()
	{
		insert("Dinner", 2, 1, 30, 1, 9);
		insert("Cable", 1, 2, 100, 1, 10);
		insert("Bank", 1, 1, 40, 1, 11);
		insert("Apple", 2, 2, 25, 1, 12);
		// Entries and values are parallel arrays: entry i is stored as value i.
		String[] entries = app.getResources().getStringArray(R.array.sort_by_entries);
		String[] values = app.getResources().getStringArray(R.array.sort_by_values);
		// The column each entry names, as CalendarStyle and ListStyle order by it (status: unpaid first).
		String[][] named = { { app.getString(R.string.event_title), Event.TITLE }, { app.getString(R.string.type), Event.TYPE },
				{ app.getString(R.string.status), Event.STATUS }, { app.getString(R.string.event_date), Event.EVENT_DATE } };
		assertEquals(named.length, entries.length);
		for (int i = 0; i < entries.length; i++)
		{
			assertEquals(named[i][0], entries[i]);
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(app.getString(R.string.preference_sort_by), values[i]).commit();
			// A fresh CustomList per entry, so it reads the sort preference just written.
			ListView l = (ListView) Robolectric.buildActivity(CustomList.class, new Intent(app, CustomList.class))
					.setup().get().findViewById(R.id.event_list);
			// Status sorts descending, so unpaid (2) comes before paid (1).
			int sign = named[i][1].equals(Event.STATUS) ? -1 : 1;
			String prev = null;
			for (int r = 0; r < l.getAdapter().getCount(); r++)
			{
				Cursor c = (Cursor) l.getAdapter().getItem(r);
				String key = c.getString(c.getColumnIndex(named[i][1]));
				// Consecutive keys, read as strings, must not decrease (or increase, for status).
				assertTrue(entries[i] + ": " + titles(l), prev == null || sign * prev.compareTo(key) <= 0);
				prev = key;
			}
		}
	}

	@Test
	public void searchListsAsTheUserTypesAndRowsOpenEditDeleteAndMarkPaid()
	{
		long water = insert("Water bill", 1, 2, 12, 1, 9, Event.DESCRIPTION, "city");
		long power = insert("Power", 1, 2, 50, 1, 9, Event.DESCRIPTION, "water heater");
		insert("Rent", 1, 2, 500, 1, 9, Event.DESCRIPTION, "flat");
		final Search a = fromMore(4, Search.class).get();
		ListView list = (ListView) a.findViewById(R.id.event_list);
		EditText box = (EditText) a.findViewById(R.id.search);
		assertEquals(0, list.getAdapter().getCount());

		// Upper-case text matches Water bill's title and Power's description "water heater":
		// matching ignores case and covers both fields.
		box.setText("WATER");
		assertEquals("Power Water bill", titles(list));
		// The count updates on each keystroke with no button pressed.
		assertEquals("2 Bills", text(a, R.id.search_count));
		assertEquals(View.VISIBLE, a.findViewById(R.id.clear_search_box).getVisibility());
		box.setText("bill");
		// One match gives the singular "Bill".
		assertEquals("1 Bill", text(a, R.id.search_count));
		box.setText("zzz");
		assertEquals("No bills", text(a, R.id.search_count));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_event).getVisibility());
		click(a, R.id.clear_search_box);
		assertEquals("", box.getText().toString());
		assertEquals("", text(a, R.id.search_count));
		// Clearing empties the list without showing the no-bills view.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.no_event).getVisibility());

		box.setText("water");
		// Position 1 is Water bill; the started intent carries its id.
		list.performItemClick(null, 1, water);
		assertEquals(String.valueOf(water), shadowOf(app).getNextStartedActivity().getStringExtra("_id"));
		assertTrue(a.onContextItemSelected(menuItem(R.id.context_edit, list, water)));
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), edit.getComponent().getClassName());
		assertEquals(String.valueOf(water), edit.getStringExtra("_id"));

		// The unpaid status of a row is a button: the paid date asked for, the bill is paid.
		list.getAdapter().getView(0, null, list).findViewById(R.id.status).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Accepts the dialog's preset date.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, status(power));

		assertTrue(a.onContextItemSelected(menuItem(R.id.context_delete, list, water)));
		// -1: the row is gone.
		assertEquals(-1, status(water));
	}

	/**
	 * Fakes a context-menu item whose menu info points at position 0 with the given row id; the
	 * handler reads the id from that info.
	 */
	RoboMenuItem menuItem(int id, final ListView list, final long rowId)
	{
		return new RoboMenuItem(id)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new AdapterView.AdapterContextMenuInfo(list, 0, rowId);
			}
		};
	}

	/** The bill's status, or -1 when it is gone. */
	int status(long id)
	{
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, null, "_id = ?", new String[] { id + "" }, null);
		// -1 when the id matches no row.
		int s = c.moveToFirst() ? c.getInt(c.getColumnIndex(Event.STATUS)) : -1;
		c.close();
		return s;
	}

	@Test
	public void bulkDeleteCountsAsksAndDeletesTheMatchingBills()
	{
		long a = insert("A", 1, 2, 10, 1, 9);
		long b = insert("B", 1, 1, 10, 1, 9);
		long c = insert("C", 2, 2, 10, 1, 9);
		// D is unpaid and payable like A but falls last month.
		long d = insert("D", 1, 2, 10, 0, 9);
		Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
		Preference pref = p.findPreference(app.getString(R.string.preference_bulk_delete));
		// Runs the preference's click listener, which starts BulkDelete.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		ActivityController<BulkDelete> ctl = Robolectric.buildActivity(BulkDelete.class, shadowOf(app).getNextStartedActivity()).setup();
		BulkDelete bd = ctl.get();

		((Spinner) bd.findViewById(R.id.task_status)).setSelection(1);
		((Spinner) bd.findViewById(R.id.type)).setSelection(1);
		// The two index-1 selections match only A; B is paid, C is receivable and D lies outside
		// the dates.
		click(bd, R.id.delete);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("1 bill will be deleted. Do you want to delete?", ((TextView) ask.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		ask.findViewById(R.id.bmessageDialogYes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Deleted 1 bill", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, status(a));
		assertTrue(status(b) == 1 && status(c) == 2 && status(d) == 2);
		// Requery so the next count sees A gone.
		comeBack(ctl);

		click(bd, R.id.delete);
		assertEquals("No Bills to delete", ShadowToast.getTextOfLatestToast());
		// With nothing to delete, only a toast appears and no confirmation stays shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void exportOffersAGridOfFormatsAndWritesCsvAndHtmlBehindThePermission() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Export> ctl = fromMore(6, Export.class);
		Export e = ctl.get();
		GridView grid = (GridView) e.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Tile 1 is HTML with its icon.
		View tile = grid.getAdapter().getView(1, null, grid);
		assertEquals("HTML", ((TextView) tile.findViewById(R.id.item_title)).getText().toString());
		assertEquals(R.drawable.html_icon, shadowOf(((ImageView) tile.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());

		// Without the permission the export asks for it, and goes on once it is granted.
		grid.performItemClick(null, 0, 0);
		// Without the permission, the click only asks for it and writes nothing.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(e).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(exported("Bills.csv").exists());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Feeds back a grant under request code 100, as the system would after the user allowed
		// it.
		e.onRequestPermissionsResult(100, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// No bill exists yet, so the export toasts an empty-file message and still writes no file.
		assertEquals(app.getString(R.string.empty_file_content), ShadowToast.getTextOfLatestToast());
		assertFalse(exported("Bills.csv").exists());

		// Coming back to the screen after that unfiltered export: its cursors are read anew.
		insert("Gas", 1, 1, 12.5, 1, 9, Event.DESCRIPTION, "winter");
		insert("Loan", 2, 2, 99, 1, 10, Event.DESCRIPTION, "due, \"soon\"");
		// Refreshes the screen's cursors so the new bills are exported.
		comeBack(ctl);
		grid.performItemClick(null, 1, 1);
		String html = new String(Files.readAllBytes(exported("Bills.html").toPath()));
		// Both bills are in cells, and Gas precedes Loan.
		assertTrue(html, html.contains(">Gas</td>") && html.contains(">Loan</td>") && html.indexOf("Gas") < html.indexOf("Loan"));
		grid.performItemClick(null, 0, 0);
		String[] csv = new String(Files.readAllBytes(exported("Bills.csv").toPath())).split("\r\n");
		// Split on CRLF: the header plus two rows.
		assertEquals(3, csv.length);
		assertEquals("Title,Date,Category,Amount,Status,Paid date,Type,Description", csv[0]);
		// Field 5, the paid date, is taken from the row itself, so only its neighbours are fixed.
		assertTrue(csv[1], csv[1].startsWith("Gas,") && csv[1].endsWith(",Paid,"
				+ csv[1].split(",")[5] + ",Payable,winter"));
		// A comma or quote keeps its field whole.
		assertTrue(csv[2], csv[2].endsWith(",Receivable,\"due, \"\"soon\"\"\""));
		// Opened from More, Export stays open after writing.
		assertFalse(e.isFinishing());
	}

	/** Chooses a statistics type (0 for none), presses Go and returns what it starts, or null. */
	Intent stats(Statistics a, int type)
	{
		if (type != 0)
			((RadioGroup) a.findViewById(R.id.radio_group)).check(type);
		click(a, R.id.go);
		return shadowOf(app).getNextStartedActivity();
	}

	long category(String name)
	{
		ContentValues v = new ContentValues();
		v.put(Category.CATERGORY_NAME, name);
		// Returns the new category's id.
		return ContentUris.parseId(app.getContentResolver().insert(Category.CONTENT_URI, v));
	}

	@Test
	public void statisticsSumPerCategoryAndShowPieAndBarTabs()
	{
		Statistics a = fromMore(5, Statistics.class).get();
		// No type chosen: a toast, and nothing is started.
		assertEquals(null, stats(a, 0));
		assertEquals(app.getString(R.string.no_stats_type), ShadowToast.getTextOfLatestToast());
		assertEquals(null, stats(a, R.id.payable_radio));
		// A type with no matching bills starts nothing either.
		assertEquals(app.getString(R.string.stats_no_data), ShadowToast.getTextOfLatestToast());

		long food = category("Food");
		long home = category("Home");
		insert("f1", 1, 2, 10, 1, 9, Event.CATERGORY_ID, food);
		insert("f2", 1, 1, 15, 1, 10, Event.CATERGORY_ID, food);
		insert("h", 1, 2, 100, 1, 11, Event.CATERGORY_ID, home);
		insert("none", 1, 2, 5, 1, 12);
		insert("in", 2, 2, 50, 1, 12, Event.CATERGORY_ID, food);
		insert("old", 1, 2, 1000, 0, 12, Event.CATERGORY_ID, food);

		Intent pay = stats(a, R.id.payable_radio);
		assertEquals(ShowChart.class.getName(), pay.getComponent().getClassName());
		assertEquals("Payable", pay.getStringExtra("title"));
		// Food sums 10 + 15 across both statuses, the uncategorised bill appears as "No category",
		// and "old" from last month is excluded; compared as sets because order is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("Food\n25.0", "Home\n100.0", "No category\n5.0")),
				new HashSet<>(pay.getStringArrayListExtra("chart_data")));
		assertEquals(Arrays.asList("Food\n50.0"), stats(a, R.id.receivable_radio).getStringArrayListExtra("chart_data"));
		// Receivable comes first; payable totals 25 + 100 + 5 = 130.
		assertEquals(Arrays.asList("Receivable \n50.0", "Payable \n130.0"),
				stats(a, R.id.payable_receivable_radio).getStringArrayListExtra("chart_data"));

		ShowChart chart = Robolectric.buildActivity(ShowChart.class, pay).setup().get();
		assertEquals("Payable", text(chart, R.id.title));
		// Tab 0 is the pie chart, tab 1 the bar chart; both receive the same data.
		Activity pie = chart.getCurrentActivity();
		assertTrue(pie instanceof PieChartActivity);
		assertEquals(pay.getStringArrayListExtra("chart_data"), pie.getIntent().getStringArrayListExtra("chart_data"));
		assertTrue(((ViewGroup) pie.findViewById(android.R.id.content)).getChildAt(0) instanceof ChartView);
		chart.getTabHost().setCurrentTab(1);
		Activity bar = chart.getCurrentActivity();
		assertTrue(bar instanceof BarChartActivity);
		assertEquals(pay.getStringArrayListExtra("chart_data"), bar.getIntent().getStringArrayListExtra("chart_data"));
	}

	@Test
	public void statisticsSumPerMonthOfThisYear()
	{
		// Calendar months are 0-based, so January is 0.
		int month = now.get(Calendar.MONTH);
		long jan15 = new DateSerializer(now.get(Calendar.YEAR), 0, 15, 12, 0).getSerializedDate();
		// The EVENT_DATE pair overrides the day-1 date with 15 January.
		insert("jan out", 1, 2, 7, 1, 12, Event.EVENT_DATE, jan15);
		insert("jan in", 2, 1, 3, 1, 12, Event.EVENT_DATE, jan15);
		insert("out", 1, 2, 130, 1, 9);
		insert("in", 2, 2, 50, 1, 9);
		// December of last year is left out.
		insert("last year", 1, 2, 1000, 1, 9, Event.EVENT_DATE, new DateSerializer(now.get(Calendar.YEAR) - 1, 11, 15, 12, 0).getSerializedDate());
		String[] names = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		ArrayList<String> expense = new ArrayList<>();
		ArrayList<String> revenue = new ArrayList<>();
		// One entry per month from January through the current one. In March (2) expense is
		// "Jan\n7.0", "Feb\n0.0", "Mar\n130.0"; in January both amounts add to 137.0. The double
		// term makes every value print with ".0".
		for (int m = 0; m <= month; m++)
		{
			expense.add(names[m] + "\n" + ((m == 0 ? 7.0 : 0) + (m == month ? 130 : 0)));
			revenue.add(names[m] + "\n" + ((m == 0 ? 3.0 : 0) + (m == month ? 50 : 0)));
		}
		Statistics a = fromMore(5, Statistics.class).get();
		Intent e = stats(a, R.id.monthly_expense);
		assertEquals(ShowChart.class.getName(), e.getComponent().getClassName());
		assertEquals(expense, e.getStringArrayListExtra("chart_data"));
		assertEquals(revenue, stats(a, R.id.monthly_revenue).getStringArrayListExtra("chart_data"));

		Intent both = stats(a, R.id.monthly_revenue_vs_expense);
		assertEquals(MonthlyIncomeExpenseActivity.class.getName(), both.getComponent().getClassName());
		// Revenue is drawn as bars and expense as the line.
		assertEquals(revenue, both.getStringArrayListExtra("bar_data"));
		assertEquals(expense, both.getStringArrayListExtra("line_data"));
		assertEquals("Receivable", both.getStringExtra("bar_title"));
		assertEquals("Payable", both.getStringExtra("line_title"));
		Activity shown = Robolectric.buildActivity(MonthlyIncomeExpenseActivity.class, both).setup().get();
		// The content's first child holds the title, then the chart.
		ViewGroup root = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Monthly revenue vs expense", ((TextView) root.getChildAt(0)).getText().toString());
		assertTrue(root.getChildAt(1) instanceof ChartView);
	}
}
