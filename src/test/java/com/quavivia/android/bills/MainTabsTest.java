/*
 * Drives the Main activity and its tabs under Robolectric. start builds and resumes Main, and tab
 * switches tabs and returns the hosted activity. Other helpers insert bills, read a bill's status
 * and paid date, take the next started intent, build the options menu and type into the password
 * dialog. The tests cover the password gate, the default-view preference, the Overview figures and
 * taps, the menu actions, the grouping, context menu and mark-as-paid of Summary, and the rows of
 * More and Help. The main looper is idled after UI actions so that posted work runs before the
 * assertions.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.calc.Calculator;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Main as the app starts it, and the jobs of its tabs Overview, Summary and More, and of Help. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Inserts a bill dated {@code days} from today at 00:00; type 1 payable / 2 receivable, status 1 paid / 2 unpaid. */
	private long bill(double amount, int type, int status, int days, boolean autoPay)
	{
		// The date is today plus days, serialized at 00:00 from year, month and day. The title is
		// "B" plus the double, for example "B40.0".
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, "B" + amount);
		v.put(Event.AMOUNT, amount);
		v.put(Event.TYPE, type);
		v.put(Event.STATUS, status);
		v.put(Event.IS_AUTO_PAY, autoPay ? 1 : 0);
		v.put(Event.EVENT_DATE, new DateSerializer(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0).getSerializedDate());
		return ContentUris.parseId(app.getContentResolver().insert(Event.CONTENT_URI, v));
	}

	private Main start()
	{
		// setup runs create, start and resume, and the idle then lets work posted during startup,
		// such as the password dialog or tab content, finish.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return main;
	}

	private Activity tab(Main main, int n)
	{
		// Idling after the switch lets the tab's activity be created and resumed before it is
		// returned.
		main.getTabHost().setCurrentTab(n);
		shadowOf(getMainLooper()).idle();
		return main.getCurrentActivity();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The bill's status and paid date, or null when it is gone. */
	private long[] row(long id)
	{
		// Returns null when no row has this id, which is how a delete is detected.
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, new String[] { Event.STATUS, Event.PAID_DATE }, "_id = ?", new String[] { id + "" }, null);
		long[] r = c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1) } : null;
		c.close();
		return r;
	}

	private Intent next(Class<?> expected)
	{
		// getNextStartedActivity removes the intent it returns, so successive calls check started
		// activities in order. A null here fails at getComponent.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The options menu as the window builds it for the shown tab. */
	private static Menu menu(Main main)
	{
		// Invalidating and idling makes the window rebuild the menu for the current tab.
		// onPrepareOptionsMenu is then called so that item visibility is applied to the captured
		// menu.
		main.invalidateOptionsMenu();
		shadowOf(getMainLooper()).idle();
		Menu m = ((ShadowActivity) Shadow.extract(main)).getOptionsMenu();
		main.onPrepareOptionsMenu(m);
		return m;
	}

	private static void enter(Dialog d, String password)
	{
		((EditText) d.findViewById(R.id.passwordtext)).setText(password);
		// The Yes button submits the typed password, and the idle lets any follow-up dialog or
		// toast appear.
		d.findViewById(R.id.bmessageDialogYes).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void passwordGateWrongThenRightThenLock()
	{
		// With a password saved, Overview stays blank until the right password is entered. A hint
		// is saved so the wrong-password toast can show it.
		Preferences.savePassword(app, "secret");
		Preferences.savePasswordHint(app, "pet");
		Main main = start();
		Activity overview = main.getLocalActivityManager().getActivity("Overview");
		assertEquals("", text(overview, R.id.total_bills));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.enter_password), ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		// A wrong password closes this dialog and opens a new one with the incorrect-password
		// text, so the latest dialog is fetched again.
		enter(d, "wrong");
		assertFalse(d.isShowing());
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.incorrect_password), ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertEquals("Hint : pet", ShadowToast.getTextOfLatestToast());
		enter(d, "secret");
		assertFalse(d.isShowing());
		// After unlocking, the figures load, and the total is 0 because no bills exist.
		assertEquals("0", text(overview, R.id.total_bills));
		Menu m = menu(main);
		// Lock is visible here because a password is set. Without one it is hidden, as another
		// test checks.
		assertTrue(m.findItem(R.id.menu_lock).isVisible());
		assertTrue(m.performIdentifierAction(R.id.menu_lock, 0));
		// A finishing tab finishes Main (Activity.finish goes to mParent.finishFromChild); the
		// shadow's finish stops at the tab, so the tab is checked.
		assertTrue(overview.isFinishing());
	}

	@Test
	public void backAtPasswordClosesAppAndNoHintMeansNoToast()
	{
		Preferences.savePassword(app, "secret");
		Main main = start();
		enter(ShadowDialog.getLatestDialog(), "wrong");
		assertNull(ShadowToast.getLatestToast());
		Dialog d = ShadowDialog.getLatestDialog();
		// Back on the password dialog dismisses it and finishes the shown tab, which closes the
		// app.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(d.isShowing());
		assertTrue(main.getCurrentActivity().isFinishing());
	}

	@Test
	public void defaultViewPicksFirstTabButOverviewRunsFirst()
	{
		// A stored view of "5" opens More, the tab at index 4, yet Overview is still created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_view", "5").commit();
		Main main = start();
		assertTrue(main.getCurrentActivity() instanceof More);
		assertNotNull(main.getLocalActivityManager().getActivity("Overview"));
	}

	@Test
	public void overviewFigures()
	{
		// There are four bills: an unpaid auto-pay payable of 100 due today, an unpaid payable of
		// 50 sixty days ago, a paid receivable of 30 today and an unpaid receivable of 20 sixty
		// days ahead.
		long auto = bill(100, 1, 2, 0, true);
		bill(50, 1, 2, -60, false);
		bill(30, 2, 1, 0, false);
		bill(20, 2, 2, 60, false);
		Activity o = start().getCurrentActivity();
		assertEquals("4", text(o, R.id.total_bills));
		// The auto-pay bill due today counts as paid payable, and its row is set to status 1 on
		// start.
		assertEquals("$ 100", text(o, R.id.paid_payable_amount));
		assertEquals("$ 30", text(o, R.id.paid_receivable_amount));
		assertEquals("$ 50", text(o, R.id.unpaid_payable_amount));
		assertEquals("$ 20", text(o, R.id.unpaid_receivable_amount));
		// The balance is paid receivable minus paid payable: 30 - 100 = -70. Being negative, it
		// takes the payable color.
		assertEquals("$ -70", text(o, R.id.balance));
		assertEquals(app.getColor(R.color.payable), ((TextView) o.findViewById(R.id.balance)).getCurrentTextColor());
		// Only the two bills dated today fall in the current month, because 60 days away is always
		// in another month.
		assertEquals("Current month - 2 bills", text(o, R.id.currentMonthTextView));
		assertEquals("$ 100", text(o, R.id.month_payable_amount));
		assertEquals("$ 30", text(o, R.id.month_receivable_amount));
		assertEquals(1, row(auto)[0]);
	}

	@Test
	public void overviewTapsAndZeroOrPositiveBalance()
	{
		Main main = start();
		Activity o = main.getCurrentActivity();
		// With no bills, the balance of 0 uses the description color, and the month header shows
		// no count.
		assertEquals(app.getColor(R.color.main_screen_description), ((TextView) o.findViewById(R.id.balance)).getCurrentTextColor());
		assertEquals(app.getString(R.string.current_month), text(o, R.id.currentMonthTextView));
		bill(30, 2, 1, 0, false);
		// Switching away and back reloads Overview, so the newly added bill is counted.
		tab(main, 4);
		o = tab(main, 0);
		// A positive balance of 30 takes the receivable color, and one bill gives the singular
		// "bill".
		assertEquals(app.getColor(R.color.receivable), ((TextView) o.findViewById(R.id.balance)).getCurrentTextColor());
		assertEquals("Current month - 1 bill", text(o, R.id.currentMonthTextView));
		// Tapping a paid figure opens ViewBills with type and status passed as string extras.
		o.findViewById(R.id.paid_payable_amount).performClick();
		Intent i = next(ViewBills.class);
		assertEquals("1", i.getStringExtra(Event.TYPE));
		assertEquals("1", i.getStringExtra(Event.STATUS));
		o.findViewById(R.id.paid_receivable_amount).performClick();
		assertEquals("2", next(ViewBills.class).getStringExtra(Event.TYPE));
		o.findViewById(R.id.add).performClick();
		next(AddEvent.class);
		o.findViewById(R.id.recursive_icon).performClick();
		next(RecursiveList.class);
		// The total taps to Summary at index 1, and the month figure taps to index 3.
		o.findViewById(R.id.total_bills).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		main.getTabHost().setCurrentTab(0);
		o.findViewById(R.id.month_receivable_amount).performClick();
		assertEquals(3, main.getTabHost().getCurrentTab());
	}

	@Test
	public void menuItemsOfTabsActThroughMain()
	{
		Main main = start();
		Menu m = menu(main);
		// With no password set, Lock is hidden, and Today is hidden on Overview.
		assertFalse(m.findItem(R.id.menu_lock).isVisible());
		assertFalse(m.findItem(R.id.menu_today).isVisible());
		// Menu items act through Main for whichever tab is shown: Templates on Overview, Search on
		// Summary and Preferences on More.
		assertTrue(m.performIdentifierAction(R.id.menu_templates, 0));
		next(Templates.class);
		tab(main, 1);
		assertTrue(menu(main).performIdentifierAction(R.id.menu_search, 0));
		next(Search.class);
		tab(main, 4);
		assertTrue(menu(main).performIdentifierAction(R.id.menu_preferences, 0));
		next(Preferences.class);
	}

	private ExpandableListView summaryList(Summary s)
	{
		ExpandableListView lv = s.getExpandableListView();
		// Measuring and laying out 480 by 4000 creates the list's child views, so getChildAt and
		// clicks on them work.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	@Test
	public void summaryGroupsTotalsAndRowOpensBill()
	{
		// The overdue bills are 40 payable and 10 receivable. Today there is 25 payable, and the
		// next ten days hold 15 receivable. The 99 due in 20 days and the paid 77 are left out of
		// the summary.
		bill(40, 1, 2, -3, false);
		long gas = bill(10, 2, 2, -5, false);
		// A line break in a title leaves its record, and the group, whole.
		ContentValues title = new ContentValues();
		title.put(Event.TITLE, "Gas\nbill");
		app.getContentResolver().update(ContentUris.withAppendedId(Event.CONTENT_URI, gas), title, null, null);
		long today = bill(25, 1, 2, 0, false);
		bill(15, 2, 2, 4, false);
		bill(99, 1, 2, 20, false);
		bill(77, 1, 1, -1, false);
		Summary s = (Summary) tab(start(), 1);
		// The summary covers four bills: 40 + 10 + 25 + 15 = 90.
		assertEquals("4 Bills : $ 90", text(s, R.id.summary));
		ExpandableListView lv = summaryList(s);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		String[][] groups = { { "Overdue - 2", "$ 40", "$ 10" }, { "Today - 1", "$ 25", "$ 0" }, { "Next ten days - 1", "$ 0", "$ 15" } };
		for (int g = 0; g < 3; g++)
		{
			View h = a.getGroupView(g, true, null, lv);
			assertEquals(groups[g][0], ((TextView) h.findViewById(R.id.item_title)).getText().toString());
			assertEquals(groups[g][1], ((TextView) h.findViewById(R.id.payable)).getText().toString());
			assertEquals(groups[g][2], ((TextView) h.findViewById(R.id.receivable)).getText().toString());
		}
		// The overdue group lists the gas bill first, dated five days back, with its line break
		// shown as a space.
		assertEquals("Gas bill", ((TextView) a.getChildView(0, 0, false, null, lv).findViewById(R.id.item_title)).getText().toString());
		// Flat positions: group 0, its two slots, group 1 (3), its first slot (4).
		lv.performItemClick(lv.getChildAt(4), 4, today);
		assertEquals(today + "", next(AddEvent.class).getStringExtra("_id"));
	}

	private boolean contextItem(ExpandableListView lv, int flat, int itemId)
	{
		// Robolectric shows the long-press context menu as an AlertDialog of MenuItems. The item
		// is found by id and clicked, and false means no item has that id.
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(flat)));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId)
				return items.performItemClick(null, i, i);
		return false;
	}

	@Test
	public void summaryContextMenuEditsAndDeletes()
	{
		long first = bill(40, 1, 2, -3, false);
		long second = bill(25, 1, 2, -2, false);
		Summary s = (Summary) tab(start(), 1);
		ExpandableListView lv = summaryList(s);
		// Flat position 1 is the overdue group's first child, the bill dated three days back,
		// which sorts ahead of the one two days back.
		assertTrue(contextItem(lv, 1, R.id.context_edit));
		assertEquals(first + "", next(AddEvent.class).getStringExtra("_id"));
		// Position 2 is the second bill. After the delete, the summary counts only the 40.
		assertTrue(contextItem(lv, 2, R.id.context_delete));
		shadowOf(getMainLooper()).idle();
		assertEquals("1 Bill : $ 40", text(s, R.id.summary));
		assertNull(row(second));
	}

	@Test
	public void summaryMarkAsPaidAsksDate()
	{
		long id = bill(40, 1, 2, -3, false);
		Summary s = (Summary) tab(start(), 1);
		ExpandableListView lv = summaryList(s);
		// The status view in a child row asks for a paid date instead of marking the bill paid at
		// once.
		lv.getChildAt(1).findViewById(R.id.status).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(2024, 1, 29);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The bill becomes status 1, with the picked date at 00:00 as its paid date, and the
		// summary has nothing left.
		assertArrayEquals(new long[] { 1, new DateSerializer(2024, 1, 29, 0, 0).getSerializedDate() }, row(id));
		assertEquals(app.getString(R.string.no_events), text(s, R.id.summary));
	}

	@Test
	public void moreRowsOpenTheirScreens()
	{
		More more = (More) tab(start(), 4);
		ListView lv = more.getListView();
		Class<?>[] screens = { CustomList.class, Calculator.class, Templates.class, CategoryList.class, Search.class,
				Statistics.class, Export.class, Preferences.class, Help.class };
		// The nine rows map in order to the screens above, and row 8 is Help.
		assertEquals(screens.length, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(8, null, lv);
		assertEquals(app.getString(R.string.help_title), ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		for (int i = 0; i < screens.length; i++)
		{
			lv.performItemClick(null, i, i);
			next(screens[i]);
		}
	}

	@Test
	public void helpShowsBundledPage()
	{
		More more = (More) tab(start(), 4);
		more.getListView().performItemClick(null, 8, 8);
		// Help is built from the intent More started, and its WebView loads the bundled help page
		// from the assets.
		Help help = Robolectric.buildActivity(Help.class, next(Help.class)).setup().get();
		WebView web = help.findViewById(R.id.content);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
	}
}
