/*
 * Shows, in an expandable list, the events whose status equals Utils.TASK_STATE_UNPAID and that
 * are either dated before today or fall between the start of today and ten days after today's
 * 23:59, with a header line giving their count and outstanding total. loadContent runs the query,
 * binds a new adapter, wires the list listeners and computes the total; it is called from
 * onCreate, onResume, onNewIntent and after a delete, and releases the previous cursor each time.
 * A long press on a child row offers edit, which opens AddEvent with the row id, or delete, which
 * removes the row through the content resolver, reloads and broadcasts a widget update. The
 * options menu is rebuilt on every showing, so the lock item follows whether a password is set.
 */
package com.quavivia.android.bills;

import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class Summary extends ExpandableListActivity {

	ExpandableListView listView;
	/**
	 * Holds this activity so the anonymous listeners and the adapter can use it as their Context.
	 */
	Context context;
	// The cursor of the list shown, let go of when loadContent queries again.
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.summary);

		/*
		 * Resolve the intent
		 */
		final Intent intent = getIntent();
		// Both context menus and the options menu build URIs from getIntent().getData(), so a
		// launch without data falls back to the event collection URI.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		
		Button addEvent = (Button) findViewById(R.id.add);
		Button recursive = (Button) findViewById(R.id.recursive_icon);
		Button back = (Button) findViewById(R.id.style);
		// This screen has no back action, so the shared header's back button is hidden.
		back.setVisibility(View.GONE);
		
		addEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				startActivity(intent);
			}
		});
		
		recursive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), RecursiveList.class);
				startActivity(intent);
			}
		});
		

		/*
		 * Populate the Summary List
		 */
		loadContent();

	}

	/**
	 * Rebuilds the whole list and the header summary from a fresh query. The auto-pay update runs
	 * first so the query reads whatever status changes it has written.
	 */
	void loadContent() {
		Utils.updateAutoPayEvents(getBaseContext());
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		final int month = calendar.get(Calendar.MONTH);
		final int year = calendar.get(Calendar.YEAR);
		final int date = calendar.get(Calendar.DATE);
		// Bounds of today at 00:00 and 23:59, built from Calendar's zero-based MONTH as is; the
		// serialized values are compared directly against Event.EVENT_DATE in the SQL below.
		DateSerializer todayStart = new DateSerializer(year, month, date, 0, 0);
		DateSerializer todayEnd = new DateSerializer(year, month, date, 23, 59);
		// ten days in milliseconds
		long tenDays = 86400000L * 10;
		// Example: the window's end is todayEnd's serialized value plus 864000000, i.e. ten days
		// past 23:59 today; the upper bound is exclusive.
		long endDate = todayEnd.getSerializedDate() + tenDays;
		String where = Event.EVENT_DATE + " >= " + todayStart.getSerializedDate()
				+ " AND " + Event.EVENT_DATE + " < " + endDate + " AND " + Event.STATUS +" = "+Utils.TASK_STATE_UNPAID;
		// Two branches are ORed: overdue rows (dated before the start of today) and upcoming rows
		// (from today's start up to endDate); both require the unpaid status. An unpaid event
		// dated yesterday matches the first branch, one dated eleven days ahead matches neither.
		String selection = " ( "+Event.EVENT_DATE  + " < " + todayStart.getSerializedDate()+" AND "+ Event.STATUS +" = "+Utils.TASK_STATE_UNPAID + " ) OR ( "+ where+" )" ;

		String sortOrder = Event.EVENT_DATE + " ASC ";

		// On a reload the previous cursor is detached from the activity before closing it, so the
		// activity does not keep managing a closed cursor.
		if (cur != null) {
			stopManagingCursor(cur);
			cur.close();
		}
		// Ascending date order puts overdue rows first.
		cur = managedQuery(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, selection, null, sortOrder);

		listView = getExpandableListView();

		SimpleCursorOverviewList adapter = new SimpleCursorOverviewList(context,
				cur);

		setListAdapter(adapter);

		// Routes long presses to this activity's onCreateContextMenu and onContextItemSelected.
		listView.setOnCreateContextMenuListener(this);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(final int groupPosition) {
			}
		});

		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(final int groupPosition) {
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(final ExpandableListView listView,
					final View v, final int groupPosition,
					final int childPosition, final long id) {
				// The row id is passed as a String extra under "_id", the same form the
				// context-menu edit action uses.
				final Intent intent = new Intent(getBaseContext(),
						AddEvent.class);
				intent.putExtra("_id", id + "");
				startActivity(intent);
				return true;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
				// Each of the three scroll states requests focus from touch.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					listView.requestFocusFromTouch();
					break;
				}
			}
		});

		TextView summary = (TextView) findViewById(R.id.summary);
		final int count = cur.getCount();

		double totalAmount = 0.0;
		// Sums what is still owed per row: pending = amount - partial paid. If pending is positive
		// it is added, otherwise the full amount is added. Example: amount 100 with 30 paid adds
		// 70; with 100 or 120 paid it adds 100. An empty cursor skips the loop and leaves 0.0.
		cur.moveToFirst();
		for (int i = 0; i < cur.getCount(); i++) {
			double paidAmount = DBProvider.getPaidPartialAmount(context,
					cur.getLong(cur.getColumnIndex("_id")));
			double amount = cur.getDouble(cur.getColumnIndex(Event.AMOUNT));
			double pending = amount - paidAmount;
			if (pending < 0) {
				totalAmount += amount;
			} else {
				if (pending > 0) {
					totalAmount += pending;
				} else {
					totalAmount += amount;
				}
			}
			cur.moveToNext();
		}
		// Zero rows shows the no_events text; one uses the singular label and more the plural. The
		// total is handed over as its Java string form, e.g. 70.0 becomes "70.0".
		if (count == 0) {
			summary.setText(getResources().getString(R.string.no_events) + "");
		} else if (count == 1) {
			summary.setText(count + " "
					+ getResources().getString(R.string.event) + " : "
					+ Preferences.getFormattedCurrency(context,totalAmount + ""));
		} else if (count > 1) {
			summary.setText(count + " "
					+ getResources().getString(R.string.events) + " : "
					+ Preferences.getFormattedCurrency(context,totalAmount + ""));
		}
	}

	/**
	 * Only child rows get a menu; a group row or a menu info of another type leaves the menu
	 * empty.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {

		final ExpandableListView.ExpandableListContextMenuInfo info;

		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (final ClassCastException e) {
			return;
		}

		final int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		final int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);

		final int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Only child context menu
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// The alternative-actions URI appends the row id after truncating it to an int.
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.list_context_menu, menu);
			menu.setHeaderTitle("");

			// Append to the
			// menu items for any other activities that can do stuff with it
			// as well. This does a query on the system for any activities that
			// implement the ALTERNATIVE_ACTION for our data, adding a menu item
			// for each one that is found.
			final Intent intent = new Intent(null, Uri.withAppendedPath(
					getIntent().getData(), Integer.toString((int) info.id)));
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
					this, Event.class), null, intent, 0, null);
		}

	}

	/**
	 * Handles the edit and delete items for child rows; group rows or menu info of another type
	 * return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final ExpandableListView.ExpandableListContextMenuInfo info;
		// Retrieve the info for the cursor position clicked.
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

			int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

			// Targets the single event row under the intent's data URI.
			final Uri eventUri = ContentUris.withAppendedId(
					getIntent().getData(), info.id);

			switch (item.getItemId()) {

			case R.id.context_edit: {

				final Intent intent = new Intent(getBaseContext(),
						AddEvent.class);
				intent.putExtra("_id", info.id + "");
				startActivity(intent);
				return true;

			}
			case R.id.context_delete: {
				getContentResolver().delete(eventUri, null,
						null);
				// The list and summary are requeried, then the home-screen widgets are told to
				// refresh, since the deleted event may appear in either.
				loadContent();
				updateWidget();
				return true;
			}
			default:
				return super.onContextItemSelected(item);
			}
		}
		return false;
	}

	/**
	 * Broadcasts ACTION_APPWIDGET_UPDATE to WidgetProvider with the ids of all its widgets
	 * currently placed.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(this.getApplication());
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(this.getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);        
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads after returning from AddEvent or another screen. On first launch this follows
		// onCreate's own call, so the query runs twice.
		loadContent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent().getData() calls use the new data before
		// reloading.
		setIntent(intent);
		loadContent();
	}

	// menu

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Inflate the options menu items
		menu.clear();

		// The menu is cleared and re-inflated every time it is prepared, so item visibility
		// reflects the current preferences.
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. This allows other applications to extend
		// our menu with their own actions.
		final Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, CalendarStyle.class), null, intent, 0, null);

		// The lock item appears only when Preferences.getPassword returns a non-null value.
		if (Preferences.getPassword(getBaseContext()) == null) {
			MenuItem mi = menu.findItem(R.id.menu_lock);
			mi.setEnabled(false);
			mi.setVisible(false);
		} else {
			MenuItem mi = menu.findItem(R.id.menu_lock);
			mi.setEnabled(true);
			mi.setVisible(true);
		}

		// The today and goto items do not apply to this list, so they are hidden.
		MenuItem mi = menu.findItem(R.id.menu_today);
		mi.setEnabled(false);
		mi.setVisible(false);
		mi = menu.findItem(R.id.menu_goto);
		mi.setEnabled(false);
		mi.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_lock: {
			// Locking closes this activity.
			finish();
			return true;
		}

		}
		return super.onOptionsItemSelected(item);
	}

}
