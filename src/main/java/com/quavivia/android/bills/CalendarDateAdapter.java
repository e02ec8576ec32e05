package com.quavivia.android.bills;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter class for rendering the date layout.
 */
public class CalendarDateAdapter extends BaseAdapter {

	private static final String tag = "GridCellAdapter";
	private final Context mContext;

	private int daysInMonth;
	private int currentDayOfMonth;
	private int currentWeekDay;

	/**
	 * Days in a week
	 */
	private final String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/**
	 * Days in each month
	 */
	private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private final List<String> list;
	/**
	 * The key is an event date serialized at 00:00. The value is the day's status, where 1 means
	 * paid.
	 */
	private final HashMap<Long, Integer> eventsList;
	/**
	 * Calendar.DAY_OF_WEEK is 1 for Sunday. Subtracting this offset gives the zero-based column in
	 * a Sunday-first grid.
	 */
	private static final int DAY_OFFSET = 1;

	private int selectedDate;

	Cursor eventCursor;

	Theme calendarTheme;

	private DateSerializer today;

	/**
	 * The month is zero-based, as GregorianCalendar expects. The date is the day of month that is
	 * highlighted, and only in cells of the shown month.
	 */
	public CalendarDateAdapter(Context context, int textViewResourceId, int month, int year, int date) {
		super();
		this.mContext = context;
		this.list = new ArrayList<String>();
		this.eventsList = new HashMap<Long, Integer>();

		Calendar calendar = Calendar.getInstance();
		// today
		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));

		// selectedDate
		selectedDate = date;

		today = new DateSerializer();

		this.buildCalendar(month, year);

		calendarTheme = Preferences.getCalendarTheme(context);

		// get first date
		String[] day_color = list.get(0).split("-");
		int fdt = Integer.parseInt(day_color[0]);
		int fm = Integer.parseInt(day_color[2]);
		int fy = Integer.parseInt(day_color[3]);
		DateSerializer firstCalDate = new DateSerializer(fy, fm, fdt, 0, 0);

		day_color = list.get(list.size() - 1).split("-");
		int ldt = Integer.parseInt(day_color[0]);
		int lm = Integer.parseInt(day_color[2]);
		int ly = Integer.parseInt(day_color[3]);
		DateSerializer lastCalDate = new DateSerializer(ly, lm, ldt, 0, 0);

		String where = Event.EVENT_DATE + " >= " + firstCalDate.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= "
				+ lastCalDate.getSerializedDate();

		if (Preferences.getIsHideCompleted(context)) {
			where += " AND " + Event.STATUS + " != " + 1;
		}

		// Query the events shown in the grid
		ContentResolver cr = context.getContentResolver();

		eventCursor = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

		if (eventCursor != null) {
			while (eventCursor.moveToNext()) {
				long eventDate = eventCursor.getLong(eventCursor.getColumnIndex(Event.EVENT_DATE));
				DateSerializer eventDateSer = new DateSerializer(eventDate);
				// Truncating to midnight gives all events on one day the same key. getView builds
				// its lookup key the same way.
				eventDateSer.setHours(0);
				eventDateSer.setMinutes(0);
				eventDate = eventDateSer.getSerializedDate();

				int status = eventCursor.getInt(eventCursor.getColumnIndex(Event.STATUS));

				// An unpaid event on the same day overrides a paid one
				if (eventsList.containsKey(eventDate)) {
					int paidStatus = eventsList.get(eventDate);
					if (paidStatus == 1) {
						eventsList.put(eventDate, status);
					}
				} else {
					eventsList.put(eventDate, status);
				}
			}

		}

		// The cursor is fully read here, so the adapter holds no open cursor afterwards.
		try {
			if (eventCursor != null) {
				eventCursor.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Get the week day name for the specified week day number.
	 * 
	 * @param i
	 * @return the week day name
	 */
	private String getWeekDayAsString(int i) {
		return weekdays[i];
	}

	/**
	 * Get the number of days in the specified month.
	 * 
	 * @param month
	 * @return the number of days, ignoring leap years
	 */
	private int getNumberOfDaysOfMonth(int month) {
		// February is always 28 here. Callers add the leap day themselves.
		return daysOfMonth[month];
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Calculate the dates of the calendar grid.
	 * 
	 * @param mm
	 * @param yy
	 */
	private void buildCalendar(int mm, int yy) {

		int fm, fy, nm, ny;

		daysInMonth = getNumberOfDaysOfMonth(mm);
		GregorianCalendar cal = new GregorianCalendar(yy, mm, 1);

		// These are the neighbouring months. Only January's previous month falls in the year
		// before, and only December's next month falls in the year after.
		if (mm == 11) {
			fm = mm - 1;
			nm = 0;
			fy = yy;
			ny = yy + 1;
		} else if (mm == 0) {
			fm = 11;
			nm = 1;
			fy = yy - 1;
			ny = yy;
		} else {
			fm = mm - 1;
			nm = mm + 1;
			fy = yy;
			ny = yy;
		}

		int daysInPrevMonth = getNumberOfDaysOfMonth(fm);
		// The leap check uses the previous month's year, because this count is for February when
		// March is shown.
		if (fm == 1 && cal.isLeapYear(fy))
			++daysInPrevMonth;

		// This is the number of leading cells taken from the previous month. If the month begins
		// on a Thursday, DAY_OF_WEEK is 5, so 4 cells are added.
		int currentWeekDay = cal.get(GregorianCalendar.DAY_OF_WEEK) - DAY_OFFSET;
		int trailingSpaces = currentWeekDay;

		if (cal.isLeapYear(cal.get(GregorianCalendar.YEAR)))
			if (mm == 1)
				++daysInMonth;
		// Days of the previous month
		for (int i = 0; i < trailingSpaces; i++) {
			list.add("" + (daysInPrevMonth - trailingSpaces + DAY_OFFSET + i) + "-" + "1"
					+ "-" + fm + "-" + fy);
		}

		// Days in month
		for (int i = 1; i <= daysInMonth; i++) {
			list.add(String.valueOf(i) + "-" + "2"
					+ "-" + mm + "-" + yy);

		}

		// Days of the next month, filling up the last week
		for (int i = 0; i < list.size() % 7; i++) {
			list.add(String.valueOf(i + 1) + "-" + "4"
					+ "-" + nm + "-" + ny);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.date_gridcell, parent, false);
		}

		TextView dayView = (TextView) row.findViewById(R.id.day);
		ImageView eventIndicator = (ImageView) row.findViewById(R.id.event_indicator);

		boolean isSelectedBg = false;

		// Parse the cell entry: day-kind-month-year
		String[] day_color = list.get(position).split("-");
		// Field 1 is the kind: 1 for the previous month, 2 for the shown month and 4 for the next
		// month.
		int currDt = Integer.parseInt(day_color[0]);
		int currMonth = Integer.parseInt(day_color[2]);
		int currYear = Integer.parseInt(day_color[3]);

		dayView.bringToFront();
		dayView.setText("" + currDt);
		row.setBackgroundResource(calendarTheme.getDateGridCellBackground());

		// today
		if (today.getYear() == currYear && today.getMonth() == currMonth && today.getDay() == currDt) {
			dayView.setTextColor(calendarTheme.getTodayDateFontColor());
		} else {
			dayView.setTextColor(calendarTheme.getDateFontColor());
		}

		if (calendarTheme.getDateFontStyle(mContext) != null) {
			dayView.setTypeface(calendarTheme.getDateFontStyle(mContext));
		}

		// actual month
		if (day_color[1].equals("2")) {
			row.setTag(currDt + "-" + currMonth + "-" + currYear);

			// Only the day number is compared. The kind-2 check above keeps a neighbouring-month
			// cell with the same number from being highlighted.
			if (currDt == selectedDate) {
				isSelectedBg = true;
				dayView.setTextColor(calendarTheme.getActiveDateFontColor());
				row.setBackgroundResource(calendarTheme.getActiveDateGridCellBackground());

				// In fill mode, events colour the whole cell. The selected cell keeps its active
				// background instead, and its indicator is hidden.
				if (calendarTheme.isFillEventIndicator()) {
					eventIndicator.setVisibility(View.GONE);
				}
			}
		}

		// not actual month
		if (day_color[1].equals("1") || day_color[1].equals("4")) {
			dayView.setTextColor(calendarTheme.getDisabledDateFontColor());
			row.setTag(currDt + "-" + currMonth + "-" + currYear);
		} else {
			row.setTag(currDt + "-" + currMonth + "-" + currYear);
		}

		DateSerializer startDate = new DateSerializer(currYear, currMonth, currDt, 0, 0);

		// event
		if (eventsList.containsKey(startDate.getSerializedDate())) {
			int paidStatus = eventsList.get(startDate.getSerializedDate());
			int paid;
			if (paidStatus == 1) {
				paid = calendarTheme.getPaidEventIndicator();
			} else {
				paid = calendarTheme.getUnPaidEventIndicator();
			}

			// In indicator mode the small image shows paid or unpaid. In fill mode the row
			// background does, except on the selected cell.
			if (!calendarTheme.isFillEventIndicator()) {
				eventIndicator.setBackgroundResource(paid);
			} else if (!isSelectedBg) {
				row.setBackgroundResource(paid);
			}
		}

		return row;
	}

	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}

	public void setCurrentWeekDay(int currentWeekDay) {
		this.currentWeekDay = currentWeekDay;
	}

	public int getCurrentWeekDay() {
		return currentWeekDay;
	}
}
