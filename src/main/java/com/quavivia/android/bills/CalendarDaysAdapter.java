package com.quavivia.android.bills;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.themes.Theme;

/**
 * Adapter for the row of week day names above the calendar grid. Sunday is column 0, as in
 * CalendarDateAdapter, and the names take the current theme's day colour and font.
 */
public class CalendarDaysAdapter extends BaseAdapter {

	private final Context mContext;

	private final String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	private Theme calendarTheme;

	/**
	 * The id is not read; each cell is a TextView made here, as CalendarDateAdapter also ignores
	 * its id.
	 */
	public CalendarDaysAdapter(Context context, int textViewResourceId) {
		super();
		this.mContext = context;
		calendarTheme = Preferences.getCalendarTheme(context);
	}

	@Override
	public int getCount() {
		return weekdays.length;
	}

	@Override
	public String getItem(int position) {
		return weekdays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView dayView = (TextView) convertView;
		if (dayView == null) {
			dayView = new TextView(mContext);
			dayView.setGravity(Gravity.CENTER);
		}
		dayView.setText(weekdays[position]);
		dayView.setTextColor(calendarTheme.getDayColor());
		// Only themes that declare a Sunday colour mark column 0.
		if (position == 0 && calendarTheme.hasSundayColor()) {
			dayView.setTextColor(calendarTheme.getSundayColor());
		}
		if (calendarTheme.getDayFontStyle(mContext) != null) {
			dayView.setTypeface(calendarTheme.getDayFontStyle(mContext));
		}
		return dayView;
	}
}
