/*
 * Searches events live by title or description as the user types and lists the matches with a
 * count. The list starts with a query on _id = -1, meant to return no rows. Each text change
 * builds a LIKE filter, optionally excluding paid events, and swaps the new cursor into the
 * adapter. Clearing the box goes back to the empty query. The context menu edits or deletes an
 * event the same way the other lists do. The options menu hides the today and go-to entries, shows
 * lock only when a password exists, and lock simply closes this screen.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.Event;

public class Search extends Activity {
	private SimpleCursorAdapter adapter;
	ListView listView;
	EditText searchEditText;
	ImageView clearSearchBox;
	TextView searchCount;
	TextView noEvent;
	/**
	 * Read in onCreate and again in onResume; the text watcher checks it on every change, so a new
	 * setting only affects the next search.
	 */
	Boolean isHidePaidBills;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		final Intent intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		
		TextView title = (TextView)findViewById(R.id.title);
		Utils.setTitleFont(title,Search.this);
		title.setText(R.string.search);
		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		
		Button style = (Button)findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(getBaseContext())){
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Search.this.finish();
				}
			});
		}
		else
			style.setVisibility(View.GONE);
		
		isHidePaidBills = Preferences.getIsHideCompleted(getBaseContext());
		// Placeholder filter on _id = -1 so the screen opens with no results.
		String where = "_id = -1";
		
		noEvent = (TextView)findViewById(R.id.no_event);
		searchCount = (TextView)findViewById(R.id.search_count);
		searchEditText = (EditText)findViewById(R.id.search);
		clearSearchBox = (ImageView)findViewById(R.id.clear_search_box);
		listView = (ListView) this.findViewById(R.id.event_list);
		
		
		String[] dataColumns = { Event.TITLE };
		// Uses the same projection as CalendarStyle, which SimpleCursorAdapterEventList is given
		// to bind.
		Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null,
				Event.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();	
		adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, cursor, true, true, dataColumns,
				new int[] {android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
	            // Sent as a string "_id" extra so AddEvent opens that existing event.
	            intent.putExtra("_id", "" + id);
	            startActivity(intent);
			}
		});
		listView.setOnCreateContextMenuListener(this);
		
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box hides the clear icon and the no-results label and blanks the count.
				if(searchEditText.getText().toString().equals(""))
				{
					clearSearchBox.setVisibility(View.GONE);
					noEvent.setVisibility(View.GONE);
					searchCount.setText("");
				}
				else{
					clearSearchBox.setVisibility(View.VISIBLE);
				}
				
				// The length is taken before trimming, so "  " counts as text; after trimming the
				// term is empty and LIKE '%%' matches every event whose title or description is
				// not null.
				int textlength = searchEditText.getText().length();
				String searchQuery = searchEditText.getText().toString();
				String searchWhere = "_id = -1";
				if(textlength > 0)
				{
					searchQuery = searchQuery.trim();
					// Single quotes are doubled to stay inside the SQL string literal: "Bob's"
					// becomes "Bob''s".
					searchQuery= searchQuery.replaceAll("'", "''");
					// The term "rent" gives ( title LIKE '%rent%' OR description LIKE '%rent%' ).
					searchWhere = " ( " + Event.TITLE + " LIKE " + "'%" + searchQuery + "%'"
					+ " OR " + Event.DESCRIPTION + " LIKE '%" + searchQuery + "%' ) ";
					
					// Paid events are dropped by comparing the status column with the paid-state
					// constant.
					if(isHidePaidBills)
						searchWhere = searchWhere + " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID;
				}
				
				// The old cursor stops being managed because changeCursor below closes it, and the
				// activity must not later requery a closed cursor.
				Cursor oldCursor = adapter.getCursor();
				stopManagingCursor(oldCursor);
				// Queries the intent's data, which onCreate set to Event.CONTENT_URI if it was
				// absent.
				Cursor cursor = managedQuery(getIntent().getData(), CalendarStyle.PROJECTION, searchWhere, null,
						Event.DEFAULT_SORT_ORDER);
				// With no matches, the no-event label is shown only when the box has text; an
				// empty box has already been reset above.
				if(cursor.getCount() == 0)
				{
					if(textlength > 0){
						noEvent.setVisibility(View.VISIBLE);
						int eventCount = cursor.getCount();
						if(eventCount == 0 )
							searchCount.setText("" + getResources().getString(R.string.no_events));
						else if(eventCount == 1)
							searchCount.setText("" + eventCount + " " + getResources().getString(R.string.event));
						else if(eventCount > 1)
							searchCount.setText("" + eventCount + " " + getResources().getString(R.string.events));
					}
				}
				else
				{
					// The count text is built from the count: 1 gives "1 " plus the event string,
					// 4 gives "4 " plus the events string.
					noEvent.setVisibility(View.GONE);
					int eventCount = cursor.getCount();
					if(eventCount == 0 )
						searchCount.setText("" + getResources().getString(R.string.no_events));
					else if(eventCount == 1)
						searchCount.setText("" + eventCount + " " + getResources().getString(R.string.event));
					else if(eventCount > 1)
						searchCount.setText("" + eventCount + " " + getResources().getString(R.string.events));
				}
				// Replaces the adapter's cursor and closes the old one.
				adapter.changeCursor(cursor);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		clearSearchBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearSearchBox.setVisibility(View.GONE);
				// Setting empty text fires onTextChanged, which restores the empty _id = -1
				// result.
				searchEditText.setText("");
				searchCount.setText("");
			}
		});
	}
	
	/**
	 * Works as on the partial-payment list, but on event rows.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
	    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	    menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
	            new ComponentName(this, ListStyle.class), null, intent, 0, null);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// Event content URI plus the selected id; used only by delete.
		final Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
            intent.putExtra("_id", "" + info.id);
            startActivity(intent);
			return true;
		case R.id.context_delete:
			getContentResolver().delete(uri, null, null);
			// Widgets are refreshed after the event is deleted.
			updateWidget();
			return true;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Broadcasts APPWIDGET_UPDATE to WidgetProvider with all its current widget ids.
	 */
	void updateWidget(){
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
	}
	
	/**
	 * Runs before each display of the menu, so it clears first to stop inflated items from piling
	 * up across calls.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// Adds options from activities that handle the event list URI, excluding none but naming
		// CalendarStyle as the caller.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, CalendarStyle.class), null, intent,
				0, null);
		
		// The lock entry is shown and enabled only when a password has been saved.
		if (Preferences.getPassword(getBaseContext()) == null) {
			MenuItem lockingItem = menu.findItem(R.id.menu_lock);
			lockingItem.setEnabled(false);
			lockingItem.setVisible(false);
		} else {
			MenuItem lockingItem = menu.findItem(R.id.menu_lock);
			lockingItem.setEnabled(true);
			lockingItem.setVisible(true);
		}
		// Today and go-to are hidden on this screen.
		MenuItem todayItem = menu.findItem(R.id.menu_today);
		todayItem.setEnabled(false);
		todayItem.setVisible(false);
		
		MenuItem goToItem = menu.findItem(R.id.menu_goto);
		goToItem.setEnabled(false);
		goToItem.setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		case R.id.menu_lock:
			// On this screen, lock does no more than close it.
			finish();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the setting when the user comes back, e.g. from preferences; results already
		// shown are not re-run until the text changes.
		isHidePaidBills = Preferences.getIsHideCompleted(getBaseContext());
	}
}
