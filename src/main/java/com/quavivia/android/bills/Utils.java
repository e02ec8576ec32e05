/*
 * Holds shared integer codes for repeat intervals, reminder lead times, payment states and
 * auto-pay flags, and the static helpers that interpret them. calculateNextPaymentDate advances a
 * due date by a repeat code, keeping the requested day of month where the target month is long
 * enough. calculateReminderDate moves a date back by a reminder code. updateAutoPayEvents queries
 * the event content provider for due, unpaid auto-pay events and marks each one paid, guarded by
 * the shared static IS_AUTO_PAY_RUNNING flag. The remaining helpers format month names and 12-hour
 * times, count day differences, convert dips to pixels, style a title view and write text to
 * external storage.
 */
package com.quavivia.android.bills;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Utils {
	public static final String EVENT_ID = "event_id";
	public static final String TITLE = "title";
	public static final String WHERE = "where";
	public static final String DATE = "date";
	public static final String CALC_VALUE = "value";
	public static final String CALC_FROM_AMOUNT = "from_amount";
	public static final String CALC_TO_AMOUNT = "to_amount";
	public static String CALC_FROM_PAYMENT = "calc_call";
	
	public static final int CALC_REQUEST = 1888;
	public static final int CALC_RESPONSE = 1889;
	
	public static int HAS_PARTIAL_PAYMENTS_YES = 1;
	public static int HAS_PARTIAL_PAYMENTS_NO = 0;
	public static final String CHART_TITLE = "title";
	public static final String CHART_DATA = "chart_data";
	public static final String LINE_CHART_TITLE = "line_title";
	public static final String LINE_CHART_DATA = "line_data";
	public static final String BAR_CHART_TITLE = "bar_title";
	public static final String BAR_CHART_DATA = "bar_data";
	public static final String ALERT_MESSAGE = "alert_message";	
	
	/**
	 * Reminder codes are identifiers, not lead times: their numeric order does not follow the
	 * number of days. calculateReminderDate therefore matches each code explicitly, and a code it
	 * does not list leaves the date unchanged.
	 */
	public static final int REMINDER_BEFORE_NO_REMINDER = 1;
	public static final int REMINDER_BEFORE_SAME_DAY = 2;
	public static final int REMINDER_BEFORE_ONE_DAY = 3;	
	public static final int REMINDER_BEFORE_TWO_DAYS = 4;	
	public static final int REMINDER_BEFORE_WEEK = 5;
	public static final int REMINDER_BEFORE_THREE_DAYS = 6;
	public static final int REMINDER_BEFORE_FOUR_DAYS = 7;
	public static final int REMINDER_BEFORE_FIVE_DAYS = 8;
	
	/**
	 * These repeat codes are read by calculateNextPaymentDate. REPEAT_NO, like any code it does
	 * not match, returns the current date unchanged.
	 */
	public static final int REPEAT_NO = 1;
	public static final int REPEAT_DAILY = 2;
	public static final int REPEAT_WEEKLY = 3;
	public static final int REPEAT_MONTHLY = 4;	
	public static final int REPEAT_YEARLY = 5;
	public static final int REPEAT_TWO_WEEKS = 6;
	public static final int REPEAT_THREE_WEEKS = 7;
	public static final int REPEAT_THREE_MONTHS = 8;
	public static final int REPEAT_SIX_MONTHS = 9;
	public static final int REPEAT_FOUR_WEEKS = 10;
	public static final int REPEAT_FIVE_WEEKS = 11;
	public static final int REPEAT_SIX_WEEKS = 12;
	public static final int REPEAT_SEVEN_WEEKS = 13;
	public static final int REPEAT_EIGHT_WEEKS = 14;
	public static final int REPEAT_TWO_MONTHS = 15;
	public static final int REPEAT_FOUR_MONTHS = 16;
	public static final int REPEAT_FIVE_MONTHS = 17;
	
	public static final int TYPE_PAYABLE = 1;
	public static final int TYPE_RECEIVABLE = 2;
	
	public static final int PRIORITY_LEVEL_LOW = 1;
	public static final int PRIORITY_LEVEL_NORMAL = 2;
	public static final int PRIORITY_LEVEL_HIGH = 3;
	
	public static final int REMIND_NO = 0;
	public static final int REMIND_YES = 1;
	
	public static final int CALENDAR_PREVIOUS_MONTH_DAY = 1;
	public static final int CALENDAR_PRESENT_MONTH_DAY = 2;
	public static final int CALENDAR_TODAY = 3;
	public static final int CALENDAR_NEXT_MONTH_DAY = 4;	
	
	/**
	 * updateAutoPayEvents selects rows whose status differs from TASK_STATE_PAID, so any other
	 * status value counts as unpaid there; it then writes TASK_STATE_PAID back to each selected
	 * row.
	 */
	public static final int TASK_STATE_PAID = 1;
	public static final int TASK_STATE_UNPAID = 2;
	
	public static final int AUTO_PAY_NO = 0;
	public static final int AUTO_PAY_YES = 1;
	
	/**
	 * Re-entry guard for updateAutoPayEvents, set at its start and cleared at its end. A call made
	 * while it is true returns without doing anything.
	 */
	public static boolean IS_AUTO_PAY_RUNNING = false;
	
	public static final int DEFAULT_CATEGORY_COLOR = Color.WHITE;
	
	/**
	 * Expects a zero-based month as Calendar uses it (0 is January); any other value returns an
	 * empty string. Each name is cut to its first three characters, so every month string resource
	 * must have at least three characters or substring throws.
	 */
	public static String getMonthShortName(int month, Context context) {		
		Resources res = context.getResources();
		String monthName = "";			
		
		if (month == 0)
			monthName = res.getString(R.string.month_jan).substring(0, 3);
		else if (month == 1)
			monthName = res.getString(R.string.month_feb).substring(0, 3);
		else if (month == 2)
			monthName = res.getString(R.string.month_mar).substring(0, 3);
		else if (month == 3)
			monthName = res.getString(R.string.month_apr).substring(0, 3);
		else if (month == 4)
			monthName = res.getString(R.string.month_may).substring(0, 3);
		else if (month == 5)
			monthName = res.getString(R.string.month_jun).substring(0, 3);
		else if (month == 6)
			monthName = res.getString(R.string.month_jul).substring(0, 3);
		else if (month == 7)
			monthName = res.getString(R.string.month_aug).substring(0, 3);
		else if (month == 8)
			monthName = res.getString(R.string.month_sep).substring(0, 3);
		else if (month == 9)
			monthName = res.getString(R.string.month_oct).substring(0, 3);
		else if (month == 10)
			monthName = res.getString(R.string.month_nov).substring(0, 3);
		else if (month == 11)
			monthName = res.getString(R.string.month_dec).substring(0, 3);		
		
		return monthName;
	}
	
	/**
	 * Takes a 24-hour hour and a minute and returns a 12-hour string. For example, 13 and 5 give
	 * "1:05 PM", 12 and 30 give "12:30 PM", and 0 and 30 give "12:30 AM".
	 */
	public static String buildTimeString(int AlarmHour, int AlarmMin) {
		
		String hourStr;		
			
		// Hours 13 to 23 drop by twelve and hour 0 becomes 12. Hours 1 to 12 are kept, so 12 stays
		// 12 and is marked PM below.
		if (AlarmHour > 12)
			hourStr = Integer.toString(AlarmHour - 12);
		else
			hourStr = Integer.toString(AlarmHour == 0 ? 12 : AlarmHour);
		
		String minuteStr = Integer.toString(AlarmMin);
		
		// Pads single-digit minutes, so 7 becomes "07".
		if (AlarmMin < 10) {
			minuteStr = "0" + minuteStr;
		}		
		
		String strAmPM;
		
		// AM or PM
		if (AlarmHour < 12)
			strAmPM= "AM";
		else
			strAmPM = "PM";		
				
		return hourStr + ":" + minuteStr + " " + strAmPM;
	}
	
	/**
	 * Zero-based like getMonthShortName, but returns fixed English names instead of resources; an
	 * index outside 0 to 11 throws ArrayIndexOutOfBoundsException. In this class it is used only
	 * in log messages.
	 */
	public static String getMonthAsString(int i) {
	    String[] months = new String[]{"January", "February", "March", "April",
	    		"May", "June", "July", "August", "September", "October", 
	    		"November", "December"};
	    return months[i];
	}
	
	/**
	 * Writes content to a text file named after title, inside a folder named after the app at the
	 * root of external storage, and reports progress and outcome through toasts. Every exception
	 * is caught and shown as a toast, so callers get no result or exception to check.
	 */
	public static void SaveToFile(Context context,Resources res, String title, String content)
	{
		// Saving goes ahead only when external storage is mounted; otherwise the no-card toast is
		// the only effect.
		Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		if(!isSDPresent)
		{
			Toast.makeText(context, "No SD card found.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try {
				Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT).show();
				
				String name = context.getResources().getString(R.string.app_name);
				StringBuilder pathBuilder =  new StringBuilder(Environment.getExternalStorageDirectory().getPath());
				pathBuilder.append(File.separator);
				pathBuilder.append(name);
				pathBuilder.append(File.separator);

				String Path = pathBuilder.toString();
				// mkdir creates only this one folder, which is enough because its parent is the
				// storage root. Its result is not checked, so a failure shows up later when the
				// file is created or opened.
				File dir = new File(Path);
				if(!dir.exists())
					dir.mkdir();

				// Newlines become CR LF so the saved text keeps its line breaks in editors that
				// expect Windows-style endings.
				String contents = content.replace("\n", "\r\n");
				// File name can not contain few characters. Let us replace them with an underscore.

				String fileName = title.trim().replace(" ", "_").replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_").replace("?", "_").replace("\"", "_").replace("'", "_").replace("<", "_").replace(">", "_").replace("|","_");

				// The sanitised title becomes the file name with no extension added; for example
				// "Rent: May?" becomes "Rent__May_" (space, colon and question mark each
				// replaced).
				pathBuilder =  new StringBuilder(Path);
				pathBuilder.append(fileName);

				File file = new File(pathBuilder.toString());

				// FileOutputStream without append truncates an existing file, so saving the same
				// title twice replaces the earlier text.
				if(!file.exists())
					file.createNewFile();

				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
				// Closing in finally releases the file even when the write fails; the exception
				// still reaches the outer catch and its toast.
				try {
					myOutWriter.append(contents);
				} finally {
					myOutWriter.close();
					fOut.close();
				}

				pathBuilder =  new StringBuilder(res.getString(R.string.saved_at));
				pathBuilder.append(file.getAbsolutePath());

				Toast.makeText(context, pathBuilder.toString(), Toast.LENGTH_SHORT).show();
			}catch (Exception e) {
				Toast.makeText(context,e.getMessage(), Toast.LENGTH_SHORT).show();
				System.err.println(e.getStackTrace());
			}
		}
	}
	
	/**
	 * Returns the due date that follows currPaydate for repeat code type. Day and week codes add
	 * fixed milliseconds. Month and year codes rebuild the date from year and month and use payday
	 * as the day of month, so a date clamped to a short month returns to the intended day later.
	 * Unknown codes return currPaydate.
	 */
	public static long calculateNextPaymentDate(int type, long currPaydate, int payday)
	{		
		long returnPayday = currPaydate;
		
		if (type == REPEAT_DAILY)
		{
			// 86400000 ms is one day and 604800000 ms is one week. Because these are fixed
			// additions, the local clock time can shift by an hour across a daylight-saving
			// change.
			returnPayday = currPaydate + 86400000;
		}
		else if (type == REPEAT_WEEKLY)
		{
			returnPayday = currPaydate + 604800000;
		}
		else if (type == REPEAT_TWO_WEEKS)
		{
			returnPayday = (currPaydate + (604800000*2));
		} 
		else if (type == REPEAT_THREE_WEEKS)
		{
			returnPayday = (currPaydate + (604800000*3));
		}
		else if (type == REPEAT_FOUR_WEEKS)
		{
			// The weeks are split into products of at most three because these are int
			// multiplications. 604800000*3 is 1,814,400,000 and fits, while 604800000*4 would
			// exceed Integer.MAX_VALUE and wrap negative before being added to the long.
			returnPayday = (currPaydate + (604800000*3) +604800000);
		}
		else if (type == REPEAT_FIVE_WEEKS)
		{
			returnPayday = (currPaydate + (604800000*3) +604800000*2);
		}
		else if (type == REPEAT_SIX_WEEKS)
		{
			returnPayday = (currPaydate + (604800000*3) +604800000*3);
		}
		else if (type == REPEAT_SEVEN_WEEKS)
		{
			returnPayday = (currPaydate + (604800000*3) +604800000*3 +604800000);
		}
		else if (type == REPEAT_EIGHT_WEEKS)
		{
			returnPayday = (currPaydate + (604800000*3) +604800000*3 +604800000*2);
		}
		else if (type == REPEAT_MONTHLY)
		{		
			// DateSerializer supplies a zero-based month, matching Calendar, so December is 11 and
			// rolls over to January of the next year.
			DateSerializer dateSer = new DateSerializer(currPaydate);
			int m_day = dateSer.getDay();
			
			int m_month = dateSer.getMonth();
			int m_year = dateSer.getYear();		
			

			Log.i("DD", "" + m_year + " - " + m_month + " - " +  m_day  +"  given date ");
			
			if (m_month == 11) {
				m_month = 0;
				m_year += 1;
			} else
				m_month += 1;			
			
			// Now we have to check if due day is 31 and next month 
			// has only 30 days, then we will select last day of that month
			Calendar mycal = Calendar.getInstance();
			// Only year, month and day are set, which is enough for getActualMaximum to report the
			// target month's length, for example 28 for February in a common year and 29 in a leap
			// year.
			mycal.set(m_year, m_month, 1);
			int PresentMonthNumofDays = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);		
			
			Log.i("DD", "" + PresentMonthNumofDays + " - " + payday + " - " +  getMonthAsString(m_month));
			
			// The current day is discarded and payday decides the day. With payday 31 and a
			// January date, the result is the last day of February; from that February date, the
			// next call returns March 31, not March 28.
			m_day = payday;
			if (PresentMonthNumofDays >=payday)
			{
				m_day = payday;
								
				// The trailing fields are passed as 0, 0, the counterpart of the 23, 59 used for
				// the end of today in updateAutoPayEvents.
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " > new ");
			}
			else
			{
				m_day = PresentMonthNumofDays;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " < new ");
			}			
		}
		else if (type == REPEAT_TWO_MONTHS)
		{
			DateSerializer dateSer = new DateSerializer(currPaydate);
			int m_day = dateSer.getDay();
			
			int m_month = dateSer.getMonth();
			int m_year = dateSer.getYear();		
			// Month codes add their count and wrap once. The month is at most 11 and the step at
			// most 6, so one subtraction of 12 is enough. October (9) plus 2 gives 11, December of
			// the same year; November (10) plus 2 gives 12, which wraps to January (0) of the next
			// year.
			m_month +=2;
			if(m_month>11)
			{
				m_month =m_month-12;
				m_year = m_year + 1;
			}
			
	
			
			// Now we have to check if due day is 31 and next month 
			// has only 30 days, then we will select last day of that month
			Calendar mycal = Calendar.getInstance();
			mycal.set(m_year, m_month, 1);
			int PresentMonthNumofDays = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);		
			
			Log.i("DD", "" + PresentMonthNumofDays + " - " + payday + " - " +  getMonthAsString(m_month));
			
			// The clamping works as in the monthly branch: payday is used when the target month is
			// long enough, otherwise the month's last day.
			m_day = payday;
			if (PresentMonthNumofDays >=payday)
			{
				m_day = payday;
								
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " > new ");
			}
			else
			{
				m_day = PresentMonthNumofDays;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " < new ");
			}
		}
		else if (type == REPEAT_THREE_MONTHS)
		{
			DateSerializer dateSer = new DateSerializer(currPaydate);
			int m_day = dateSer.getDay();
			
			int m_month = dateSer.getMonth();
			int m_year = dateSer.getYear();		
			m_month +=3;
			if(m_month>11)
			{
				m_month =m_month-12;
				m_year = m_year + 1;
			}
			
	
			
			// Now we have to check if due day is 31 and next month 
			// has only 30 days, then we will select last day of that month
			Calendar mycal = Calendar.getInstance();
			mycal.set(m_year, m_month, 1);
			int PresentMonthNumofDays = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);		
			
			Log.i("DD", "" + PresentMonthNumofDays + " - " + payday + " - " +  getMonthAsString(m_month));
			
			m_day = payday;
			if (PresentMonthNumofDays >=payday)
			{
				m_day = payday;
								
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " > new ");
			}
			else
			{
				m_day = PresentMonthNumofDays;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " < new ");
			}
		}
		else if (type == REPEAT_FOUR_MONTHS)
		{
			DateSerializer dateSer = new DateSerializer(currPaydate);
			int m_day = dateSer.getDay();
			
			int m_month = dateSer.getMonth();
			int m_year = dateSer.getYear();		
			m_month +=4;
			if(m_month>11)
			{
				m_month =m_month-12;
				m_year = m_year + 1;
			}
			
	
			
			// Now we have to check if due day is 31 and next month 
			// has only 30 days, then we will select last day of that month
			Calendar mycal = Calendar.getInstance();
			mycal.set(m_year, m_month, 1);
			int PresentMonthNumofDays = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);		
			
			Log.i("DD", "" + PresentMonthNumofDays + " - " + payday + " - " +  getMonthAsString(m_month));
			
			m_day = payday;
			if (PresentMonthNumofDays >=payday)
			{
				m_day = payday;
								
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " > new ");
			}
			else
			{
				m_day = PresentMonthNumofDays;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " < new ");
			}
		}
		else if (type == REPEAT_FIVE_MONTHS)
		{
			DateSerializer dateSer = new DateSerializer(currPaydate);
			int m_day = dateSer.getDay();
			
			int m_month = dateSer.getMonth();
			int m_year = dateSer.getYear();		
			// Five months from November (10) gives 15, which wraps to April (3) of the next year.
			m_month +=5;
			if(m_month>11)
			{
				m_month =m_month-12;
				m_year = m_year + 1;
			}
			
	
			
			// Now we have to check if due day is 31 and next month 
			// has only 30 days, then we will select last day of that month
			Calendar mycal = Calendar.getInstance();
			mycal.set(m_year, m_month, 1);
			int PresentMonthNumofDays = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);		
			
			Log.i("DD", "" + PresentMonthNumofDays + " - " + payday + " - " +  getMonthAsString(m_month));
			
			m_day = payday;
			if (PresentMonthNumofDays >=payday)
			{
				m_day = payday;
								
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " > new ");
			}
			else
			{
				m_day = PresentMonthNumofDays;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " < new ");
			}
		}
		else if (type == REPEAT_SIX_MONTHS)
		{
			DateSerializer dateSer = new DateSerializer(currPaydate);
			int m_day = dateSer.getDay();
			
			int m_month = dateSer.getMonth();
			int m_year = dateSer.getYear();		
			// Six months from July (6) gives 12, which wraps to January (0) of the next year.
			m_month +=6;
			if(m_month>11)
			{
				m_month =m_month-12;
				m_year = m_year + 1;
			}
			
	
			
			// Now we have to check if due day is 31 and next month 
			// has only 30 days, then we will select last day of that month
			Calendar mycal = Calendar.getInstance();
			mycal.set(m_year, m_month, 1);
			int PresentMonthNumofDays = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);		
			
			Log.i("DD", "" + PresentMonthNumofDays + " - " + payday + " - " +  getMonthAsString(m_month));
			
			m_day = payday;
			if (PresentMonthNumofDays >=payday)
			{
				m_day = payday;
								
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " > new ");
			}
			else
			{
				m_day = PresentMonthNumofDays;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
				Log.i("DD", "" + nextDate.getYear() + " - " + nextDate.getMonth() + " - " + nextDate.getDay() + " < new ");
			}
			
		}
		else if (type == REPEAT_YEARLY)
		{
			DateSerializer dateSer = new DateSerializer(currPaydate);
			int m_day = dateSer.getDay();
			
			int m_month = dateSer.getMonth();
			int m_year = dateSer.getYear();			
			
			// Keeps the same month one year on. The clamp below turns a payday of 29 in February
			// into the 28th when the next year is not a leap year.
			m_year += 1;
				
			Calendar mycal = Calendar.getInstance();
			mycal.set(m_year, m_month, 1);
			int PresentMonthNumofDays = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
			
			if (PresentMonthNumofDays >=payday)
			{
				m_day = payday;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
			}
			else
			{
				m_day = PresentMonthNumofDays;
				DateSerializer nextDate = new DateSerializer(m_year, m_month, m_day, 0, 0);
				returnPayday =  nextDate.getSerializedDate();
			}						
		}
		
		return returnPayday;
	}
	
	/**
	 * Returns the reminder date for reminder code type by subtracting whole days from
	 * currReminderdate. No-reminder, same-day and unknown codes return the date unchanged. Every
	 * int product here fits, the largest being 7*86400000 = 604,800,000.
	 */
	public static long calculateReminderDate(int type, long currReminderdate)
	{		
		long returnReminderDate = currReminderdate;
		
		if (type == REMINDER_BEFORE_ONE_DAY)
		{
			returnReminderDate = currReminderdate - 86400000;
		}
		else if ((type == REMINDER_BEFORE_NO_REMINDER)||(type == REMINDER_BEFORE_SAME_DAY)){
			returnReminderDate = currReminderdate;
		}
		else if (type == REMINDER_BEFORE_TWO_DAYS)
		{
			returnReminderDate = currReminderdate - (2*86400000);
		} 
		else if (type == REMINDER_BEFORE_WEEK)
		{
			returnReminderDate = currReminderdate - (7*86400000);
		}
		else if (type == REMINDER_BEFORE_THREE_DAYS)
		{
			returnReminderDate = currReminderdate - (3*86400000);
		}
		else if (type == REMINDER_BEFORE_FOUR_DAYS)
		{
			// Four days is written as three plus one, 345,600,000 ms in total; five days as three
			// plus two, 432,000,000 ms.
			returnReminderDate = currReminderdate - (3*86400000)-86400000;
		}
		else if (type == REMINDER_BEFORE_FIVE_DAYS)
		{
			returnReminderDate = currReminderdate - (3*86400000)-(2*86400000);
		}
		
		return returnReminderDate;
	}
	
	/**
	 * Applies the bundled font asset and sets a two-colour title on the given view.
	 */
	public static void setTitleFont(TextView title, Context context)
	{
		Typeface font_style;
		// If the font asset cannot be loaded, the view keeps its current typeface; the text is
		// still set below.
		try
		{
			font_style = Typeface.createFromAsset(context.getAssets(),"fonts/playtime.ttf");
			title.setTypeface(font_style);
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		// Html.fromHtml turns the two font tags into coloured spans, so setText receives styled
		// text rather than raw markup.
		String text = "<font color='#ffffff'>Bills</font>";
		String colorPair = "<font color='#fdd922'>Monitor</font>";
		text += colorPair;        
		title.setText(Html.fromHtml(text));
	}
	
	/**
	 * Counts whole days since the epoch for each date by integer division, then subtracts. The
	 * result depends on which UTC day each instant falls in, not on the time between them:
	 * 86,399,999 and 86,400,000 are one millisecond apart yet give "1 Days". A date2 earlier than
	 * date1 gives a negative count.
	 */
	public static String getDateDifference(long date1, long date2)
	{
		long d1 = date1/86400000;
		long d2 = date2/86400000;
				
		long diff = d2 - d1;
		return Long.toString(diff) + " Days";
	}
	
	/**
	 * Marks each auto-pay event that is due by the end of today and not yet paid as paid,
	 * recording its due date as the paid date.
	 */
	public static void updateAutoPayEvents(Context contextApp)
	{
		if(IS_AUTO_PAY_RUNNING)
			return;
		
		IS_AUTO_PAY_RUNNING =  true;
		
		DateSerializer todayDate = new DateSerializer();
		// The cutoff is the end of today (23:59), so events due later today are included, not only
		// those due before now.
		DateSerializer todayDateEnd = new DateSerializer(todayDate.getYear(), todayDate.getMonth(), todayDate.getDay(), 23, 59);
		String whereQuery = Event.EVENT_DATE + " <= " + todayDateEnd.getSerializedDate() + " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID 
				+ " AND " + Event.IS_AUTO_PAY + " = " + Utils.AUTO_PAY_YES;
		
		String[] PROJECTION = new String[] {
		            Event._ID, Event.TITLE, Event.EVENT_DATE, Event.AMOUNT, Event.STATUS, Event.IS_AUTO_PAY
		    };
		
		ContentResolver resolver = contextApp.getContentResolver();
		
		// The sort order does not change the outcome, since each row is updated on its own.
		Cursor EventCursor = resolver.query(Event.CONTENT_URI, PROJECTION, whereQuery, null,
				Event.DEFAULT_SORT_ORDER);
		try
		{
			if(EventCursor.getCount()>0)
			{
				EventCursor.moveToFirst();
				
				// The loop runs getCount times and advances with moveToNext on each pass. Each row
				// gets its own update through a URI built from its ID while the cursor stays open.
				for(int eventCounter = 0; eventCounter<EventCursor.getCount(); eventCounter++)
				{
					long eventID = EventCursor.getLong(EventCursor.getColumnIndex(Event._ID));
					long eventDate = EventCursor.getLong(EventCursor.getColumnIndex(Event.EVENT_DATE));
					
					ContentValues values = new ContentValues();
					
					values.put(Event.STATUS, Utils.TASK_STATE_PAID);
					// The paid date is the event's due date rather than the time this runs, so an
					// overdue event appears paid on the day it was due.
					values.put(Event.PAID_DATE, eventDate);
					
					Uri mUri = ContentUris.withAppendedId(Event.CONTENT_URI, eventID);
					resolver.update(mUri, values, null, null);
					EventCursor.moveToNext();
				}
			}
		
			if (EventCursor != null) {
				EventCursor.close();
			}
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		
		// The flag is cleared after the work, including when the catch above has swallowed an
		// exception raised inside the try.
		IS_AUTO_PAY_RUNNING =  false;
	}
	
	/**
	 * Converts density-independent pixels to physical pixels. Adding 0.5 before the cast rounds
	 * positive values to the nearest pixel; for example, 3 dips at density 1.5 give 4.5 + 0.5 = 5.
	 */
	public static int getPixelsFromDips(int dips, Context context) 
	{		
		// Get the screen's density scale		
		final float scale = context.getResources().getDisplayMetrics().density;				
		// Convert the dps to pixels, based on density scale	
		return (int) (dips * scale + 0.5f);
	}	
}
