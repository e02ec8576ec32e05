/*
 * Fills each row of a partial-payment list from a cursor, showing the amount paid, the payment
 * date and, when present, a description. It reuses the event list_item layout but collapses its
 * category colour strip. getView moves the shared cursor field to each position before reading it,
 * and changeCursor keeps that field in step with the superclass.
 */
package com.quavivia.android.bills;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.PartialPayment;

public class SimpleCursorAdapterPartialPaymentList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;

	public SimpleCursorAdapterPartialPaymentList(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflator.inflate(R.layout.list_item, parent, false);
		}

		TextView priority = (TextView) row.findViewById(R.id.priority_color);
		TextView title = (TextView) row.findViewById(R.id.item_title);
		TextView amount = (TextView) row.findViewById(R.id.amount);
		TextView description = (TextView) row.findViewById(R.id.description);

		// The layout's colour strip has no meaning for payments, so setting its width and height
		// to zero hides it.
		priority.getLayoutParams().width = 0;
		priority.getLayoutParams().height = 0;

		cursor.moveToPosition(position);

		// Display Amount Paid
		double amountPaid = cursor.getDouble(cursor.getColumnIndex(PartialPayment.AMOUNT));
		amount.setText(Preferences.getFormattedCurrency(context, amountPaid + ""));

		// Display Date of Payment
		long date = cursor.getLong(cursor.getColumnIndex(PartialPayment.PAID_DATE));
		DateSerializer dateSerializer = new DateSerializer(date);
		// The date's month is zero-based, so getMonth() of 0 reaches the formatter as 1.
		title.setText(Preferences.getFormattedDate(context, dateSerializer.getYear(),
				(dateSerializer.getMonth() + 1), dateSerializer.getDay()));

		// Display Description
		String desc = cursor.getString(cursor.getColumnIndex(PartialPayment.DESCRIPTION));
		// A null, empty or whitespace-only description, e.g. "  ", removes the line with GONE; a
		// recycled row that hid it gets it back with VISIBLE.
		if (desc != null && desc.trim().length() > 0) {
			description.setVisibility(View.VISIBLE);
			description.setText(desc);
		} else {
			description.setVisibility(View.GONE);
		}

		row.setBackgroundResource(R.drawable.list_selector_border);

		return row;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Updates the field getView reads after the superclass switches cursors.
		this.cursor = cursor;
	}

}
