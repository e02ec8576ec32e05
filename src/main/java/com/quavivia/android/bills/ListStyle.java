/*
 * An Android screen that lists the bill events of one month and shows the sums of what is paid and
 * what is still unpaid. The selected year, month and day, and the payable/receivable filter, are
 * fields shared by all handlers. The month buttons, the date picker, the quick-action filter, the
 * menus and the popup each change that state and then call updateList. updateList rebuilds the
 * content-provider query, replaces the list's cursor and adapter, and recomputes the totals. Theme
 * colours, sort order, hide-completed and the lock option are read from Preferences each time the
 * screen is built or the menu is prepared.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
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

public class ListStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	Context context;
	ListView listView;
	// The cursor the list shows, let go of when the next one replaces it.
	Cursor listCursor;
	Button recursiveButton;
	
	private Calendar calendar;
	private CalendarDateAdapter adapter;
	private static final String tag = "ListActivity";
	private Button prevMonth;
	private TextView monthName;
	private Button nextMonth;
	/**
	 * Zero-based month as used by Calendar.MONTH (0 is January, 11 is December); -1 means no month
	 * has been chosen yet, which onCreate checks.
	 */
	private int month = -1;
	private int year = -1;
	/**
	 * Day of the month, used to seed the date picker and the recursive-list date; updateList
	 * clamps it to the shown month's length.
	 */
	private int date = -1;
	private TextView paidAmount;
	private TextView unpaidAmount;
	Button addButton;
	Button listFilter;
	/**
	 * Holds one of CalendarStyle.ID_ALL, ID_PAYABLE or ID_RECEIVABLE; it picks the extra WHERE
	 * term in updateList and the icon in updateFilterIcon.
	 */
	int filterValue;
	Resources resources;
	
	PopupWindow popupWindowMenu;
	/**
	 * Each entry has the form "label::resourceId", which menuAdapter splits for display and
	 * onItemClick parses back to an int.
	 */
	String[] popUpContents;
	
    private DatePickerDialog.OnDateSetListener dateSetListener =
        new DatePickerDialog.OnDateSetListener() {
                // Only the year and month are taken from the picker; the picked day d is dropped,
                // so the date field keeps its old value until updateList clamps it.
                public void onDateSet(DatePicker view, int yr, int mon, int d) {
                   year = yr;
                   month = mon; 
                   updateList();
                }
            };
	
    /**
     * Also called again from onResume with a null bundle, so every step here must be safe to
     * repeat on an already built screen.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);
        
        //Set the Content Provider
        Intent intent = getIntent();
        // The context menus and the options menu build URIs from getIntent().getData(), so a
        // default provider URI is set when the launching intent carries none.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }
        
        resources = getResources();
        
        context = this;
        
        //Set the font for the title
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		
		//Get the stored filter value
		filterValue = Preferences.getListTypeVisible(context);
		
        // The calendar is created fresh on every pass, but it is read only when month is still -1.
        calendar = Calendar.getInstance(Locale.getDefault());
        
        //On first creation, show the current month and year
        if (month == -1) {
        	month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
        }
        
		prevMonth = (Button) findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		monthName = (TextView) findViewById(R.id.currentMonth);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
    	
		addButton = (Button) findViewById(R.id.add);
		recursiveButton = (Button) findViewById(R.id.recursive_icon);
		listFilter = (Button) findViewById(R.id.style);
    	listView = (ListView) findViewById(R.id.event_list);
		paidAmount = (TextView) findViewById(R.id.paid);
		unpaidAmount = (TextView) findViewById(R.id.unpaid);
    	
		//The date may be passed through the intent
		if (intent.hasExtra("date")) { 
			// The extra is a string of the serialized millisecond value; a non-numeric string
			// would throw NumberFormatException here. Because onResume calls onCreate again, this
			// extra resets year, month and day on every resume.
			long dateInMilliSec = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer dateSerializer = new DateSerializer(dateInMilliSec);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
		}
		
		//Load the events of the selected month
		updateList();
		
		//Click on the add icon takes the user to the AddEvent screen
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
    			startActivity(intent);
			}
		});
		
		//Click on the recursive icon takes the user to the Recursive List Screen
		recursiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the currently shown day as a serialized string extra, the same "date"
				// format that onCreate parses.
				DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);
				Intent intent = new Intent(getBaseContext(), RecursiveList.class);
				intent.putExtra("date", dateSerializer.getSerializedDate()+"");
    			startActivity(intent);
			}
		});
	
		//Quick Action
		final ActionItem allTypeItem = new ActionItem(CalendarStyle.ID_ALL, resources.getString(R.string.all));
	    final ActionItem payableTypeItem = new ActionItem(CalendarStyle.ID_PAYABLE, resources.getString(R.string.payable));
	    final ActionItem receivableTypeItem = new ActionItem(CalendarStyle.ID_RECEIVABLE, resources.getString(R.string.receivable));
        
	    //create QuickAction
	    final QuickAction quickAction = new QuickAction(this, 1);
        
	    //add action items into QuickAction
	    quickAction.addActionItem(allTypeItem);
	    quickAction.addActionItem(payableTypeItem);
	    quickAction.addActionItem(receivableTypeItem);
        
	    //Set listener for action item clicked
	    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
	        @Override
	        public void onItemClick(QuickAction source, int pos, int actionId) {
	            quickAction.getActionItem(pos);
	            
	            //here we can filter which action item was clicked with pos or actionId parameter
	            if (actionId == CalendarStyle.ID_ALL) {
	            	
	            	//If you choose the same filter option no need to refresh
	            	if (filterValue != actionId) {
	            		// The new filter is stored in the field and persisted before updateList
	            		// runs, because updateList reads filterValue to build its WHERE clause and
	            		// to pick the icon.
	            		filterValue = CalendarStyle.ID_ALL;
	            		Preferences.setListTypeVisible(context, actionId);
	            		updateList();
	            	}
	            	
	            } else if (actionId == CalendarStyle.ID_PAYABLE) {
	            	//If you choose the same filter option no need to refresh
	            	if (filterValue != actionId) {
	            		filterValue = CalendarStyle.ID_PAYABLE;
	            		Preferences.setListTypeVisible(context, actionId);
	            		updateList();
	            	}
	            } else if (actionId == CalendarStyle.ID_RECEIVABLE) {
	            	//If you choose the same filter option no need to refresh
	            	if (filterValue != actionId) {
	            		filterValue = CalendarStyle.ID_RECEIVABLE;
	            		Preferences.setListTypeVisible(context, actionId);
	            		updateList();
	            	}
	            }
	        }
	    });
		
	    //Nothing to do when the QuickAction dialog is dismissed
	    quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
	        @Override
	        public void onDismiss() {

	        }
	    });
	    
		//Set the default filter icon
		listFilter.setBackgroundResource(R.drawable.filter);
		// Each click shows the same QuickAction built above; its listener changes filterValue only
		// when a different option is picked.
		listFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});
		
		//Get the theme
        Theme calendarTheme = Preferences.getCalendarTheme(context);
        RelativeLayout hookLayout = (RelativeLayout)findViewById(R.id.calendar_hook);
        FrameLayout calendarHeader = (FrameLayout)findViewById(R.id.calendar_header);
        RelativeLayout summaryLayout = (RelativeLayout)findViewById(R.id.summary);
        
        //Hide the theme hook if the theme has no hook
        if (!calendarTheme.hasHook()) {
        	// INVISIBLE keeps the view in the layout, so its height is forced to 13 dp converted
        	// to pixels for the current screen density.
        	hookLayout.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = hookLayout.getLayoutParams();
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
        } else {
        	// Bringing the hook to front keeps it drawn above the header.
        	hookLayout.setVisibility(View.VISIBLE);
        	hookLayout.bringToFront();
        }
        
        //Set the calendar header background for selected theme
        calendarHeader.setBackgroundResource(calendarTheme.getHeaderBackground());
        prevMonth.setBackgroundResource(calendarTheme.getPreviousMonthIcon());
        nextMonth.setBackgroundResource(calendarTheme.getNextMonthIcon());
        monthName.setTextColor(calendarTheme.getHeaderColor());
        
        if (calendarTheme.getMonthNameFontStyle(context) != null) {
        	monthName.setTypeface(calendarTheme.getMonthNameFontStyle(context));
        }
        summaryLayout.setBackgroundResource(calendarTheme.getSummaryBackground());
        paidAmount.setTextColor(calendarTheme.getSummaryTextColor());
        unpaidAmount.setTextColor(calendarTheme.getSummaryTextColor());
        
        //Populating the go to popup menu
        List<String> menuList = new ArrayList<String>();
        
        // The resource id itself is appended after "::", which lets onItemClick tell the two
        // entries apart without comparing translated text.
        menuList.add(getString(R.string.current_month) + "::" + R.string.current_month);
        menuList.add(getString(R.string.go_to) + "::" + R.string.go_to);
        
        popUpContents = new String[menuList.size()];
        menuList.toArray(popUpContents);

        // initialize pop up window
        popupWindowMenu = popupWindowMenu();
        TextView moreButton = (TextView) findViewById(R.id.more);
        moreButton.setVisibility(View.VISIBLE);
        
        // button on click event
        moreButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
                // The x offset of -1 shifts the dropdown one pixel left of the anchor.
                popupWindowMenu.showAsDropDown(v, -1, 0);
			}
        });
	}
	
	/**
	 * Example of the range: for month 1 of a leap year, lastDayofMonth is 29, so the query spans
	 * day 1 at 00:00 to day 29 at 23:59 in serialized form, both ends inclusive.
	 */
	void updateList() {
		updateFilterIcon();
		monthName.setText(Utils.getMonthAsString(month) + " " + year);

		String[] dataColumns = { 
				Event.TITLE
		};
		int[] viewIDs = { android.R.id.text1, android.R.id.text2};
		
        Calendar calendarMinMax = Calendar.getInstance();
        // Setting the day to 1 before asking for the month's maximum avoids roll-over: if the
        // calendar kept today's day, a 31 would push a February date into March.
        calendarMinMax.set(year, month, 1);
        
        //Get the last day of month to set the max date
        int lastDayofMonth = calendarMinMax.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the selected day inside the month, so the 31st becomes the 28th of February.
        date = Math.min(date, lastDayofMonth);
        DateSerializer dateSerializerMin = new DateSerializer(year, month, 1, 0, 0);
        DateSerializer dateSerializerMax = new DateSerializer(year, month, lastDayofMonth, 23, 59);
        
        // The bounds are numbers joined straight into the SQL text, so no selection arguments are
        // passed to the query below.
        String where = Event.EVENT_DATE + " >= " + dateSerializerMin.getSerializedDate() + " "
        		+ "AND" + " " + 
        		Event.EVENT_DATE + " <= " + dateSerializerMax.getSerializedDate();
        
        if (filterValue != CalendarStyle.ID_ALL) {
	        if (filterValue == CalendarStyle.ID_PAYABLE) {
	        	//Type equals to "1" means payable
	    		where = where + " AND " + Event.TYPE + " = " + Utils.TYPE_PAYABLE;
			} else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
				//Type equals to "2" means receivable
				where = where + " AND " + Event.TYPE + " = " + Utils.TYPE_RECEIVABLE;
			}
        }
        
        // Preference values 1 to 4 choose the ORDER BY clause; any other value falls back to the
        // default order, the same as 1.
        String orderBy = Event.DEFAULT_SORT_ORDER;
        
        //Sort order chosen in the preferences
        int orderByValue = Preferences.getSortBy(context);
        
        if (orderByValue == 1) {
        	orderBy = Event.DEFAULT_SORT_ORDER;
        } else if (orderByValue == 2) {
        	orderBy =  Event.TYPE + " ASC ";
        } else if (orderByValue == 3) {
        	orderBy = Event.STATUS + " DESC ";
        } else if (orderByValue == 4) {
        	orderBy = Event.EVENT_DATE + " ASC ";
        } else {
        	orderBy = Event.DEFAULT_SORT_ORDER;
        }
        
        // Completed items are dropped by status at query time, so they count in neither the list
        // nor the totals.
        if (Preferences.getIsHideCompleted(context)) {
	        //Status equals to "1" means paid
        	where = where  + " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID;
        }
        
        // managedQuery ties the cursor to the activity lifecycle; the previous cursor is released
        // further down once the new one takes over.
        Cursor eventCursor = managedQuery(
        		Event.CONTENT_URI, 
        		CalendarStyle.PROJECTION, 
        		where, 
        		null, 
        		orderBy);
        
        TextView noEvent = (TextView) findViewById(R.id.no_event);
        
        // The no-event label is toggled from the row count of the filtered query, so an active
        // filter that matches nothing also shows it.
        if (eventCursor.getCount() == 0) {
        	noEvent.setVisibility(View.VISIBLE);
        } else {
        	noEvent.setVisibility(View.GONE);
        }

        // The adapter is rebuilt on each call rather than given a new cursor, so every month
        // change or filter change replaces the whole adapter.
        SimpleCursorAdapter adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, eventCursor, true, true, dataColumns, viewIDs);
        listView.setAdapter(adapter);
        // Stopping management before closing keeps the activity from trying to requery or close
        // this cursor again later.
        if (listCursor != null) {
        	stopManagingCursor(listCursor);
        	listCursor.close();
        }
        listCursor = eventCursor;
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        
        ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        
        listView.setDivider(list_divider);
        listView.setDividerHeight(1);
        
        // React to user clicks on item
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				
				// The row id is sent as a string extra, which AddEvent reads to open an existing
				// event for editing.
				intent.putExtra("_id", id+"");
				
    			startActivity(intent);
        	
        	}
		});
        
        // Register for context menus
        listView.setOnCreateContextMenuListener(this);
        
        if (eventCursor.getCount() > 0) {
			
			// Example: rows of 10 paid, 5 unpaid and 3 with some other status give paid = 10 and
			// unpaid = 8, because every status other than paid is added to unpaid.
			double paid = 0;
			double unpaid = 0;
			
			// The list's setAdapter may have moved the cursor (outside touch mode), so iteration
			// starts again before the first row for every event to be counted.
			eventCursor.moveToPosition(-1);
			while (eventCursor.moveToNext()) {
				double amount = eventCursor.getDouble(eventCursor.getColumnIndex(Event.AMOUNT));
				int status = eventCursor.getInt(eventCursor.getColumnIndex(Event.STATUS));
				if (status == Utils.TASK_STATE_PAID) {
					paid = paid + amount;
				} else if (status == Utils.TASK_STATE_UNPAID) {
					unpaid = unpaid + amount;
				} else {
					unpaid = unpaid + amount;
				}
			}
			
			// The sums are handed over as strings made from doubles, for instance "10.0", and
			// formatted as currency by Preferences.
			paidAmount.setText(resources.getString(R.string.paid) + ": " + Preferences.getFormattedCurrency(context, paid +""));
			unpaidAmount.setText(resources.getString(R.string.unpaid) + ": "  + Preferences.getFormattedCurrency(context, unpaid+""));
			
		} else {
			
			// With no rows the totals are blanked instead of being shown as zero.
			paidAmount.setText("");
			unpaidAmount.setText("");
			
		}
	}
	
    /**
     * Called at the top of updateList and again after onResume, so the icon always matches the
     * filter loaded from the preference; unknown values fall back to the plain filter icon.
     */
    private void updateFilterIcon() {
		if (filterValue == CalendarStyle.ID_ALL) {
			listFilter.setBackgroundResource(R.drawable.filter);
		} else if (filterValue == CalendarStyle.ID_PAYABLE) {
			listFilter.setBackgroundResource(R.drawable.filter_payable);
		} else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
			listFilter.setBackgroundResource(R.drawable.filter_receivable);
		} else {
			listFilter.setBackgroundResource(R.drawable.filter);
		}
	}

	@Override
	public void onClick(View v) {
		// The month wraps at the year ends: stepping back from 0 gives 11 of the previous year,
		// and stepping forward from 11 gives 0 of the next year.
		if (v == prevMonth) {
			if (month <= 0) {
				month = 11;
				year--;
			} else {
				month--;
			}
			updateList();
		}
		if (v == nextMonth) {
			if (month >= 11) { 
				month = 0;
				year++;
			} else {
				month++;
			}
			updateList();
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on every opening, so the lock item's visibility
        // follows the current password preference.
        menu.clear();

        // Inflate menu from XML resource
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_options_menu, menu);

        // Generate any additional actions that can be performed on the
        // overall list.  In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        ComponentName componentName = new ComponentName(this, CalendarStyle.class);
        // Adds entries for other activities that handle CATEGORY_ALTERNATIVE on this screen's data
        // URI.
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE, 0, 0,
                componentName, null, intent, 0, null);
        
        // A null stored password means no lock is set, so the lock entry is both disabled and
        // hidden.
        if (Preferences.getPassword(getBaseContext()) == null) {
        	MenuItem item = menu.findItem(R.id.menu_lock);
        	item.setEnabled(false);
        	item.setVisible(false);
        } else {
        	MenuItem item = menu.findItem(R.id.menu_lock);
        	item.setEnabled(true);
        	item.setVisible(true);
        }
        
        MenuItem item = menu.findItem(R.id.menu_today);
        item.setTitle("Present Month");

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        
        case R.id.menu_today:
        	// Only year and month change here; the day keeps its value and updateList clamps it to
        	// the new month.
        	DateSerializer dateSerializer = new DateSerializer();
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			updateList();
			return true;
        
        case R.id.menu_goto:
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(context, dateSetListener, year, month, date);
                datePickerDialog.show();
                return true;
        
		case R.id.menu_add_event:
			// A new event is seeded with the first day of the shown month at 00:00, sent as a
			// serialized string extra.
			DateSerializer eventDateSerializer = new DateSerializer(year, month, 1, 0, 0);
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			intent.putExtra("date", eventDateSerializer.getSerializedDate() + "");
			startActivity(intent);
	        return true;
        
        case R.id.menu_templates:
        	Intent templatesIntent = new Intent(this, Templates.class);
            startActivity(templatesIntent);
            return true;
            
        case R.id.menu_categories:
        	Intent categoryListIntent = new Intent(this, CategoryList.class);
            startActivity(categoryListIntent);
            return true;
            
        case R.id.menu_statistics:
        	Intent statistics = new Intent(this, Statistics.class);
            startActivity(statistics);
            return true;
            
        case R.id.menu_search:
        	Intent search = new Intent(this, Search.class);
            startActivity(search);
            return true;
            
        case R.id.menu_export:
        	Intent exportIntent = new Intent(this, Export.class);
            startActivity(exportIntent);
            return true;
            
        case R.id.menu_preferences:
        	Intent preferenceIntent = new Intent(this, Preferences.class);
            startActivity(preferenceIntent);
            return true;
            
        case R.id.menu_lock:
        	// Locking closes this activity.
        	finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             // Menus raised from views that are not adapter items carry other info types, so the
             // cast failure ends the method with no menu added.
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        getMenuInflater().inflate(R.menu.list_context_menu, menu);
        
        // Setup intent here that applies to the entire menu item
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ListStyle.class), null, intent, 0, null);
        
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        
        // The row URI is built from the intent data, which onCreate set to the event provider when
        // it was missing.
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
            case R.id.context_edit:
            	Intent intent = new Intent(getBaseContext(), AddEvent.class);
            	intent.putExtra("_id", info.id+"");
    			startActivity(intent);
                return true;
            case R.id.context_delete:
            	// After deleting, the home-screen widgets are told to refresh and the list is
            	// reloaded so the row and the totals disappear at once.
            	getContentResolver().delete(uri, null, null);
            	updateWidget();
            	updateList();
                return true;
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		// Rebuilds the whole screen, which reloads the filter, the theme, the popup and the list
		// from the preferences after returning from other screens.
		this.onCreate(null);
		updateFilterIcon();
    }
    
    void updateWidget() {
    	Intent intent = new Intent(this, WidgetProvider.class);
    	intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    	AppWidgetManager widgetManager = 
    		AppWidgetManager.getInstance(getApplication());
    	// Collects every placed instance of WidgetProvider so the broadcast refreshes all of them
    	// at once.
    	int [] ids = widgetManager.getAppWidgetIds(
    			new ComponentName(getApplication(), WidgetProvider.class));
    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    	sendBroadcast(intent);
    }

	/**
	 * Builds the dropdown shown by the "more" button; the activity itself is set as the item
	 * listener, so clicks reach onItemClick below.
	 */
	public PopupWindow popupWindowMenu() {
		 
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);
	 
		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);
	 
		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));
	 
		// some other visual settings
		listViewMenu.setScrollingCacheEnabled(false);
	 
		// set the item click listener
		listViewMenu.setOnItemClickListener(this);
		// Being focusable lets the popup receive touches and key events while it is open.
		popupWindow.setFocusable(true);
		// Fixes the width at 160 dp converted to pixels; the height wraps the two entries.
		popupWindow.setWidth(Utils.getPixelsFromDips(160, getBaseContext()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);
	 
		return popupWindow;
	}
	
	// adapter
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		// Each entry must contain "::", otherwise item[1] below throws
		// ArrayIndexOutOfBoundsException.
		return new ArrayAdapter<String>(this,
		                android.R.layout.simple_list_item_1, menuArray) {
		 
		        @Override
		        public View getView(int position, View convertView,
		                        ViewGroup parent) {
		                //setting the ID and text for every items in the list
		        		
		        		String[] item = getItem(position).split("::");
		                // For "Go to::123" the text becomes "Go to" and the tag "123", which
		                // onItemClick turns back into the resource id.
		                String text = item[0];
		                String id = item[1];
		 
		                // visual settings for the list item
		                TextView listItem = new TextView(ListStyle.this);
		 
		                listItem.setText(text);
		                listItem.setTag(id);
		                listItem.setTextSize(20);
		                listItem.setPadding(10, 10, 10, 10);
		                listItem.setTextColor(Color.WHITE);
		 
		                return listItem;
		        	}
		};
	}

	// when pop up list item is clicked
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// dismiss the pop up
		ListStyle mainActivity = ((ListStyle) v.getContext());
    	// A 10 ms fade-in on the tapped row gives brief visual feedback before the popup closes.
    	Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
    	fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);
		mainActivity.popupWindowMenu.dismiss();
	 
		// The cast holds because menuAdapter returns a TextView for each row.
		TextView clickedView = (TextView) v;
		String tag = clickedView.getTag().toString();
		// The tag was set from the R.string id in menuAdapter, so it always parses as an int.
		int idValue = Integer.parseInt(tag);
		
        // The tag is compared with the two resource ids added in onCreate; any other value does
        // nothing.
        if (idValue == R.string.current_month) {
        	// Same as the present-month menu action: year and month are reset and the day is left
        	// for updateList to clamp.
        	DateSerializer dateSerializer = new DateSerializer();
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
        	updateList();
        } else if (idValue == R.string.go_to) {
            // Opens the same picker as the options menu, seeded with the current year, month and
            // day.
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(context, dateSetListener, year, month, date);
                datePickerDialog.show();
        }
	}
}
