/*
 * Turns a cursor of categories into list_item rows. getView fills the name, colour strip and
 * description itself and does not call the superclass binding, so the from/to arrays given to the
 * constructor are not used for these rows. It positions its own cursor reference at each row, and
 * changeCursor keeps that reference in step.
 */
package com.quavivia.android.bills;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.db.Category;

/**
 * Adapter for categories. It reuses list_item to show the category name as the title, its color
 * in the color strip and an optional description.
 */
public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter {

	private Context context;
	/**
	 * getView reads this cursor, not the superclass's, so it must always point at the current one.
	 */
	private Cursor cursor;

	public SimpleCursorAdapterCategoryList(Context context, int layout, Cursor c, String[] from,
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
		TextView description = (TextView) row.findViewById(R.id.description);

		// The shared cursor is moved before any column is read; column indexes are looked up by
		// name on each call.
		cursor.moveToPosition(position);

		title.setText(cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));

		// A stored color of 0 means none was chosen, so the default color is shown.
		int color = cursor.getInt(cursor.getColumnIndex(Category.COLOR));
		if (color != 0) {
			priority.setBackgroundColor(color);
		} else {
			priority.setBackgroundColor(Utils.DEFAULT_CATEGORY_COLOR);
		}

		String desc = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_DESCRIPTION));
		// Null, empty or whitespace-only text hides the line, so a reused row never keeps an
		// earlier description.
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
		// Without this, getView would go on reading the replaced cursor.
		this.cursor = cursor;
	}
}
