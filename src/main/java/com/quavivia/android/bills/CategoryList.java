/*
 * Shows every category from the category content provider in a list, sorted by the default
 * category order. Tapping a row or choosing Edit in its long-press menu opens AddCategory with the
 * row id. The Add button opens AddCategory with no id. The long-press menu also offers Delete, a
 * bills view filtered by category, and extra actions from other activities. onCreate fills in the
 * intent's data URI when it is missing, and onContextItemSelected later builds row URIs from that
 * same URI.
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
import android.widget.Toast;

import com.quavivia.android.bills.add.AddCategory;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.Event;

/**
 * The Class CategoryList.
 */
public class CategoryList extends Activity {

    /**
     * Bound to a cursor from managedQuery, so the activity manages that cursor's lifecycle.
     */
    private SimpleCursorAdapter adapter;

    /**
     * The column order here sets the COLUMN_INDEX constants: _ID at 0, name at 1, created date at
     * 2 and color at 3.
     */
    public static final String[] PROJECTION = new String[]{
            android.provider.BaseColumns._ID,
            Category.CATERGORY_NAME,
            Category.CREATED_DATE,
            Category.COLOR, Category.CATERGORY_DESCRIPTION, Category.CATERGORY_TYPE,
    };


    /**
     * The list view.
     */
    private ListView listView;

    /**
     * The column index for the name (title).
     */
    private static final int COLUMN_INDEX_NAME = 1;

    /**
     * The column index for the date .
     */
    private static final int COLUMN_INDEX_DATE = 2;

    /**
     * Position of Category.COLOR in PROJECTION.
     */
    private static final int COLUMN_INDEX_COLOR = 3;

    /**
     * The add category
     */
    Button addCategory;

    /**
     * Called when the activity starts. Displays every category defined.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.list_layout);

        // If no data was given in the intent (because we were started
        // as a MAIN activity), then use our default content provider.
        Intent intent = getIntent();
        // Without this, getIntent().getData() would be null when the long-press menu builds row
        // URIs and when Delete counts the categories.
        if (intent.getData() == null) {
            intent.setData(Category.CONTENT_URI);
        }
        TextView titleView = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(titleView, CategoryList.this);
        titleView.setText(R.string.category);
        Button recursive = (Button) findViewById(R.id.recursive_icon);
        Button more = (Button) findViewById(R.id.add);
        // The shared header layout has buttons this screen does not use, so they are hidden.
        more.setVisibility(View.GONE);
        recursive.setVisibility(View.GONE);

        Button back = (Button) findViewById(R.id.style);
        // The back button appears only when the user preference enables it; it just finishes this
        // activity.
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
        addCategory = (Button) findViewById(R.id.add_to_list);
        addCategory.setText(R.string.add_category);
        // Only the name column is mapped here; any other columns are bound by
        // SimpleCursorAdapterCategoryList.
        String[] from = new String[]{Category.CATERGORY_NAME};

        Cursor cursor = managedQuery(Category.CONTENT_URI, PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
        adapter = new SimpleCursorAdapterCategoryList(
                this,
                R.layout.list_item,
                cursor, // pass in the query result
                from, new int[]{android.R.id.text1, android.R.id.text2});


        listView.setAdapter(adapter);
        ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(list_divider);
        // Eight dips are converted to pixels so the gap looks the same on screens of any density.
        listView.setDividerHeight(Utils.getPixelsFromDips(8, getBaseContext()));
        // register for context menu
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Intent i = new Intent(getBaseContext(), AddCategory.class);
                // The row's _id is sent as a decimal string under the key "_id", so id 7 is sent
                // as "7".
                i.putExtra("_id", id + "");
                startActivity(i);
            }
        });

        addCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getBaseContext(), AddCategory.class);
                startActivity(i);
            }
        });

    }

    /**
     * Called when the context menu for the view has been opened.
     */
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // When the menu was not opened from an adapter row, the cast fails and no menu is
            // built.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        // Add alternative menu items for the selected category
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // Adds an item for each activity that handles CATEGORY_ALTERNATIVE for this row URI. Per
        // the platform API, the ListStyle component given as the caller is left out of the
        // results.
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE, // Group
                0, // ID of this item
                0, // Order for this item.
                new ComponentName(this, ListStyle.class),
                null, // no specific intents to add
                intent, // Supply the intent we created above to specify this category.
                0, // no flags
                null); // no items returned

        // set context menu visibility
        MenuItem item = menu.findItem(R.id.context_bills);
        // Forced visible so the bills entry always shows, whatever its default in the menu
        // resource.
        item.setVisible(true);
    }

    /**
     * Called when an item in the context menu is selected.
     */
    @SuppressWarnings("static-access")
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = null;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        // Only the delete branch uses this row URI.
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
            case R.id.context_edit:
                Intent i = new Intent(getBaseContext(), AddCategory.class);
                i.putExtra("_id", info.id + "");
                startActivity(i);
                return true;
            case R.id.context_delete:
                // Counts all categories first. When exactly one remains, a toast is shown and
                // nothing is deleted, so the list never becomes empty through this menu; the event
                // is still reported as handled.
                Cursor c = managedQuery(getIntent().getData(), PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
                if (c.getCount() == 1) {
                    Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category, Toast.LENGTH_SHORT).show();
                    return true;
                }
                getContentResolver().delete(uri, null, null);
                return true;
            case R.id.context_bills:
                Intent j = new Intent(getBaseContext(), ViewBills.class);
                // The bills screen gets the category id as a string under Event.CATERGORY_ID.
                j.putExtra(Event.CATERGORY_ID, info.id + "");
                startActivity(j);
                return true;
            default:
                // Any other item id goes to the default handling.
                return super.onContextItemSelected(item);
        }
    }
}
