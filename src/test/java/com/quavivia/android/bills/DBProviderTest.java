/*
 * Exercises the app's content provider through a ContentResolver under Robolectric, writing rows
 * with string-valued ContentValues and reading them back by id. The helpers insert, count and
 * value wrap an insert that returns the new id, a query that counts matching rows and a one-column
 * lookup. Each test builds its own rows and then checks several things: which fields an insert
 * requires and which defaults it fills, what deleting an event, a category or a series does to
 * dependent rows, and how an older database file is upgraded. The id check in the first test
 * assumes the database holds only the seeded categories when the test starts.
 */
package com.quavivia.android.bills;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.PartialPayment;
import com.quavivia.android.bills.db.RecursiveEvent;
import com.quavivia.android.bills.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The provider's rules that the app's screens rest on, through the app's own content URIs. */
@RunWith(RobolectricTestRunner.class)
public class DBProviderTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = context.getContentResolver();

	/**
	 * Takes alternating column names and values and stores every value through String.valueOf, so
	 * the number 50 arrives as "50". The new id is parsed from the URI the provider returns. An
	 * odd-length array throws at pairs[i + 1].
	 */
	private long insert(Uri uri, Object... pairs)
	{
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return ContentUris.parseId(cr.insert(uri, v));
	}

	/**
	 * Runs the query with the given selection and arguments and returns only the row count,
	 * closing the cursor. A null where counts every row of the URI.
	 */
	private int count(Uri uri, String where, String... args)
	{
		Cursor c = cr.query(uri, null, where, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Reads one column of the row with this _id as a string. The moveToFirst assertion makes a
	 * missing row fail the test instead of returning null.
	 */
	private String value(Uri uri, long id, String column)
	{
		Cursor c = cr.query(uri, new String[] { column }, "_id = ?", new String[] { id + "" }, null);
		assertTrue(c.moveToFirst());
		String s = c.getString(0);
		c.close();
		return s;
	}

	@Test
	public void insertRequiresItsFieldsAndFillsDefaults()
	{
		// Each pair names a URI and one column that is not enough on its own, so an insert
		// carrying only that column must throw IllegalArgumentException. A partial payment is
		// given only its event id.
		Object[][] missing = { { Event.CONTENT_URI, Event.AMOUNT }, { Category.CONTENT_URI, Category.CATERGORY_DESCRIPTION },
				{ RecursiveEvent.CONTENT_URI, RecursiveEvent.AMOUNT }, { PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID } };
		for (Object[] m : missing)
		{
			try
			{
				insert((Uri) m[0], m[1], "1");
				fail("no required field for " + m[0]);
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
		try
		{
			// An event id alone still fails for a partial payment, so its amount is required too.
			insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, 1);
			fail("partial payment without amount");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// The timestamp is taken before the insert, so the default event date can be checked as
		// being no earlier than this.
		long before = new com.quavivia.android.bills.db.DateSerializer().getSerializedDate();
		long id = insert(Event.CONTENT_URI, Event.TITLE, "Rent");
		// Defaults are compared as strings because value reads them with getString.
		assertEquals("0", value(Event.CONTENT_URI, id, Event.CATERGORY_ID));
		assertEquals("0", value(Event.CONTENT_URI, id, Event.AMOUNT));
		assertEquals("0", value(Event.CONTENT_URI, id, Event.IS_REMIND));
		assertTrue(Long.parseLong(value(Event.CONTENT_URI, id, Event.EVENT_DATE)) >= before);
		long cat = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Pets");
		assertEquals("", value(Category.CONTENT_URI, cat, Category.CATERGORY_DESCRIPTION));
		// The 33 seeded categories come first.
		assertEquals(34, cat);
		// A template's auto-pay and its first extra column are two columns.
		long template = insert(Template.CONTENT_URI, Template.TITLE, "Gym", Template.IS_AUTO_PAY, 1, Template.EXTRA_ONE, "x");
		assertEquals("x", value(Template.CONTENT_URI, template, Template.EXTRA_ONE));
	}

	@Test
	public void deletingAnEventRemovesItsPartialPayments()
	{
		// Two events, so the cascade can be shown to touch only the deleted one's payments.
		long bill = insert(Event.CONTENT_URI, Event.TITLE, "Phone", Event.AMOUNT, 50);
		long other = insert(Event.CONTENT_URI, Event.TITLE, "Gas", Event.AMOUNT, 20);
		insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, bill, PartialPayment.AMOUNT, 10);
		insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, bill, PartialPayment.AMOUNT, 15);
		insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, other, PartialPayment.AMOUNT, 5);
		// getPaidPartialAmount sums only this event's payments: 10 + 15 = 25, leaving out the 5
		// that belongs to other.
		assertEquals(25, DBProvider.getPaidPartialAmount(context, bill), 0);

		// Deleting by id reports one row, and its two payments go with it while other's single
		// payment stays.
		assertEquals(1, cr.delete(ContentUris.withAppendedId(Event.CONTENT_URI, bill), null, null));
		assertEquals(0, count(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID + " = ?", bill + ""));
		assertEquals(1, count(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID + " = ?", other + ""));
	}

	@Test
	public void deletingACategoryMovesItsRowsToCategoryZero()
	{
		long cat = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Pets");
		long bill = insert(Event.CONTENT_URI, Event.TITLE, "Vet", Event.CATERGORY_ID, cat);
		// An event in category 9 shows that only rows of the deleted category are moved to 0.
		long kept = insert(Event.CONTENT_URI, Event.TITLE, "Rent", Event.CATERGORY_ID, 9);
		long template = insert(Template.CONTENT_URI, Template.TITLE, "Vet", Template.CATERGORY_ID, cat);
		long series = insert(RecursiveEvent.CONTENT_URI, RecursiveEvent.TITLE, "Food", RecursiveEvent.CATERGORY_ID, cat);

		// After the delete, events, templates and series that pointed at the category all hold
		// category 0.
		cr.delete(ContentUris.withAppendedId(Category.CONTENT_URI, cat), null, null);
		assertEquals(0, count(Category.CONTENT_URI, "_id = ?", cat + ""));
		assertEquals("0", value(Event.CONTENT_URI, bill, Event.CATERGORY_ID));
		assertEquals("9", value(Event.CONTENT_URI, kept, Event.CATERGORY_ID));
		assertEquals("0", value(Template.CONTENT_URI, template, Template.CATERGORY_ID));
		assertEquals("0", value(RecursiveEvent.CONTENT_URI, series, RecursiveEvent.CATERGORY_ID));
	}

	@Test
	public void deletingASeriesRemovesItsUnpaidBillsAndKeepsThePaidOnes()
	{
		// Status 1 is paid and status 2 unpaid. The series gets one paid and two unpaid events,
		// and a standalone unpaid event sits outside it.
		long series = insert(RecursiveEvent.CONTENT_URI, RecursiveEvent.TITLE, "Rent");
		long paid = insert(Event.CONTENT_URI, Event.TITLE, "Rent", Event.RECURSIVE_ID, series, Event.STATUS, 1);
		insert(Event.CONTENT_URI, Event.TITLE, "Rent", Event.RECURSIVE_ID, series, Event.STATUS, 2);
		insert(Event.CONTENT_URI, Event.TITLE, "Rent", Event.RECURSIVE_ID, series, Event.STATUS, 2);
		long alone = insert(Event.CONTENT_URI, Event.TITLE, "Tax", Event.STATUS, 2);

		cr.delete(ContentUris.withAppendedId(RecursiveEvent.CONTENT_URI, series), null, null);
		assertEquals(0, count(RecursiveEvent.CONTENT_URI, null));
		// Two of the four events remain, the paid one and the standalone one, so only unpaid
		// events of the series are removed.
		assertEquals(2, count(Event.CONTENT_URI, null));
		// The kept paid event loses its link and now has recursive id 0.
		assertEquals("0", value(Event.CONTENT_URI, paid, Event.RECURSIVE_ID));
		assertEquals("Tax", value(Event.CONTENT_URI, alone, Event.TITLE));
	}

	@Test
	public void anOldEventsTableGainsTheNewColumns()
	{
		// Writes an older schema straight into the file at the provider's database path. The first
		// query through the resolver then opens this file.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBProvider.getDBName()), null);
		old.execSQL("create table events (_id INTEGER PRIMARY KEY, title TEXT, recursive_id LONG, type INTEGER, category_id LONG, "
				+ "priority_id LONG, sync_id TEXT, amount TEXT, is_remind INTEGER, remind_before INTEGER, reminder_date LONG, "
				+ "payment_date LONG, paid_date LONG, start_time LONG, end_time LONG, status INTEGER, description TEXT, "
				+ "ref_no TEXT, extra_three TEXT, is_deleted INTEGER, created_date LONG)");
		// The other tables get only a minimal schema, enough for the upgrade to find them.
		for (String t : new String[] { "template", "recursive_events", "categories", "priority" })
			old.execSQL("create table " + t + " (_id INTEGER PRIMARY KEY, title TEXT, category_id LONG)");
		old.execSQL("insert into events (title, amount) values ('Old bill', '12')");
		// Version 2 makes the provider's helper treat the file as old and run its upgrade.
		old.setVersion(2);
		old.close();

		Cursor c = cr.query(Event.CONTENT_URI, null, null, null, null);
		// Each column added by the upgrade must appear in the events cursor.
		for (String column : new String[] { Event.HAS_PARTIAL_PAYMENT, Event.PAID_AMOUNT, Event.EXTRA_FOUR, Event.EXTRA_FIVE,
				Event.IS_DELETED, Event.MODIFIED_DATE })
			assertTrue(column, c.getColumnIndex(column) >= 0);
		// The row written before the upgrade survives with its title.
		assertTrue(c.moveToFirst());
		assertEquals("Old bill", c.getString(c.getColumnIndex(Event.TITLE)));
		c.close();
		// The partial payment table is made on the way.
		assertTrue(insert(PartialPayment.CONTENT_URI, PartialPayment.EVENT_ID, 1, PartialPayment.AMOUNT, 3) > 0);
	}
}
