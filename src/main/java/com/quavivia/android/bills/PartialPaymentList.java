/*
 * Shows the partial payments recorded against one event, whose id arrives as a string extra, and
 * lets the user add, edit or delete them. onCreate parses the event id, queries the PartialPayment
 * provider for that event's rows and binds the cursor to the list. Item clicks, the add button and
 * the context menu's edit entry all open AddPartialPayment with the event id and screen title;
 * only edits also pass the row's _id. Context-menu delete removes the row through a URI built from
 * the intent's data, then broadcasts a widget refresh. That URI relies on onCreate having given
 * the intent a default data URI.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddPartialPayment;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.PartialPayment;

public class PartialPaymentList extends Activity {
	/**
	 * Columns read for each payment row; "_id" must be included because the cursor adapters need a
	 * row id column.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
		PartialPayment.AMOUNT, PartialPayment.PAID_DATE, 
		PartialPayment.DESCRIPTION,PartialPayment.EVENT_ID, PartialPayment.MODIFIED_DATE };
	
	private ListView listView;
	private SimpleCursorAdapter adapter;
	/**
	 * Stays 0 until parsed from the EVENT_ID extra; used in the query filter and sent on as a
	 * string extra.
	 */
	long eventId =0;
	Context context;
	Button addPaymentButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		context = this;
		
		TextView title = (TextView)findViewById(R.id.title);
		Utils.setTitleFont(title,context);
		title.setText(R.string.partial_payment);
		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button addPartialPayment = (Button) findViewById(R.id.add);
		addPartialPayment.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		
		Button style = (Button)findViewById(R.id.style);
		// The back button appears only when the preference asks for it; otherwise it is hidden.
		if(Preferences.getIsShownBackButton(context)){
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PartialPaymentList.this.finish();
				}
			});
		}
		else
			style.setVisibility(View.GONE);

		final Intent intent = getIntent();
		// Gives the intent a base URI so the context-menu methods can append row ids to it.
		if (intent.getData() == null) {
			intent.setData(PartialPayment.CONTENT_URI);
		}
		
		listView = (ListView) this.findViewById(R.id.list);
		addPaymentButton = (Button)findViewById(R.id.add_to_list);
		addPaymentButton.setText(R.string.add_partial_payment);
		String[] dataColumns = { PartialPayment.AMOUNT };
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
		
		// The extra is a string, so it is parsed here; finish() only schedules closing, so if the
		// extra is missing or unparsable the rest of onCreate still runs with eventId 0.
		if(intent.hasExtra(PartialPayment.EVENT_ID)){
			try {
				eventId = Long.parseLong(intent.getStringExtra(PartialPayment.EVENT_ID));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
		else{
			finish();
		}
		
		if(intent.hasExtra(Event.TITLE)){
			String eventName = intent.getStringExtra(Event.TITLE);
			setTitle("" + eventName);
		}
		
		// The numeric id is concatenated straight in, so eventId 42 filters on the event id column
		// equalling 42.
		String where = PartialPayment.EVENT_ID + " = " + eventId;
		Cursor cursor = context.getContentResolver().query(PartialPayment.CONTENT_URI, PROJECTION, where, null,
				PartialPayment.DEFAULT_SORT_ORDER);
		
		// The activity deactivates and requeries this cursor along with its own lifecycle.
		startManagingCursor(cursor);
		adapter = new SimpleCursorAdapterPartialPaymentList(this, R.layout.list_item, cursor,	dataColumns, viewIDs);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// id is the row's _id from the cursor; it is sent as a string so AddPartialPayment can
			// load that payment.
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent intent = new Intent(getBaseContext(), AddPartialPayment.class);
	            intent.putExtra(PartialPayment.EVENT_ID, "" + eventId);
	            intent.putExtra(Event.TITLE, getTitle());
	            intent.putExtra("_id", "" + id);
	            startActivity(intent);
			}
		});
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		// The divider is 8 dp, converted to pixels for the current screen density.
		listView.setDividerHeight(Utils.getPixelsFromDips(8, getBaseContext()));
		// Needed so that long presses call onCreateContextMenu on this activity.
		listView.setOnCreateContextMenuListener(this);
		addPaymentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the item click, no "_id" extra is sent here.
				Intent intent = new Intent(getBaseContext(), AddPartialPayment.class);
				intent.putExtra(PartialPayment.EVENT_ID, "" + eventId);
				intent.putExtra(Event.TITLE,getTitle());
				
				startActivity(intent);
			}
		});
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menus that do not come from an adapter view are ignored.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		// Adds options from other activities that handle this row's URI, for example the data URI
		// plus "/7" for row 7.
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

		// Base data URI plus the selected row id, e.g. ".../5" for row 5.
		final Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddPartialPayment.class);
            intent.putExtra(PartialPayment.EVENT_ID, "" + eventId);
            intent.putExtra(Event.TITLE, getTitle());
            intent.putExtra("_id", "" + info.id);
            startActivity(intent);
			return true;
		case R.id.context_delete:
			getContentResolver().delete(uri, null, null);
			// Done after the delete so widgets redraw with the row already gone.
			updateWidget();
			return true;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Sends APPWIDGET_UPDATE directly to WidgetProvider with every id it currently has, so all its
	 * widgets refresh.
	 */
	void updateWidget(){
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
	}
}
