/*
 * Supplies the cells of a month grid view, each cell a string of the form day-kind-month-year with
 * a zero-based month. buildCalendar fills that list with the last days of the previous month,
 * every day of the requested month and the first days of the next month until the count is a
 * multiple of seven. The constructor then queries the event content provider from the first to the
 * last cell and records one status per day in eventsList. getView parses a cell back into numbers,
 * colors it from the calendar theme and looks up eventsList with the same midnight key to draw a
 * paid or unpaid indicator.
 */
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
	 * Maps a serialized date at 00:00 to one event status for that day; filled in the constructor
	 * and read in getView.
	 */
	private final HashMap<Long, Integer> eventsList;
	/**
	 * Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting this gives 0 leading cells for a
	 * month that starts on Sunday.
	 */
	private static final int DAY_OFFSET = 1;

	/**
	 * A day-of-month number; getView compares it only against cells of the requested month.
	 */
	private int selectedDate;

	Cursor eventCursor;

	Theme calendarTheme;

	private DateSerializer today;

	/**
	 * Month is zero-based, as buildCalendar treats 0 as January and 11 as December; the list must
	 * be built before the first and last cells are read below.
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
		String[] cellParts = list.get(0).split("-");
		int firstDay = Integer.parseInt(cellParts[0]);
		int firstMonth = Integer.parseInt(cellParts[2]);
		int firstYear = Integer.parseInt(cellParts[3]);
		DateSerializer firstCalDate = new DateSerializer(firstYear, firstMonth, firstDay, 0, 0);

		cellParts = list.get(list.size() - 1).split("-");
		int lastDay = Integer.parseInt(cellParts[0]);
		int lastMonth = Integer.parseInt(cellParts[2]);
		int lastYear = Integer.parseInt(cellParts[3]);
		DateSerializer lastCalDate = new DateSerializer(lastYear, lastMonth, lastDay, 0, 0);

		String where = Event.EVENT_DATE + " >= " + firstCalDate.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= "
				+ lastCalDate.getSerializedDate();

		// When completed bills are hidden, paid events are left out of the query, so their days
		// get no indicator.
		if (Preferences.getIsHideCompleted(context)) {
			where += " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID;
		}

		// Query the events shown in the grid
		ContentResolver cr = context.getContentResolver();

		eventCursor = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

		if (eventCursor != null) {
			while (eventCursor.moveToNext()) {
				long eventDate = eventCursor.getLong(eventCursor.getColumnIndex(Event.EVENT_DATE));
				DateSerializer eventDateSer = new DateSerializer(eventDate);
				// Hours and minutes are zeroed so every event on the same day collapses onto one
				// key, built the same way getView builds its lookup key.
				eventDateSer.setHours(0);
				eventDateSer.setMinutes(0);
				eventDate = eventDateSer.getSerializedDate();

				int status = eventCursor.getInt(eventCursor.getColumnIndex(Event.STATUS));

				// An unpaid event on the same day overrides a paid one
				if (eventsList.containsKey(eventDate)) {
					int paidStatus = eventsList.get(eventDate);
					// A stored paid status is replaced by the next status, but any other status is
					// kept, e.g. paid then unpaid gives unpaid, and unpaid then paid stays unpaid.
					if (paidStatus == Utils.TASK_STATE_PAID) {
						eventsList.put(eventDate, status);
					}
				} else {
					eventsList.put(eventDate, status);
				}
			}

		}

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
		// February is stored as 28; buildCalendar adds one day itself in leap years.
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
	 * @param month
	 * @param year
	 */
	private void buildCalendar(int month, int year) {

		int prevMonth, prevYear, nextMonth, nextYear;

		daysInMonth = getNumberOfDaysOfMonth(month);
		GregorianCalendar cal = new GregorianCalendar(year, month, 1);

		// Wraps at the year boundary, e.g. month 0 of 2024 gives previous month 11 of 2023, and
		// month 11 gives next month 0 of the following year.
		if (month == 11) {
			prevMonth = month - 1;
			nextMonth = 0;
			prevYear = year;
			nextYear = year + 1;
		} else if (month == 0) {
			prevMonth = 11;
			nextMonth = 1;
			prevYear = year - 1;
			nextYear = year;
		} else {
			prevMonth = month - 1;
			nextMonth = month + 1;
			prevYear = year;
			nextYear = year;
		}

		int daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
		// Adds the leap day when the previous month is February of a leap year, e.g. before March
		// 2024 it has 29 days.
		if (prevMonth == 1 && cal.isLeapYear(prevYear))
			++daysInPrevMonth;

		// E.g. March 2024 starts on a Friday (DAY_OF_WEEK 6), giving 5 leading cells.
		int leadingSpaces = cal.get(GregorianCalendar.DAY_OF_WEEK) - DAY_OFFSET;

		if (cal.isLeapYear(cal.get(GregorianCalendar.YEAR)))
			if (month == 1)
				++daysInMonth;
		// Days of the previous month
		for (int i = 0; i < leadingSpaces; i++) {
			// Counts up to the previous month's last day, e.g. with 29 days and 5 leading cells it
			// adds 25 through 29.
			list.add("" + (daysInPrevMonth - leadingSpaces + DAY_OFFSET + i) + "-" + Utils.CALENDAR_PREVIOUS_MONTH_DAY
					+ "-" + prevMonth + "-" + prevYear);
		}

		// Days in month
		for (int i = 1; i <= daysInMonth; i++) {
			list.add(String.valueOf(i) + "-" + Utils.CALENDAR_PRESENT_MONTH_DAY
					+ "-" + month + "-" + year);

		}

		// Days of the next month, filling up the last week
		for (int i = 0; i < list.size() % 7; i++) {
			list.add(String.valueOf(i + 1) + "-" + Utils.CALENDAR_NEXT_MONTH_DAY
					+ "-" + nextMonth + "-" + nextYear);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused, so every color, background and tag below is set again for each
		// cell.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.date_gridcell, parent, false);
		}

		TextView dayView = (TextView) row.findViewById(R.id.day);
		ImageView eventIndicator = (ImageView) row.findViewById(R.id.event_indicator);

		boolean isSelectedBg = false;

		// Parse the cell entry: day-kind-month-year
		String[] cellParts = list.get(position).split("-");
		int currDt = Integer.parseInt(cellParts[0]);
		int currMonth = Integer.parseInt(cellParts[2]);
		int currYear = Integer.parseInt(cellParts[3]);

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
		if (cellParts[1].equals("" + Utils.CALENDAR_PRESENT_MONTH_DAY)) {
			row.setTag(currDt + "-" + currMonth + "-" + currYear);

			if (currDt == selectedDate) {
				isSelectedBg = true;
				dayView.setTextColor(calendarTheme.getActiveDateFontColor());
				row.setBackgroundResource(calendarTheme.getActiveDateGridCellBackground());

				// When the theme fills the whole cell as its indicator, the selected cell hides
				// the indicator image and keeps its active background.
				if (calendarTheme.isFillEventIndicator()) {
					eventIndicator.setVisibility(View.GONE);
				}
			}
		}

		// not actual month
		if (cellParts[1].equals("" + Utils.CALENDAR_PREVIOUS_MONTH_DAY) || cellParts[1].equals("" + Utils.CALENDAR_NEXT_MONTH_DAY)) {
			dayView.setTextColor(calendarTheme.getDisabledDateFontColor());
			row.setTag(currDt + "-" + currMonth + "-" + currYear);
		} else {
			row.setTag(currDt + "-" + currMonth + "-" + currYear);
		}

		// Built at 00:00 to match the keys stored in eventsList by the constructor.
		DateSerializer startDate = new DateSerializer(currYear, currMonth, currDt, 0, 0);

		// event
		if (eventsList.containsKey(startDate.getSerializedDate())) {
			int paidStatus = eventsList.get(startDate.getSerializedDate());
			int indicator;
			if (paidStatus == Utils.TASK_STATE_PAID) {
				indicator = calendarTheme.getPaidEventIndicator();
			} else {
				indicator = calendarTheme.getUnPaidEventIndicator();
			}

			// Without fill mode the paid or unpaid drawable goes on the indicator image; in fill
			// mode it replaces the cell background except on the selected cell.
			if (!calendarTheme.isFillEventIndicator()) {
				eventIndicator.setBackgroundResource(indicator);
			} else if (!isSelectedBg) {
				row.setBackgroundResource(indicator);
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
