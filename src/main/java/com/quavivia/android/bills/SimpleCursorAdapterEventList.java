/*
 * Fills each bill row of a list from an event cursor, showing the amount still owed, a paid/unpaid
 * status, and a description built from the optional event date, category name and
 * payable/receivable type. For unpaid rows the status view gets a click handler that queries the
 * event, opens a date picker pre-set to its event date, and on confirmation writes the chosen paid
 * date and paid status back through the content resolver. getView moves the shared cursor field to
 * each position before reading it, and changeCursor keeps that field in step with the superclass.
 * The eventId field carries the clicked event's id from the click handler to the date callback.
 */
package com.quavivia.android.bills;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

public class SimpleCursorAdapterEventList extends SimpleCursorAdapter {

	/**
	 * Resolver used by the status click handler, both to look up the clicked event and to write
	 * its paid state.
	 */
	ContentResolver cr;
	private Context context;
	/**
	 * getView reads columns from this reference, not from the superclass, so changeCursor must
	 * replace it too or rows would be built from the old cursor.
	 */
	private Cursor cursor;
	Resources resources;
	boolean showDate;
	/**
	 * Chooses between a tappable mark-as-paid status with the plain selector and a coloured status
	 * text with the bordered selector.
	 */
	boolean isMarkPaidButton;

	public SimpleCursorAdapterEventList(Context context, int layout, Cursor c, boolean showDate,
			boolean isMarkPaidButton, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		resources = context.getResources();
		this.showDate = showDate;
		this.isMarkPaidButton = isMarkPaidButton;
		this.cr = context.getContentResolver();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep whatever text, colours and listeners an earlier position set, so each
		// branch below sets these properties again.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflator.inflate(R.layout.list_item, parent, false);
		}

		TextView titleView = (TextView) row.findViewById(R.id.item_title);
		TextView descriptionView = (TextView) row.findViewById(R.id.description);
		TextView amountView = (TextView) row.findViewById(R.id.amount);
		TextView statusView = (TextView) row.findViewById(R.id.status);

		TextView priority = (TextView) row.findViewById(R.id.priority_color);
		// One cursor is shared by every row, so it must be moved to this position before any
		// column is read.
		cursor.moveToPosition(position);

		String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
		titleView.setText(title);
		int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));

		double totalAmount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));

		// status 1 = paid, 2 = unpaid
		if (status == Utils.TASK_STATE_PAID) {
			amountView.setText(Preferences.getFormattedCurrency(context, totalAmount + ""));
		} else {
			// Display the Remaining Amount to be paid; template rows (no partial-payment column)
			// have no payments.
			double amountPaid = cursor.getColumnIndex(Event.HAS_PARTIAL_PAYMENT) < 0 ? 0
					: DBProvider.getPaidPartialAmount(context, cursor.getLong(cursor.getColumnIndex("_id")));
			// Example: total 100 with 30 paid in parts leaves 70, which is what the row shows.
			double amountRemaining = totalAmount - amountPaid;

			// Indicate if User has paid excessive amount
			if (amountRemaining < 0) {
				// Overpayment, e.g. total 100 and paid 120 gives -20.0; the minus sign is stripped
				// and a plus is prefixed, so the row shows +20.
				amountView.setText("+"
						+ Preferences.getFormattedCurrency(context,
								(amountRemaining + "").replace("-", "")));
			} else if (amountRemaining > 0) {
				amountView.setText(Preferences.getFormattedCurrency(context, amountRemaining + ""));
			} else {
				// Nothing is left to pay, so the full amount is shown rather than zero.
				amountView.setText(Preferences.getFormattedCurrency(context, totalAmount + ""));
			}
		}

		if (status == Utils.TASK_STATE_UNPAID) {
			if (isMarkPaidButton) {
				String markAsPaid = resources.getString(R.string.mark_as_paid);
				statusView.setTextColor(0xffffffff);
				statusView.setText(markAsPaid);
				statusView.setBackgroundResource(R.drawable.paid_buton_selector);

				// The id travels as a string tag on the status view; the click handler parses it
				// back with Long.parseLong.
				long eventID = cursor.getLong(cursor.getColumnIndex("_id"));
				statusView.setTag(eventID + "");
			} else {
				String status_unpaid = resources.getString(R.string.status_unpaid);
				int unpaid_color = resources.getColor(R.color.unpaid);
				statusView.setTextColor(unpaid_color);
				statusView.setText(status_unpaid);
				statusView.setBackgroundColor(Color.TRANSPARENT);
			}
		} else if (status == Utils.TASK_STATE_PAID) {
			String status_paid = resources.getString(R.string.status_paid);
			int paid_color = resources.getColor(R.color.paid);
			statusView.setTextColor(paid_color);
			statusView.setText(status_paid);
			statusView.setBackgroundColor(Color.TRANSPARENT);
			// A recycled row may still carry the mark-as-paid handler of an unpaid bill.
			statusView.setOnClickListener(null);
			statusView.setClickable(false);
		}

		// Handling click at status column
		if (status == Utils.TASK_STATE_UNPAID) {

			// Reads the tag, loads the event, and opens a date picker whose callback marks the
			// event paid; any exception stops the handler silently.
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Object tag = v.getTag();
						if (tag == null) {
							return;
						}

						String IdString = v.getTag().toString();
						// Stored in a field, not a local, because the date callback runs later and
						// reads eventId when the user confirms; the id from the most recent click
						// is the one written.
						eventId = Long.parseLong(IdString);

						// A zero id is treated as no event, and nothing happens.
						if (eventId == 0) {
							return;
						}

						String where = "_id = " + eventId;
						Cursor cur = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where,
								null, Event.DEFAULT_SORT_ORDER);

						if (cur.getCount() == 0) {
							cur.close();
							return;
						}

						cur.moveToFirst();

						// The event's own date pre-fills the picker, so confirming without changes
						// records the due date as the paid date.
						long date = cur.getLong(cur.getColumnIndex(Event.EVENT_DATE));
						DateSerializer eventDate = new DateSerializer(date);

						int year = eventDate.getYear();
						int month = eventDate.getMonth();
						int day = eventDate.getDay();

						OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								// year = yyyy, month = 0-11

								DateSerializer dateSerializer = new DateSerializer(year,
										monthOfYear, dayOfMonth, 0, 0);

								// Hour and minute are fixed at 0, so the stored paid date is the
								// start of the chosen day.
								Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, eventId);
								ContentValues values = new ContentValues();
								long longDate = dateSerializer.getSerializedDate();

								values.put(Event.PAID_DATE, longDate);
								values.put(Event.STATUS, Utils.TASK_STATE_PAID);

								cr.update(uri, values, null, null);
							}
						};

						DatePickerDialog doneDateDialog = new DatePickerDialog(context,
								dateListener, year, month, day);
						doneDateDialog.setTitle(R.string.event_done_date);
						doneDateDialog.show();

						// The query cursor is only needed to pre-fill the picker; the callback
						// uses eventId alone, so closing here does not affect it.
						if (cur != null) {
							try {
								cur.close();
							} catch (Exception ce) {
							}
						}

					} catch (Exception e) {
					}

				}
			};
			statusView.setOnClickListener(listener);
		}

		// Get category name and color
		long catID = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
		// One category query per displayed row; the result cursor is closed before the method
		// continues.
		String selectClause = "_id=" + catID;
		Cursor categoryCursor = context.getContentResolver().query(Category.CONTENT_URI,
				CategoryList.PROJECTION, selectClause, null, Category.DEFAULT_SORT_ORDER);

		String categoryTitle = null;
		if (categoryCursor.getCount() > 0) {
			categoryCursor.moveToFirst();

			categoryTitle = categoryCursor.getString(categoryCursor
					.getColumnIndex(Category.CATERGORY_NAME));

			int color = categoryCursor.getInt(categoryCursor.getColumnIndex(Category.COLOR));

			// A stored colour of 0 is shown as white instead.
			if (color != 0) {
				priority.setBackgroundColor(color);
			} else {
				priority.setBackgroundColor(Color.WHITE);
			}
		} else {
			// No category matches the id, so the row gets the no-category text and a white strip.
			categoryTitle = context.getResources().getString(R.string.no_category);
			priority.setBackgroundColor(Color.WHITE);
		}

		if (categoryCursor != null) {
			categoryCursor.close();
		}

		String date = "";
		if (showDate) {
			long dateLong = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
			DateSerializer dateSerializer = new DateSerializer(dateLong);

			int year = dateSerializer.getYear();
			int month = dateSerializer.getMonth();
			int day = dateSerializer.getDay();

			// The date's month is zero-based, so a month of 0 is passed to the formatter as 1.
			date = Preferences.getFormattedDate(context, year, month + 1, day) + "  ";
		}

		// type 1 = payable, 2 = receivable
		int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
		String typeTitle = "";
		// Any other type value leaves the type text empty and keeps the amount's previous text
		// colour.
		if (type == Utils.TYPE_PAYABLE) {
			typeTitle = resources.getString(R.string.payable);
			amountView.setTextColor(context.getResources().getColor(R.color.payable));
		} else if (type == Utils.TYPE_RECEIVABLE) {
			typeTitle = resources.getString(R.string.receivable);
			amountView.setTextColor(context.getResources().getColor(R.color.receivable));
		}

		descriptionView.setText(date + categoryTitle + "  " + typeTitle);

		if (isMarkPaidButton) {
			row.setBackgroundResource(R.drawable.list_selector);
		} else {
			row.setBackgroundResource(R.drawable.list_selector_border);
		}
		// The title is kept on the row view as its tag.
		row.setTag(title);
		return row;
	}

	/**
	 * Written by the status click handler and read by the date-set callback.
	 */
	Long eventId;

	@Override
	public void changeCursor(Cursor cursor) {
		// The superclass switches cursors first; the field is then updated so getView reads the
		// new cursor.
		super.changeCursor(cursor);
		this.cursor = cursor;
	}
}
