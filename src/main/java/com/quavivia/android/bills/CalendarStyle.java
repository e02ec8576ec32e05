/*
 * Shows a month calendar grid above a list of the events on the selected day, with paid and unpaid
 * totals for that day, and lets the user move between days and months, add or edit events, and
 * reach the other screens. The selected day lives in the year, month and date fields. Every
 * control that changes them (grid taps, arrows, date picker, drop-down popup, options menu) then
 * calls setGridCellAdapterToDate, which rebuilds the grid and calls updateList to query the event
 * provider again. onCreate wires the views, theme and listeners, and onResume runs it again each
 * time the screen returns.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.popup.ActionItem;
import com.quavivia.android.bills.popup.QuickAction;
import com.quavivia.android.bills.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the month arrows, through onClick, and for the drop-down popup
 * rows, through onItemClick.
 */
public class CalendarStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String tag = "MainActivity";

	private TextView currentMonth;
	private Button prevMonth;
	private Button nextMonth;
	private GridView calendarView;
	private CalendarDateAdapter adapter;	
	/**
	 * Calendar used to clamp the selected day to the shown month and to hold the selected date.
	 */
	private Calendar _calendar;
	/**
	 * Selected day, with month zero-based as Calendar uses it; -1 means nothing is chosen yet, so
	 * onCreate fills in today's date.
	 */
	private int month = -1, year = -1, date = -1;
	private GridView weekDaysView;
	ListView listView;
	// The cursor the list shows, let go of when the next one replaces it.
	Cursor listCursor;

	/**
	 * Filter ids shared by the quick-action items, filterValue, the stored preference and
	 * updateFilterIcon.
	 */
	public static int ID_ALL=1;
	public static int ID_PAYABLE=2;
	public static int ID_RECEIVABLE=3;
	private static final int ID_ADD = 1;
	private static final int ID_ACCEPT = 2;
	private static final int ID_UPLOAD = 3;
	/**
	 * The picker reports a zero-based month, the same scale the month field uses, so its values
	 * can be stored directly before the grid and list are rebuilt.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = 
			new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear; month = selectedMonth; date = selectedDay;
			setGridCellAdapterToDate();
		}				
	};	 

	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);
		Intent intent = getIntent();
		// Defaults the intent data to the event content URI, because the options menu, context
		// menu and delete all build their URIs from getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		resources = getResources();
		
		context = this;
    	TextView title = (TextView)findViewById(R.id.title);
    	Utils.setTitleFont(title, context);		
		
		// Restores the last list filter chosen in the quick action, so the list opens filtered the
		// same way.
		filterValue = Preferences.getListTypeVisible(context);
		_calendar = Calendar.getInstance(Locale.getDefault());
		// On later runs through onCreate (onResume calls it), the fields already hold a day, so
		// the current selection is kept rather than reset to today.
		if(month == -1) {
			month = _calendar.get(Calendar.MONTH);
			year = _calendar.get(Calendar.YEAR);
			date = _calendar.get(Calendar.DAY_OF_MONTH);
		}		
		prevMonth = (Button) findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		currentMonth = (TextView) findViewById(R.id.currentMonth);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);	
		calendarView = (GridView) findViewById(R.id.calendar);
		weekDaysView = (GridView) findViewById(R.id.calendar_day_names);
		weekDaysView.setAdapter(new CalendarDaysAdapter(this, R.id.day));
		addButton = (Button)findViewById(R.id.add);
		recursiveButton = (Button)findViewById(R.id.recursive_icon);
		listFilter = (Button)findViewById(R.id.style);
		listView = (ListView)findViewById(R.id.event_list);
		paidAmount = (TextView)findViewById(R.id.paid);
		unpaidAmount = (TextView)findViewById(R.id.unpaid);

		// The extra is a millisecond count stored as a string; whenever the intent carries it, it
		// replaces the selection on each run through onCreate. A non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		if (intent.hasExtra("date")) {
			long dateInMilliSec = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer dateSerializer = new DateSerializer(dateInMilliSec);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
		}
		// Builds the grid and list once all views exist; updateList needs listView, listFilter and
		// the summary TextViews already found.
		setGridCellAdapterToDate();
		// A long press on a day cell selects that day and opens the add screen with that day at
		// midnight; cells with no tag are consumed and do nothing.
		calendarView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		    	if (view.getTag() == null) {
		    		return true;
		    	}		    	
		    	String dateString = view.getTag().toString();
		    	if (dateString == "") {
		    		return false;
		    	}		    	
		    	// The tag holds day, month and year joined by hyphens, read in that order into
		    	// date, month and year; a part that is not a number makes parseInt throw.
		    	String[] dateParts = dateString.split("-");
		    	date = Integer.parseInt(dateParts[0]);
		    	month = Integer.parseInt(dateParts[1]);
		    	year = Integer.parseInt(dateParts[2]);
		    	DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);
		    	Intent intent = new Intent(context, AddEvent.class);
		    	intent.putExtra("date", dateSerializer.getSerializedDate()+"");
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(intent);
		    	// Rebuilds the grid and list with the pressed day selected, so it is already
		    	// showing when the user returns from the add screen.
		    	setGridCellAdapterToDate();
		    	return false;
		    }
		});
		// A short tap only moves the selection to the tapped cell's day, using the same tag format
		// as the long press.
		calendarView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	if (view.getTag() == null) {
		    		return;
		    	}		    	
		    	String dateString = view.getTag().toString();
		    	if (dateString == "") {
		    		return;
		    	}
		    	String[] dateParts = dateString.split("-");
		    	date = Integer.parseInt(dateParts[0]);
		    	month = Integer.parseInt(dateParts[1]);
		    	year = Integer.parseInt(dateParts[2]);
		    	setGridCellAdapterToDate();
		    }
		});		
		// Opens the add screen set to midnight of the selected day.
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
 				DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);				
				Intent intent = new Intent(getBaseContext(),AddEvent.class);
				intent.putExtra("date", dateSerializer.getSerializedDate()+"");
				startActivity(intent);
			}
		});
		// Opens the recurring list, passing the selected day in the same serialized form.
		recursiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
 				DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);				
				Intent intent = new Intent(getBaseContext(),RecursiveList.class);
				intent.putExtra("date", dateSerializer.getSerializedDate()+"");
				startActivity(intent);
			}
		});
		// Builds the three filter choices; payable is shown in red and receivable in green.
		ActionItem actionAll = new ActionItem(ID_ALL, resources.getString(R.string.all));
		ActionItem actionPayable = new ActionItem(ID_PAYABLE, resources.getString(R.string.payable));
		actionPayable.setTextColor(Color.RED);
		ActionItem actionRecevable = new ActionItem(ID_RECEIVABLE, resources.getString(R.string.receivable));
		actionRecevable.setTextColor(Color.GREEN);

		final QuickAction quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(actionAll);
		quickAction.addActionItem(actionPayable);
		quickAction.addActionItem(actionRecevable);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// A choice only takes effect when it differs from the current filter: it is then
				// stored in preferences and the list is queried again, while picking the current
				// filter again does nothing.
				quickAction.getActionItem(pos);
				if (actionId == ID_ALL) {
					if (filterValue != actionId) {
						filterValue = ID_ALL;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} else if (actionId == ID_PAYABLE) {
					if (filterValue != actionId) {
						filterValue = ID_PAYABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();						
					}
				} else if (actionId == ID_RECEIVABLE) {
					if (filterValue != actionId) {
						filterValue = ID_RECEIVABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();						
					}
				}
			}
		});		 
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {				
			}
		});
		listFilter.setBackgroundResource(R.drawable.filter);
		// The filter button is wired to the quick action but starts hidden.
		listFilter.setVisibility(View.GONE);
		listFilter.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});
		// Applies the stored calendar theme to the header, day names, grid, arrows, month title
		// and summary bar.
		Theme calendarTheme = Preferences.getCalendarTheme(context);
		RelativeLayout hookLayout = (RelativeLayout)findViewById(R.id.calendar_hook);
		FrameLayout calendarHeader = (FrameLayout)findViewById(R.id.calendar_header);
		GridView daysGrid = (GridView)findViewById(R.id.calendar_day_names);
		GridView dateGrid = (GridView)findViewById(R.id.calendar);
		RelativeLayout summaryLayout = (RelativeLayout)findViewById(R.id.summary);
		// Themes with no hook hide that layout but leave it taking up space, with its height set
		// to 13 dp converted to pixels for this screen's density.
		if (!calendarTheme.hasHook()) {
			hookLayout.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = hookLayout.getLayoutParams();
			params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
			
		} else {
			hookLayout.setVisibility(View.VISIBLE);
			hookLayout.bringToFront();	
		}
		daysGrid.setBackgroundResource(calendarTheme.getDayHeader());	
		calendarHeader.setBackgroundResource(calendarTheme.getHeaderBackground());
		// Each of the two grid background settings applies only when the theme provides it; if
		// both are present, the colour is set last and replaces the resource.
		if (calendarTheme.hasDateGridBackground()) {
			dateGrid.setBackgroundResource(calendarTheme.getDateGridBackground());
		}
		if (calendarTheme.hasDateGridBackgroundColor()) {
			dateGrid.setBackgroundColor(calendarTheme.getDateGridBackgroundColor());
		}
		prevMonth.setBackgroundResource(calendarTheme.getPreviousMonthIcon());	
		nextMonth.setBackgroundResource(calendarTheme.getNextMonthIcon());	
		currentMonth.setTextColor(calendarTheme.getHeaderColor());
		if (calendarTheme.getMonthNameFontStyle(context) !=  null) {
			currentMonth.setTypeface(calendarTheme.getMonthNameFontStyle(context));
		}
		// Divides the screen width into seven equal columns for both grids; for example, 720
		// pixels gives 102 pixels each, and integer division drops the 6 left over.
		int colWidth = getWindowManager().getDefaultDisplay().getWidth()/7;
		daysGrid.setColumnWidth(colWidth);
		dateGrid.setColumnWidth(colWidth);
		summaryLayout.setBackgroundResource(calendarTheme.getSummaryBackground());
		paidAmount.setTextColor(calendarTheme.getSummaryTextColor());
		unpaidAmount.setTextColor(calendarTheme.getSummaryTextColor());
		List<String> menuList = new ArrayList<String>();
		// Each popup entry is its label, then "::", then its string resource id; getView splits on
		// "::" and onItemClick compares the id with R.string.today and R.string.go_to.
		menuList.add(getString(R.string.today) + "::" + R.string.today);
		menuList.add(getString(R.string.go_to) + "::" + R.string.go_to);
		
        popUpContents = new String[menuList.size()];
        menuList.toArray(popUpContents);
        // popUpContents must be filled before this call, because the popup's adapter is built from
        // it.
        popupWindowMenu = popupWindowMenu();
        final TextView moreButton = (TextView)findViewById(R.id.more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindowMenu.showAsDropDown(v,-1, 0);
            }
        });		
	}
	Button addButton;
	Button recursiveButton;
	Button listFilter;
	Resources resources;
	/**
	 * Holds ID_ALL, ID_PAYABLE or ID_RECEIVABLE; updateList and updateFilterIcon read it.
	 */
	int filterValue;
	Context context;
	private TextView paidAmount;
	private TextView unpaidAmount;
	
	 /**
	  * Columns fetched for the day's events; the list adapter gets the cursor, and updateList
	  * reads AMOUNT and STATUS from it for the totals.
	  */
	 public static final String[] PROJECTION = new String[] {
		"_id",
		Event.TITLE,
		Event.EVENT_DATE,
		Event.CATERGORY_ID,
		Event.RECURSIVE_ID,
		Event.AMOUNT,
		Event.STATUS,
		Event.TYPE,
		Event.REMIND_BEFORE,
		Event.REMINDER_DATE,
		Event.PAID_DATE,
		Event.IS_REMIND,
		Event.DESCRIPTION,
		Event.INVOICE_DUE,
		Event.IS_AUTO_PAY,
		Event.REFERENCE_NUMBER,
		Event.HAS_PARTIAL_PAYMENT,
		Event.PH_NUMBER,
	};
	 
	/**
	 * Queries the events on the selected day, applies the type filter, sort choice and
	 * hide-completed setting, shows them in the list, and writes the day's paid and unpaid totals.
	 */
	void updateList() {
		updateFilterIcon();
		String[] dataColumns = { Event.TITLE } ;
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
		// The day runs from 00:00 to 23:59 of the selected date, and both ends are inclusive in
		// the where clause.
		DateSerializer startDateSerializer = new DateSerializer(year, month, date, 0, 0);
		DateSerializer endDateSerializer = new DateSerializer(year, month, date, 23, 59);
		String where = Event.EVENT_DATE + " >= " + startDateSerializer.getSerializedDate() +" AND " +
				Event.EVENT_DATE + " <= " + endDateSerializer.getSerializedDate();
		// Only payable or receivable add a type condition; ID_ALL, or any other value, leaves
		// every type in the result.
		if (filterValue != ID_ALL) {
			if (filterValue == ID_PAYABLE) {
				where += " AND " + Event.TYPE + " = " + Utils.TYPE_PAYABLE;
			} else if (filterValue == ID_RECEIVABLE) {
				where += " AND " + Event.TYPE + " = " + Utils.TYPE_RECEIVABLE;				
			}			
		}
		String defaultOrder = Event.DEFAULT_SORT_ORDER;
		// Sort preference 2 orders by type ascending and 3 by status descending; 1 and any other
		// value use the provider's default order.
		int orderByValue = Preferences.getSortBy(context);
		if (orderByValue == 1) {
			defaultOrder = Event.DEFAULT_SORT_ORDER;
		} else if (orderByValue == 2) {
			defaultOrder = Event.TYPE + " ASC ";
		} else if (orderByValue == 3) {
			defaultOrder = Event.STATUS + " DESC ";
		} else {
			defaultOrder = Event.DEFAULT_SORT_ORDER;
		}
		if (Preferences.getIsHideCompleted(context)) {
			where += " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID;
		}
		// managedQuery ties the cursor to the activity's lifecycle. The empty message below shows
		// only when no rows match.
		Cursor c = managedQuery(Event.CONTENT_URI, PROJECTION, where, null, defaultOrder);
		TextView text_empty_list = (TextView) findViewById(R.id.no_event);
		if (c.getCount() == 0) {			
			text_empty_list.setVisibility(View.VISIBLE);
		} else {	
			text_empty_list.setVisibility(View.GONE);			
		}		
		SimpleCursorAdapter cad = new SimpleCursorAdapterEventList( 
				 this, R.layout.list_item, c, 
				 false, true, dataColumns, viewIDs );
		
		listView.setAdapter(cad);
		// The previous cursor is released only after the new adapter is set, so the list is never
		// left holding a closed cursor.
		if (listCursor != null) {
			stopManagingCursor(listCursor);
			listCursor.close();
		}
		listCursor = c;
		listView.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
		ColorDrawable list_divider = new ColorDrawable(
				getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		// Tapping a row opens the add screen in edit mode, passing the row's _id as a string.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				
				Intent intent = new Intent(getBaseContext(),AddEvent.class);
				intent.putExtra("_id",id+"");
				startActivity(intent);
			}});
		// Long-pressing a row builds its menu through onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);
		if (c.getCount() > 0) {
			double total_paid = 0;
			double total_unpaid = 0;
			// Walks the same cursor the list adapter holds; setAdapter may have moved it (outside
			// touch mode), so it starts again before the first row.
			c.moveToPosition(-1);
			// Any status other than paid adds to the unpaid total; for example, rows of 10 paid, 5
			// unpaid and 2 with another status give paid 10 and unpaid 7.
			while (c.moveToNext()) {
				double amount = c.getDouble(c.getColumnIndex(Event.AMOUNT));
				int status = c.getInt(c.getColumnIndex(Event.STATUS));
				if (status == Utils.TASK_STATE_PAID) {
					total_paid = total_paid + amount;
				} else if (status == Utils.TASK_STATE_UNPAID) {
					total_unpaid = total_unpaid + amount;
				} else {
					total_unpaid = total_unpaid + amount;
				}
			}
			// The totals go through Preferences.getFormattedCurrency as strings, built from the
			// double with string concatenation.
			paidAmount.setText(resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, total_paid+""));
			unpaidAmount.setText(resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, total_unpaid+""));	
		} else {
			paidAmount.setText("");
			unpaidAmount.setText("");
		}	
	}
	
 
	/**
	 * Matches the filter button's icon to filterValue, falling back to the plain icon for any
	 * unknown value.
	 */
	private void updateFilterIcon() {
		if (filterValue == ID_ALL) {			
			listFilter.setBackgroundResource(R.drawable.filter);
		} else if (filterValue == ID_PAYABLE) {			
			listFilter.setBackgroundResource(R.drawable.filter_payable);
		} else if (filterValue == ID_RECEIVABLE) {			
			listFilter.setBackgroundResource(R.drawable.filter_receivable);
		} else {			
			listFilter.setBackgroundResource(R.drawable.filter);
		}		
	}

	/**
	 * Every change of the selected day ends here: it clamps the day, rebuilds the grid adapter for
	 * the month, updates the title and requeries the list, so a caller only needs to set year,
	 * month and date first.
	 */
	private void setGridCellAdapterToDate() {
		// Keeps the selected day inside the month, so the 31st becomes the 28th of February.
		_calendar.set(year, month, 1);
		// Setting the day to 1 first makes getActualMaximum report the length of the target month
		// rather than the month the old day might overflow into.
		date = Math.min(date, _calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		adapter = new CalendarDateAdapter(getApplicationContext(), R.id.day, month, year, date);
		// Stores the clamped day in _calendar after the adapter has been created with it.
		_calendar.set(year, month, date);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);		
		currentMonth.setText(Utils.getMonthAsString(month)+" "+year);
		updateList();
	}

	@Override
	public void onClick(View v) {
		// Going back from January (month 0) gives December (11) of the year before, and going
		// forward from December gives January of the next year. The <= and >= checks also wrap any
		// value outside 0 to 11.
		if (v == prevMonth) {
			if(month <= 0) {
				month = 11;
				year--;
			}			
			else {
				month--;
			}
			setGridCellAdapterToDate();
		}
		if (v == nextMonth) {
			if(month >= 11) {
				month = 0;
				year++;
			}				
			else {
				month++;
			}
			setGridCellAdapterToDate();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again before each display, so the lock item always
		// matches the current password setting.
		menu.clear();
		getMenuInflater().inflate(R.menu.main_options_menu, menu);
		// Generate any additional actions that can be performed on the overall list.
		// In a normal install, there are no additional actions found here, but
		// this allows other applications to extend our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
		// The lock item is shown only when a password is stored, meaning the stored value is not
		// null.
		if (Preferences.getPassword(getBaseContext()) == null) {
			MenuItem lockItem = menu.findItem(R.id.menu_lock);	    		
			lockItem.setEnabled(false);
			lockItem.setVisible(false);
		} else {			
			MenuItem lockItem = menu.findItem(R.id.menu_lock);	    		
			lockItem.setEnabled(true);
			lockItem.setVisible(true);
		}		
		return super.onPrepareOptionsMenu(menu);
	}	 	
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_today:
			// A DateSerializer built with no arguments gives the current date, which becomes the
			// selection.
			DateSerializer dateSerializer = new DateSerializer();
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
			setGridCellAdapterToDate();
			return true;
		case R.id.menu_goto:
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					context, dateSetListener, year, month, date);
			datePickerDialog.show();
			return true;
		case R.id.menu_add_event:
	 		// Unlike the add button, this passes the first day of the shown month at midnight, not
	 		// the selected day.
	 		DateSerializer eventDateSerializer = new DateSerializer(year, month, 1, 0, 0);				
			Intent intent = new Intent(getBaseContext(),AddEvent.class);
			intent.putExtra("date", eventDateSerializer.getSerializedDate()+"");
			startActivity(intent);
			
			return true;
		case R.id.menu_templates:
			Intent templateIntent = new Intent(this,Templates.class);
			startActivity(templateIntent);
			return true;
		case R.id.menu_categories:
			Intent catIntent = new Intent(this,CategoryList.class);			
			startActivity(catIntent);
			return true;			
		case R.id.menu_statistics:
			Intent statIntent = new Intent(this,Statistics.class);			
			startActivity(statIntent);
			return true;
		case R.id.menu_search:
			Intent searchIntent = new Intent(this,Search.class);			
			startActivity(searchIntent);
			return true;
		case R.id.menu_export:
			Intent exportIntent = new Intent(this,Export.class);			
			startActivity(exportIntent);
			return true;			
		case R.id.menu_preferences:
			Intent prefIntent = new Intent(this,Preferences.class);			
			startActivity(prefIntent);
			return true;
		case R.id.menu_lock:
			// Lock closes this screen.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The context menu is built for a long-pressed list row; info.id is that event's row id.
		AdapterView.AdapterContextMenuInfo info;
		// Tries to get the position of the item in the ListView that was long-pressed.
		try {
			// Casts the incoming data object into the type for AdapterView objects.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			// If the menu object can't be cast, no menu is shown.
			return;
		}

		// Inflate menu from XML resource
		getMenuInflater().inflate(R.menu.list_context_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list.  In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
			Integer.toString((int) info.id) ));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The data from the menu item.
	    AdapterView.AdapterContextMenuInfo info;

	    // Tries to get the position of the item in the ListView that was long-pressed.
	    try {
	        // Casts the incoming data object into the type for AdapterView objects.
	        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	        // If the menu object can't be cast, the item is not handled.
	        return false;
	    }
	    // Appends the selected event's ID to the URI sent with the incoming Intent.
	    Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

	    /*
	     * Gets the menu item's ID and compares it to known actions.
	     */
	    switch (item.getItemId()) {
	    case R.id.context_edit:
	    	
	        // Launch activity to view/edit the currently selected item
	    	Intent intent = new Intent(getBaseContext(),AddEvent.class);
	    	// Edit passes the row id as a string extra, the same way a row tap in the list does.
	    	intent.putExtra("_id",info.id+"");
			startActivity(intent);
			
	        return true;

	    case R.id.context_delete:
	        // Deletes the event from the provider by passing in a URI in event ID format.
	        getContentResolver().delete(
	        		eventUri,  // The URI of the provider
	            null,
	            null
	        );
	        updateWidget();
	        updateList();
	        return true;
	    default:
	        return super.onContextItemSelected(item);
	    }
	}
	
	/**
	 * Runs onCreate again each time the screen comes back, for example after the add screen
	 * closes. That reloads the layout, theme, preferences and listeners and queries the list
	 * again; the selected day survives unless the intent carries a date extra.
	 */
	protected void onResume() {
		
		super.onResume();
         this.onCreate(null) ;
         updateFilterIcon();
	}
	/**
	 * Sends an explicit update broadcast to WidgetProvider, carrying the ids of all of its placed
	 * widgets, so each instance redraws.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
	}

	PopupWindow popupWindowMenu;
    String[] popUpContents;
	/**
	 * Builds the drop-down popup from popUpContents, with this activity handling taps on its rows
	 * through onItemClick.
	 */
	public PopupWindow popupWindowMenu() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewMenu = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewMenu.setAdapter(menuAdapter(popUpContents));

        // set the item click listener
        listViewMenu.setScrollingCacheEnabled(false);
        listViewMenu.setOnItemClickListener(this);

        // some other visual settings
        popupWindow.setFocusable(true);
        // The width is fixed at 160 dp, converted to pixels by Utils; the height fits the rows.
        popupWindow.setWidth(Utils.getPixelsFromDips(160, getBaseContext()));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewMenu);

        return popupWindow;
    }
 
    private ArrayAdapter<String> menuAdapter(String menuArray[]) {
        // Each row is a new white TextView labelled with the text before "::"; the part after it
        // becomes the tag. An entry without "::" makes itemArr[1] throw.
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray){
            

            public View getView(int position, View convertView, ViewGroup parent) {

                // setting the ID and text for every items in the list
                String item = getItem(position);
            	String[] itemArr = item.split("::");
            	String text = itemArr[0];
            	String id = itemArr[1];

                // visual settings for the list item
                TextView listItem = new TextView(CalendarStyle.this);

                listItem.setText(text);
                listItem.setTag(id);
                listItem.setTextSize(20);
                listItem.setPadding(10, 10, 10, 10);

                listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };
    }
 

	/**
	 * Handles taps on the drop-down popup's rows, not on the calendar grid, which has its own
	 * listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // get the context and main activity to access variables
        // The cast holds because getView creates each row with this activity as its context.
        CalendarStyle mainActivity = ((CalendarStyle)v.getContext());

        // add some animation when a list item was clicked
        Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
        // Plays a 10 ms fade on the tapped row before the popup is dismissed.
        fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);

        // dismiss the pop up
        mainActivity.popupWindowMenu.dismiss();

        // the tag holds the string resource id of the selected item
        String selectedItemTag = ((TextView)v).getTag().toString();
        // The tag is the resource id written in onCreate: Today moves the selection to the current
        // date, and Go to opens a date picker at the selected day, which applies its result
        // through dateSetListener.
        int selectedId = Integer.parseInt(selectedItemTag);
        if (selectedId == R.string.today) {
			DateSerializer dateSerializer = new DateSerializer();
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
			setGridCellAdapterToDate();
        } else if (selectedId == R.string.go_to) {
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					context, dateSetListener, year, month, date);
			datePickerDialog.show();
        }

	}	
}
