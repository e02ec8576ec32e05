package com.quavivia.android.bills;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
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

import com.quavivia.android.bills.add.AddRecursiveEvent;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.RecursiveEvent;

/**
 * Lists stored recursive events. Tapping a row or choosing Edit opens AddRecursiveEvent with the
 * row id, Delete removes the row, and Bills shows the bills generated from it. A "date" extra given
 * to this screen is passed on when a new recursive event is added.
 */
public class RecursiveList extends Activity {

	Button addRecursive;
	ListView listView;

	/**
	 * This is the projection for the adapter's cursor and for AddRecursiveEvent's edit load. "_id"
	 * must stay in it because cursor adapters need that column for row ids.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
			RecursiveEvent.TITLE, RecursiveEvent.RECURSIVE_END_DATE, RecursiveEvent.RECURSIVE_TYPE,
			RecursiveEvent.EVENT_DATE, RecursiveEvent.TYPE, RecursiveEvent.CATERGORY_ID,
			RecursiveEvent.AMOUNT, RecursiveEvent.DESCRIPTION, RecursiveEvent.REMIND_BEFORE,
			RecursiveEvent.IS_AUTO_PAY };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_layout);

		final Intent intent = getIntent();
		// The data URI is defaulted so the context menu can always append a row id to
		// getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(RecursiveEvent.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.recursive_event);

		Button recursive = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		// As on the other list screens, new rows are added through the add_to_list button.
		add.setVisibility(View.GONE);
		recursive.setVisibility(View.GONE);

		Button back = (Button) findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(getBaseContext())) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.list);
		addRecursive = (Button) findViewById(R.id.add_to_list);
		addRecursive.setText(R.string.add_recursive_event);

		final String[] fromColumns = new String[] { RecursiveEvent.TITLE };
		/*
		 * Perform a managed query. The Activity will handle closing and
		 * requerying the cursor when needed
		 */
		Cursor cur = managedQuery(RecursiveEvent.CONTENT_URI, PROJECTION, null, null,
				RecursiveEvent.DEFAULT_SORT_ORDER);

		SimpleCursorAdapter adapter = new SimpleCursorAdapterRecursiveEventList(this,
				R.layout.list_item, cur, fromColumns, new int[] { android.R.id.text1, android.R.id.text2 });

		listView.setAdapter(adapter);
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(Utils.getPixelsFromDips(8, getBaseContext()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView view, View v, int position,
					long id) {

				Intent intent = new Intent(getBaseContext(), AddRecursiveEvent.class);
				// The row id is passed as a String under "_id", the same key the Edit action uses.
				intent.putExtra("_id", id + "");
				startActivity(intent);
			}
		});

		listView.setOnCreateContextMenuListener(this);

		addRecursive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addIntent = new Intent(getBaseContext(), AddRecursiveEvent.class);
				// AddRecursiveEvent parses "date" whenever it is present, so it is only passed on
				// when this screen was given one.
				if (intent.hasExtra("date")) {
					addIntent.putExtra("date", intent.getStringExtra("date"));
				}
				startActivity(addIntent);
			}
		});
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {

		final AdapterView.AdapterContextMenuInfo info;

		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (final ClassCastException e) {
			return;
		}

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		final Intent intent = new Intent(null, Uri.withAppendedPath(
				getIntent().getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, RecursiveList.class), null, intent, 0, null);

		// The bills entry lists the bills generated from this recursive event.
		MenuItem item = menu.findItem(R.id.context_bills);
		item.setVisible(true);
	}

	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (final ClassCastException e) {
			return false;
		}

		final Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {

		case R.id.context_edit: {
			final Intent intent = new Intent(getBaseContext(), AddRecursiveEvent.class);
			intent.putExtra("_id", info.id + "");
			startActivity(intent);
			return true;
		}

		case R.id.context_delete: {
			// Widgets are told to update after the delete so they stop showing the removed row.
			getContentResolver().delete(uri, null, null);
			updateWidget();
			return true;
		}

		case R.id.context_bills: {
			final Intent intent = new Intent(getBaseContext(), ViewBills.class);
			// ViewBills reads the recursive id as a String.
			intent.putExtra(Event.RECURSIVE_ID, info.id + "");
			startActivity(intent);
			return true;
		}
		default: {
			return super.onContextItemSelected(item);
		}
		}
	}

	/**
	 * Broadcasts ACTION_APPWIDGET_UPDATE to WidgetProvider with the ids of all its placed widgets.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}
}
