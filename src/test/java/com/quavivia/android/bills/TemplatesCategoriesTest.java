/*
 * Robolectric tests for templates and categories that reach each screen the way a user does,
 * through Main's More tab, its options menu or a list's context menu. They assert on the rows that
 * the content resolver then holds and on the toasts that were shown. fromMore builds Main,
 * switches to the More tab and clicks a row, then builds whichever activity that click started.
 * The helpers open, context, idle and pick are shared from RecurringTest. Categories start from a
 * seeded table of 33 rows, which several assertions count.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddCategory;
import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.add.AddTemplate;
import com.quavivia.android.bills.colorchooser.ColorPickerDialog;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.Template;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.quavivia.android.bills.RecurringTest.context;
import static com.quavivia.android.bills.RecurringTest.idle;
import static com.quavivia.android.bills.RecurringTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: templates and categories. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesCategoriesTest
{
	private static ContentResolver resolver()
	{
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Null projection returns all columns; a null where matches every row.
	 */
	private static Cursor rows(Uri uri, String where, String... args)
	{
		return resolver().query(uri, null, where, args, null);
	}

	/**
	 * Resolves a string resource for comparison with the latest toast text.
	 */
	private static String toast(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A screen of More's list (2 templates, 3 categories), as the More tab opens it. */
	private static <T extends Activity> T fromMore(int row, Class<T> c)
	{
		// Tab 4 is More, and its embedded activity is looked up by the tag "More".
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		Activity more = main.getLocalActivityManager().getActivity("More");
		shadowOf((ListView) more.findViewById(android.R.id.list)).performItemClick(row);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the click started the expected screen class.
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/**
	 * Inserts a payable, unpaid template with amount "9" and returns its row id, taken from the
	 * last path segment of the returned Uri.
	 */
	private static long template(String title)
	{
		ContentValues v = new ContentValues();
		v.put(Template.TITLE, title);
		v.put(Template.AMOUNT, "9");
		v.put(Template.STATUS, 2);
		v.put(Template.TYPE, 1);
		return Long.parseLong(resolver().insert(Template.CONTENT_URI, v).getLastPathSegment());
	}

	@Test
	public void templateAddedFromMoreIsListedAndOfferedByAddEvent()
	{
		Templates list = fromMore(2, Templates.class);
		AddTemplate a = open(list, R.id.add_to_list, AddTemplate.class);
		// A new template starts with an empty title.
		assertEquals("", text(a, R.id.event_title));
		set(a, R.id.event_title, "Phone");
		set(a, R.id.amount, "20.5");
		set(a, R.id.description, "mobile");
		((Spinner) a.findViewById(R.id.task_status)).setSelection(1);
		((Spinner) a.findViewById(R.id.type)).setSelection(1);
		((Spinner) a.findViewById(R.id.remind)).setSelection(7);
		((CheckBox) a.findViewById(R.id.auto_pay)).setChecked(true);
		a.findViewById(R.id.category_name).performClick();
		// Picks the second entry of the category chooser dialog.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
		RecurringTest.pick(a, R.id.event_date, 2030, 4, 3);
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());

		Cursor c = rows(Template.CONTENT_URI, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Phone", c.getString(c.getColumnIndex(Template.TITLE)));
		assertEquals(20.5, c.getDouble(c.getColumnIndex(Template.AMOUNT)), 0);
		// Spinner index 1 is stored as status 1, and type index 1 as type 2.
		assertEquals(1, c.getInt(c.getColumnIndex(Template.STATUS)));
		assertEquals(2, c.getInt(c.getColumnIndex(Template.TYPE)));
		// Remind selection 7 is stored as 5, so positions and stored values differ.
		assertEquals(5, c.getInt(c.getColumnIndex(Template.REMIND_BEFORE)));
		assertEquals(1, c.getInt(c.getColumnIndex(Template.IS_AUTO_PAY)));
		// The second chooser entry is seeded category 29.
		assertEquals(29, c.getInt(c.getColumnIndex(Template.CATERGORY_ID)));
		assertEquals("mobile", c.getString(c.getColumnIndex(Template.DESCRIPTION)));
		c.close();
		// Lets the list reload after the insert.
		idle();
		assertEquals("Phone", text(list, R.id.item_title));

		// AddEvent (Overview's add button) offers the template and fills the form from it
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AddEvent e = open(main.getLocalActivityManager().getActivity("Overview"), R.id.add, AddEvent.class);
		e.findViewById(R.id.template).performClick();
		ListView offered = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The only template exists, so one entry is offered.
		assertEquals(1, offered.getAdapter().getCount());
		shadowOf(offered).performItemClick(0);
		assertEquals("Phone", text(e, R.id.event_title));
		assertEquals("mobile", text(e, R.id.description));
	}

	@Test
	public void templateEditedFromRowOrMenuAndDeleted()
	{
		long id = template("Tv");
		template("Water");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The options menu opens Templates directly.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_templates));
		Templates list = Robolectric.buildActivity(Templates.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

		AddTemplate a = open(list, 0, AddTemplate.class);
		assertEquals("Tv", text(a, R.id.event_title));
		assertEquals("9", text(a, R.id.amount));
		set(a, R.id.event_title, "Cable");
		a.findViewById(R.id.save).performClick();
		// The same id now carries the new title, and the row count stays at 2: saving updated the
		// row instead of adding one.
		assertEquals(1, rows(Template.CONTENT_URI, "_id = ? AND title = ?", id + "", "Cable").getCount());
		assertEquals(2, rows(Template.CONTENT_URI, null).getCount());

		// Edit from the context menu, then Delete from AddTemplate's overflow popup
		idle();
		context(list, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		// The row id arrives as a string extra.
		assertEquals(id + "", edit.getStringExtra("_id"));
		a = Robolectric.buildActivity(AddTemplate.class, edit).setup().get();
		// AddTemplate's add button opens an overflow popup whose first item deletes.
		a.findViewById(R.id.add).performClick();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(0, rows(Template.CONTENT_URI, "_id = ?", id + "").getCount());

		// Delete from the list's context menu
		idle();
		context(list, 1);
		// After both deletions no template remains.
		assertEquals(0, rows(Template.CONTENT_URI, null).getCount());
	}

	@Test
	public void categoriesListSeededOnesWithColours()
	{
		CategoryList list = fromMore(3, CategoryList.class);
		ListView lv = (ListView) list.findViewById(R.id.list);
		// The list shows the whole seeded table.
		assertEquals(33, lv.getAdapter().getCount());
		View first = lv.getChildAt(0);
		assertEquals("Air Tickets", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
		// The first row is Air Tickets, whose colour is #69C641.
		assertEquals(Color.parseColor("#69C641"),
				((ColorDrawable) first.findViewById(R.id.priority_color).getBackground()).getColor());
	}

	/**
	 * Collects SeekBars depth first in view order; the loop at 642 relies on that order being red,
	 * green, blue, alpha.
	 */
	private static List<SeekBar> seekBars(View v, List<SeekBar> out)
	{
		if (v instanceof SeekBar)
			out.add((SeekBar) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				seekBars(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void addCategoryChecksTheNameAndPicksAColour()
	{
		AddCategory a = open(fromMore(3, CategoryList.class), R.id.add_to_list, AddCategory.class);
		a.findViewById(R.id.save).performClick();
		// Saving with no name shows the empty-name toast.
		assertEquals(toast(R.string.category_name_empty), ShadowToast.getTextOfLatestToast());
		set(a, R.id.category_name, " tax ");
		a.findViewById(R.id.save).performClick();
		assertEquals(toast(R.string.category_name_exists), ShadowToast.getTextOfLatestToast());
		// No row was added.
		assertEquals(33, rows(Category.CONTENT_URI, null).getCount());

		a.findViewById(R.id.category_color).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ColorPickerDialog);
		List<SeekBar> bars = seekBars(d.getWindow().getDecorView(), new ArrayList<SeekBar>());
		assertEquals(4, bars.size()); // red, green, blue and the alpha slider AddCategory shows
		int[] argb = { 0x12, 0x34, 0x56, 0x80 };
		for (int i = 0; i < 4; i++)
			bars.get(i).setProgress(argb[i]);
		// Alpha 0x80 lands in the top byte: 0x80, 0x12, 0x34, 0x56 make 0x80123456.
		assertEquals(0x80123456, ((ColorPickerDialog) d).getColor());
		((ColorPickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The chosen colour is shown on the button after the dialog closes.
		assertEquals(0x80123456, ((ColorDrawable) a.findViewById(R.id.category_color).getBackground()).getColor());

		set(a, R.id.category_name, "Pets");
		a.findViewById(R.id.save).performClick();
		assertEquals(toast(R.string.category_added), ShadowToast.getTextOfLatestToast());
		Cursor c = rows(Category.CONTENT_URI, "category_name = ?", "Pets");
		assertTrue(c.moveToFirst());
		// The colour is stored as a signed int, negative here because the alpha bit is set, and
		// read back unchanged.
		assertEquals(0x80123456, c.getInt(c.getColumnIndex(Category.COLOR)));
		c.close();
	}

	@Test
	public void updateCategoryChecksTheNameAgainstOthers()
	{
		// Row 0 opens the category for editing.
		AddCategory a = open(fromMore(3, CategoryList.class), 0, AddCategory.class);
		assertEquals("Air Tickets", text(a, R.id.category_name));
		assertEquals(Color.parseColor("#69C641"), ((ColorDrawable) a.findViewById(R.id.category_color).getBackground()).getColor());
		set(a, R.id.category_name, "Tax");
		a.findViewById(R.id.save).performClick();
		assertEquals(toast(R.string.category_name_exists), ShadowToast.getTextOfLatestToast());
		set(a, R.id.category_name, "");
		a.findViewById(R.id.save).performClick();
		assertEquals(toast(R.string.category_name_empty), ShadowToast.getTextOfLatestToast());
		set(a, R.id.category_name, "Air tickets"); // its own name, other case
		a.findViewById(R.id.save).performClick();
		assertEquals(toast(R.string.category_updated), ShadowToast.getTextOfLatestToast());
		// Id 31 is Air Tickets; its row now carries the new casing.
		assertEquals(1, rows(Category.CONTENT_URI, "_id = ? AND category_name = ?", "31", "Air tickets").getCount());
		assertEquals(33, rows(Category.CONTENT_URI, null).getCount());
	}

	@Test
	public void lastCategoryCannotBeDeleted()
	{
		CategoryList list = fromMore(3, CategoryList.class);
		// Leaves only the categories with ids 1 and 2.
		resolver().delete(Category.CONTENT_URI, "_id > 2", null);
		idle();
		context(list, 1);
		assertEquals(1, rows(Category.CONTENT_URI, null).getCount());
		idle();
		// The second delete would remove the last category and is refused with a toast.
		context(list, 1);
		assertEquals(toast(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(Category.CONTENT_URI, null).getCount());
	}

	@Test
	public void billsOfACategoryOpenInViewBills()
	{
		CategoryList list = fromMore(3, CategoryList.class);
		context(list, 2);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewBills.class.getName(), next.getComponent().getClassName());
		// The category id travels as a string extra.
		assertEquals("31", next.getStringExtra(Event.CATERGORY_ID));
	}
}
