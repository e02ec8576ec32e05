/*
 * Lists the stored templates by title and lets the user add, open or delete one. onCreate queries
 * Template.CONTENT_URI once, binds the rows to the list, and sends taps and the add button to
 * AddTemplate, passing the row id as a String extra "_id" when editing. A long press offers edit,
 * delete and any alternative actions registered for the row's URI; delete removes the row through
 * the content resolver using the intent's data URI plus the row id. The back button is shown only
 * when the preference for it is on.
 */
package com.quavivia.android.bills;

import android.app.Activity;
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

import com.quavivia.android.bills.add.AddTemplate;
import com.quavivia.android.bills.db.Template;

public class Templates extends Activity {

	Button addTemplate;
	ListView listView;

	/**
	 * Columns read for every template row; only TITLE is bound for display here.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
			Template.TITLE,Template.EVENT_DATE, Template.CATERGORY_ID,Template.AMOUNT, Template.STATUS,Template.TYPE, Template.REMIND_BEFORE,Template.REMINDER_DATE, Template.DESCRIPTION,Template.IS_AUTO_PAY };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_layout);

		/*
		 * Resolve the intent
		 */
		final Intent intent = getIntent();
		// Context-menu URIs are built from getIntent().getData(), so a launch without data falls
		// back to the template collection URI.
		if (intent.getData() == null) {
			intent.setData(Template.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.templates);

		Button recursive = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		// The shared header's add and recursive buttons are hidden; adding goes through the
		// add_to_list button instead.
		add.setVisibility(View.GONE);
		recursive.setVisibility(View.GONE);

		Button back = (Button) findViewById(R.id.style);

		// When the preference is off the back button is hidden and has no listener.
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
		addTemplate = (Button) findViewById(R.id.add_to_list);
		addTemplate.setText(R.string.add_template);

		final String[] fromColumns = new String[] { Template.TITLE
		};
		/*
		 * Perform a managed query. The Activity will handle closing and
		 * requerying the cursor when needed
		 */
		Cursor cur = managedQuery(Template.CONTENT_URI, PROJECTION, null, null,
				Template.DEFAULT_SORT_ORDER);


		SimpleCursorAdapter adapter = new SimpleCursorAdapterEventList(this,
				R.layout.list_item, cur,true,false, fromColumns, new int[] { android.R.id.text1, android.R.id.text2 });

		listView.setAdapter(adapter);
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		// Dividers are 8 dips tall, converted to pixels for the current screen density.
		listView.setDividerHeight(Utils.getPixelsFromDips(8, getBaseContext()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView view, View v, int position,
					long id) {

				// Opens the template editor for the tapped row, with its id as a String extra
				// under "_id".
				Intent intent = new Intent(getBaseContext(), AddTemplate.class);
				intent.putExtra("_id", id + "");
				startActivity(intent);
			}
		});

		// Routes long presses to this activity's context-menu methods.
		listView.setOnCreateContextMenuListener(this);

		/*
		 * Set the action of add to list
		 */
		addTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without an "_id" extra the editor starts with no existing template.
				Intent intent = new Intent(getBaseContext(), AddTemplate.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {

		// Every row gets the menu; menu info of another type leaves it empty.
		final AdapterView.AdapterContextMenuInfo info;

		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (final ClassCastException e) {
			return;
		}

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		// Append to the
		// menu items for any other activities that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		final Intent intent = new Intent(null, Uri.withAppendedPath(
				getIntent().getData(), Integer.toString((int) info.id)));
		// The alternative-actions URI appends the row id after truncating it to an int.
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, ListStyle.class), null, intent, 0, null);
	}

	/**
	 * Edit opens AddTemplate with the row id; delete removes the row at the intent's data URI plus
	 * that id; other items go to the superclass. Menu info of another type returns false.
	 */
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info;
		// Retrieve the info for the cursor position clicked.
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (final ClassCastException e) {
			return false;
		}

		final Uri templateUri = ContentUris.withAppendedId(getIntent().getData(),
				info.id);

		switch (item.getItemId()) {

		case R.id.context_edit: {
			final Intent intent = new Intent(getBaseContext(),
					AddTemplate.class);
			intent.putExtra("_id", info.id + "");
			startActivity(intent);
			return true;
		}

		case R.id.context_delete: {

			// Delete the template that the context menu is for
			getContentResolver().delete(templateUri, null, null);

			return true;
		}
		default: {
			return super.onContextItemSelected(item);
		}
		}

	}

}
