/*
 * Drives AddEvent, Calculator, PartialPaymentList and AddPartialPayment through their real views
 * on the Robolectric main looper, then reads the results back through the app's content provider.
 * Rows are seeded with insert, read back with bill, and every click is followed by idle so posted
 * work has run before an assertion. started pops the next launched intent from the shadow
 * application, so a test must read the intents in the order the screens started them. Status 2 and
 * type 1 are the unpaid payable values the tests rely on; status 1 is read back once a bill counts
 * as paid.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddCategory;
import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.add.AddPartialPayment;
import com.quavivia.android.bills.add.AddTemplate;
import com.quavivia.android.bills.calc.Calculator;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing bills (AddEvent), the calculator and partial payments. */
@RunWith(RobolectricTestRunner.class)
public class AddEventTest
{
	/**
	 * Robolectric's application for the current test; the content resolver, preferences and
	 * launched-intent shadows are all reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * pairs alternates column name and value, and every value is stored as its String.valueOf
	 * text. For example, insert(uri, TITLE, "Rent", AMOUNT, 12) puts "Rent" and "12". An odd count
	 * throws on the last key. The new row's id is parsed from the Uri the provider returns.
	 */
	private long insert(Uri uri, Object... pairs)
	{
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return ContentUris.parseId(app.getContentResolver().insert(uri, v));
	}

	/** A column of the bill, or null when the bill is gone. */
	private String bill(long id, String column)
	{
		// Queries only the one column, selected by _id. An empty cursor yields null, which the
		// delete tests use to prove the bill is gone.
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, new String[] { column }, "_id = ?", new String[] { id + "" }, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/**
	 * Status 2 with type 1 is the pair the other tests expect for an unpaid payable bill, so
	 * pending-payment text and status changes can be checked from a known start.
	 */
	private long unpaidBill(String title, int amount)
	{
		return insert(Event.CONTENT_URI, Event.TITLE, title, Event.AMOUNT, amount, Event.STATUS, 2, Event.TYPE, 1);
	}

	/**
	 * The generic return lets findViewById's result be assigned to CheckBox, ListView and the like
	 * without a cast at the call.
	 */
	private static <T extends View> T v(Activity a, int id)
	{
		return a.findViewById(id);
	}

	private static void set(Activity a, int id, String text)
	{
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Runs every task queued on the main looper, so dialogs, popups and list refreshes that a
	 * click only posts have happened before the next assertion.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicking alone can leave posted work pending; the idle here is why the asserts after click
	 * see the finished effect.
	 */
	private static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call yields the next
	 * launch, or null when there is none.
	 */
	private Intent started()
	{
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * setup takes the activity through create, start, postCreate, resume and visible, so the
	 * screen is fully bound before the test touches it.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent i)
	{
		return Robolectric.buildActivity(c, i).setup();
	}

	/**
	 * The _id is passed as a String extra, the form in which AddEvent receives it.
	 */
	private ActivityController<AddEvent> edit(long id)
	{
		return open(AddEvent.class, new Intent(app, AddEvent.class).putExtra("_id", "" + id));
	}

	/** Picks the row with this _id from the list of the shown list dialog (category, template). */
	private static void pick(long id)
	{
		// Rows are matched by item id rather than position, so the test does not depend on the
		// list's sort order. When no row matches, nothing is clicked and the later asserts fail.
		ListView lv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			if (lv.getAdapter().getItemId(p) == id)
				lv.performItemClick(null, p, id);
		idle();
	}

	/** Clicks an entry (Share, Delete) of the screen's overflow popup. */
	private static void overflow(Activity a, int label)
	{
		// On these screens the add button opens the overflow popup; its content view is the
		// ListView of entries.
		click(a, R.id.add);
		ListView lv = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
		{
			// A fresh row is bound for each position only to read its label. Matching by label
			// keeps the test independent of where Share or Delete sit in the popup.
			View row = lv.getAdapter().getView(p, null, lv);
			if (((TextView) row).getText().equals(a.getString(label)))
				lv.performItemClick(row, p, p);
		}
		idle();
	}

	/**
	 * The add button of Main's Overview child must launch AddEvent. Saving title and amount then
	 * stores a bill with status 2 and finishes the screen.
	 */
	@Test
	public void newBillFromOverviewIsSavedAndTheWidgetTold()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		click(main.getLocalActivityManager().getActivity("Overview"), R.id.add);
		Intent i = started();
		assertEquals(AddEvent.class.getName(), i.getComponent().getClassName());
		AddEvent a = open(AddEvent.class, i).get();
		set(a, R.id.event_title, "Rent");
		set(a, R.id.amount, "12.5");
		click(a, R.id.save);
		assertTrue(a.isFinishing());
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, new String[] { "_id" }, Event.TITLE + " = ?", new String[] { "Rent" }, null);
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		c.close();
		assertEquals(12.5, Double.parseDouble(bill(id, Event.AMOUNT)), 0);
		assertEquals("2", bill(id, Event.STATUS));
		// Only the latest broadcast is checked, so it is the save that must send the widget update
		// aimed at WidgetProvider, not an earlier broadcast.
		Intent b = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, b.getAction());
		assertEquals(WidgetProvider.class.getName(), b.getComponent().getClassName());
	}

	/**
	 * A title of spaces counts as empty, and "1.2.3" is not a number. Each gives its own toast,
	 * the screen stays open and no row is written.
	 */
	@Test
	public void saveRefusesAnEmptyTitleOrABadAmount()
	{
		AddEvent a = open(AddEvent.class, new Intent(app, AddEvent.class)).get();
		set(a, R.id.event_title, "  ");
		click(a, R.id.save);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_event_title)));
		set(a, R.id.event_title, "Water");
		set(a, R.id.amount, "1.2.3");
		click(a, R.id.save);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.invalid_amount)));
		assertFalse(a.isFinishing());
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/**
	 * Editing loads every stored field into the form, labels the save button Update and shows the
	 * done row. Changing only the amount must keep status 1 and type 2 as they were.
	 */
	@Test
	public void existingBillIsLoadedAndUpdated()
	{
		long id = insert(Event.CONTENT_URI, Event.TITLE, "Gas", Event.AMOUNT, "20", Event.STATUS, 1, Event.TYPE, 2,
				Event.REFERENCE_NUMBER, "R-7", Event.IS_AUTO_PAY, 1);
		AddEvent a = edit(id).get();
		assertEquals("Gas", text(a, R.id.event_title));
		assertEquals("20", text(a, R.id.amount));
		assertEquals("R-7", text(a, R.id.reference_no));
		assertEquals(a.getString(R.string.update), text(a, R.id.save));
		assertEquals(View.VISIBLE, a.findViewById(R.id.event_done_row).getVisibility());
		assertTrue(((CheckBox) v(a, R.id.auto_pay)).isChecked());
		set(a, R.id.amount, "30");
		click(a, R.id.save);
		assertEquals(30, Double.parseDouble(bill(id, Event.AMOUNT)), 0);
		assertEquals("1", bill(id, Event.STATUS));
		assertEquals("2", bill(id, Event.TYPE));
	}

	/**
	 * Tab index 2 is the calendar; its add button passes the selected day as a serialized "date"
	 * extra, shown as day, short month and year separated by two spaces.
	 */
	@Test
	public void dateFromCalendarAndDatePickers()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		click(main.getLocalActivityManager().getActivity("CalendarStyle"), R.id.add);
		Intent i = started();
		assertTrue(i.hasExtra("date"));
		AddEvent a = open(AddEvent.class, i).get();
		DateSerializer d = new DateSerializer(Long.parseLong(i.getStringExtra("date")));
		assertEquals(d.getDay() + "  " + Utils.getMonthShortName(d.getMonth(), a) + "  " + d.getYear(), text(a, R.id.event_date));
		assertEquals("", text(a, R.id.invoice_due));
		click(a, R.id.event_date);
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so month 2 is shown as Mar. The invoice-due picker then
		// opens in the year just chosen for the bill date.
		dpd.updateDate(2031, 2, 4);
		dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(a, R.id.invoice_due);
		dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2031, dpd.getDatePicker().getYear());
		dpd.updateDate(2031, 2, 20);
		dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("4  Mar  2031", text(a, R.id.event_date));
		assertEquals("20  Mar  2031", text(a, R.id.invoice_due));
		set(a, R.id.event_title, "Phone");
		click(a, R.id.save);
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, new String[] { Event.EVENT_DATE, Event.INVOICE_DUE }, null, null, null);
		assertTrue(c.moveToFirst());
		// Both dates are stored as DateSerializer values at midnight of the picked day.
		assertEquals(new DateSerializer(2031, 2, 4, 0, 0).getSerializedDate(), c.getLong(0));
		assertEquals(new DateSerializer(2031, 2, 20, 0, 0).getSerializedDate(), c.getLong(1));
		c.close();
	}

	/**
	 * Choosing a category writes its name into the form and its id into CATERGORY_ID on save. The
	 * list dialog's add entry launches AddCategory.
	 */
	@Test
	public void categoryPickerSetsTheCategoryAndOffersAddCategory()
	{
		long cat = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Home");
		AddEvent a = open(AddEvent.class, new Intent(app, AddEvent.class)).get();
		click(a, R.id.category_name);
		pick(cat);
		assertEquals("Home", text(a, R.id.category_name));
		click(a, R.id.category_icon);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_to_list).performClick();
		assertEquals(AddCategory.class.getName(), started().getComponent().getClassName());
		set(a, R.id.event_title, "Tax");
		click(a, R.id.save);
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, new String[] { Event.CATERGORY_ID }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(cat, c.getLong(0));
		c.close();
	}

	/** The template fills the form; a template without auto-pay clears a ticked box (slip). */
	@Test
	public void templatePickerFillsTheFormAndClearsAutoPay()
	{
		// Template values are inserted as text through insert, and the form must show them as
		// typed, for example "75" rather than a reformatted amount.
		long t = insert(Template.CONTENT_URI, Template.TITLE, "Insurance", Template.AMOUNT, "75", Template.STATUS, 2,
				Template.TYPE, 2, Template.IS_AUTO_PAY, 0, Template.DESCRIPTION, "yearly");
		AddEvent a = open(AddEvent.class, new Intent(app, AddEvent.class)).get();
		((CheckBox) v(a, R.id.auto_pay)).setChecked(true);
		click(a, R.id.template);
		pick(t);
		assertEquals("Insurance", text(a, R.id.event_title));
		assertEquals("75", text(a, R.id.amount));
		assertEquals("yearly", text(a, R.id.description));
		assertFalse(((CheckBox) v(a, R.id.auto_pay)).isChecked());
		click(a, R.id.template);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_to_list).performClick();
		assertEquals(AddTemplate.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * The phone row is shown only when this boolean preference is on, so it is committed before
	 * the screen is built.
	 */
	@Test
	public void phoneIconDialsTheNumber()
	{
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.preference_bill_ph_number), true).commit();
		AddEvent a = open(AddEvent.class, new Intent(app, AddEvent.class)).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ph_number_row).getVisibility());
		set(a, R.id.ph_number, "555 123#");
		click(a, R.id.ph_icon);
		Intent i = started();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		// The decoded scheme-specific part equals the typed text, so the space and '#' reach the
		// dialer unchanged.
		assertEquals("555 123#", i.getData().getSchemeSpecificPart());
	}

	/**
	 * Share launches a chooser whose EXTRA_INTENT carries the ACTION_SEND text. Delete must finish
	 * the screen and remove both the bill and its partial payment row.
	 */
	@Test
	public void shareSendsTheTextAndDeleteRemovesBillAndPayments()
	{
		long id = unpaidBill("Cable", 40);
		long pay = insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, id, PartialPayment.AMOUNT, 10);
		AddEvent a = edit(id).get();
		overflow(a, R.string.menu_share);
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name : Cable\n"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Amount : 40\n"));
		overflow(a, R.string.menu_delete);
		assertTrue(a.isFinishing());
		assertNull(bill(id, Event.TITLE));
		Cursor c = app.getContentResolver().query(PartialPayment.CONTENT_URI, null, "_id = ?", new String[] { pay + "" }, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/**
	 * For each character, every button in every row of calc_keys is scanned and each whose label
	 * equals it is clicked. A character with no key is silently skipped. The × and ÷ keys are
	 * typed as Unicode escapes.
	 */
	private static void keys(Calculator calc, String keys)
	{
		ViewGroup rows = calc.findViewById(R.id.calc_keys);
		for (char k : keys.toCharArray())
			for (int r = 0; r < rows.getChildCount(); r++)
				for (int j = 0; j < ((ViewGroup) rows.getChildAt(r)).getChildCount(); j++)
				{
					Button b = (Button) ((ViewGroup) rows.getChildAt(r)).getChildAt(j);
					if (b.getText().toString().equals("" + k))
						b.performClick();
				}
	}

	/**
	 * The amount icon starts Calculator for result with CALC_REQUEST and calc_call 1, seeded with
	 * the current amount. 12.5 × 2 comes back as the string "25", without a decimal part.
	 */
	@Test
	public void calculatorFromTheAmountIconHandsBackItsResult()
	{
		AddEvent a = open(AddEvent.class, new Intent(app, AddEvent.class)).get();
		set(a, R.id.amount, "12.5");
		click(a, R.id.amount_icon);
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Utils.CALC_REQUEST, r.requestCode);
		assertEquals(1, r.intent.getIntExtra("calc_call", 0));
		Calculator calc = open(Calculator.class, r.intent).get();
		assertEquals("12.5", text(calc, R.id.calc_display));
		keys(calc, "\u00d72");
		click(calc, R.id.calc_result);
		assertTrue(calc.isFinishing());
		assertEquals(Utils.CALC_RESPONSE, shadowOf(calc).getResultCode());
		Intent data = shadowOf(calc).getResultIntent();
		assertEquals("25", data.getStringExtra("value"));
		// receiveResult hands the calculator's result to AddEvent as if the calculator had
		// returned, which is how the amount field gets updated.
		shadowOf(a).receiveResult(r.intent, Utils.CALC_RESPONSE, data);
		assertEquals("25", text(a, R.id.amount));

		// Back leaves the amount as it was
		calc = open(Calculator.class, r.intent).get();
		keys(calc, "+1");
		// Back sets RESULT_CANCELED, so the "+1" typed is discarded and the amount keeps 25.
		calc.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(calc).getResultCode());
		shadowOf(a).receiveResult(r.intent, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
		assertEquals("25", text(a, R.id.amount));
	}

	/**
	 * Opened from More (tab index 4, list item 1) without calc_call, the calculator hides its
	 * result button and only computes.
	 */
	@Test
	public void calculatorFromMoreJustComputes()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		More more = (More) main.getLocalActivityManager().getActivity("More");
		more.getListView().performItemClick(null, 1, 1);
		Intent i = started();
		assertEquals(Calculator.class.getName(), i.getComponent().getClassName());
		Calculator calc = open(Calculator.class, i).get();
		assertEquals(View.GONE, calc.findViewById(R.id.calc_result).getVisibility());
		// A second operator replaces the first: 7 − 3 = 4, then × is replaced by +, giving 4 + 2 =
		// 6.
		keys(calc, "7-3\u00d7+2=");
		assertEquals("6", text(calc, R.id.calc_display));
		keys(calc, "\u00f70=");
		// 6 ÷ 0 shows the calc_error text instead of a number.
		assertEquals(calc.getString(R.string.calc_error), text(calc, R.id.calc_display));
		keys(calc, "9\u2190.5\u00f74=");
		// After the error, 9 is typed and erased with ←, then .5 ÷ 4 = 0.125.
		assertEquals("0.125", text(calc, R.id.calc_display));
	}

	/**
	 * A payment of 40 on a bill of 100 leaves 60 pending. Raising it to 130 shows the bill paid
	 * with 30 over, and the status moves from 2 to 1.
	 */
	@Test
	public void partialPaymentsShowWhatIsPendingAndCoveringOnesMakeTheBillPaid()
	{
		long id = unpaidBill("Loan", 100);
		ActivityController<AddEvent> ac = edit(id);
		AddEvent a = ac.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.partial_payment).getVisibility());
		click(a, R.id.partial_payment);
		// Pausing before the payment screens lets the later resume reload the payments and rebuild
		// the pending text, the same path a user takes by returning to the bill.
		ac.pause();
		Intent i = started();
		PartialPaymentList list = open(PartialPaymentList.class, i).get();
		click(list, R.id.add_to_list);
		AddPartialPayment p = open(AddPartialPayment.class, started()).get();
		set(p, R.id.amount, "40");
		click(p, R.id.save);
		assertTrue(p.isFinishing());
		ac.resume();
		assertTrue(text(a, R.id.pending_payment).matches("Pending .*60 more"));
		ac.pause();

		// edit the payment from the list to 130
		list = open(PartialPaymentList.class, i).get();
		ListView lv = v(list, R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		p = open(AddPartialPayment.class, started()).get();
		assertEquals("40", text(p, R.id.amount));
		set(p, R.id.amount, "130");
		click(p, R.id.save);
		ac.resume();
		assertTrue(text(a, R.id.pending_payment).matches("Paid .*30 more"));
		// While the form is resumed the stored status is still 2. It only becomes 1 once the pause
		// writes the form back.
		assertEquals("2", bill(id, Event.STATUS));
		ac.pause();
		assertEquals("1", bill(id, Event.STATUS));
	}

	/** Slip: once every partial payment is deleted the old paid total must not mark the bill paid. */
	@Test
	public void deletingAllPartialPaymentsResetsThePaidTotal()
	{
		long id = unpaidBill("Car", 100);
		long pay = insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, id, PartialPayment.AMOUNT, 40);
		ActivityController<AddEvent> ac = edit(id);
		AddEvent a = ac.get();
		assertTrue(text(a, R.id.pending_payment).matches("Pending .*60 more"));
		ac.pause();
		AddPartialPayment p = open(AddPartialPayment.class, new Intent(app, AddPartialPayment.class)
				.putExtra(PartialPayment.EVENT_ID, "" + id).putExtra("_id", "" + pay)).get();
		overflow(p, R.string.menu_delete);
		assertTrue(p.isFinishing());
		ac.resume();
		assertEquals("", text(a, R.id.pending_payment));
		set(a, R.id.amount, "30");
		ac.pause();
		assertEquals("2", bill(id, Event.STATUS));
		ac.resume();
		click(a, R.id.save);
		assertEquals("2", bill(id, Event.STATUS));
		assertEquals(0, Double.parseDouble(bill(id, Event.PAID_AMOUNT)), 0);
	}
}
