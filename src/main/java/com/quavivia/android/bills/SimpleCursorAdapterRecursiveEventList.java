/*
 * Fills each row of a list of recurring-bill templates from a cursor, showing the title, the
 * amount, and a description of category name plus payable/receivable type. For each row it queries
 * the category by id for its name and strip colour, and closes that cursor before continuing.
 * getView moves the shared cursor field to each position before reading it, and changeCursor keeps
 * that field in step with the superclass.
 */
package com.quavivia.android.bills;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.RecursiveEvent;

public class SimpleCursorAdapterRecursiveEventList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;
	Resources resources;
	boolean showDate;

	public SimpleCursorAdapterRecursiveEventList(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		resources = context.getResources();
		showDate = showDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		// The cursor is shared by every row, so it must be moved to this position before any
		// column is read.
		cursor.moveToPosition(position);

		String title = cursor.getString(cursor.getColumnIndex(RecursiveEvent.TITLE));
		titleView.setText(title);

		double amount = cursor.getDouble(cursor.getColumnIndex(RecursiveEvent.AMOUNT));
		// The stored amount is shown as is, with no subtraction of payments.
		amountView.setText(Preferences.getFormattedCurrency(context, amount + ""));

		// Get category name and color
		long catID = cursor.getLong(cursor.getColumnIndex(RecursiveEvent.CATERGORY_ID));
		String selectClause = "_id=" + catID;
		// One category query per displayed row.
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

		// No date is added to these rows, so the description begins with the category name.
		String date = "";

		// type 1 = payable, 2 = receivable
		int type = cursor.getInt(cursor.getColumnIndex(RecursiveEvent.TYPE));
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

		// Both branches use the same bordered selector, so every row has the same background
		// whatever its position.
		if (position % 2 == 0) {
			row.setBackgroundResource(R.drawable.list_selector_border);
		} else {
			row.setBackgroundResource(R.drawable.list_selector_border);
		}
		row.setTag(title);
		return row;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Updates the field getView reads after the superclass switches cursors.
		this.cursor = cursor;
	}
}
