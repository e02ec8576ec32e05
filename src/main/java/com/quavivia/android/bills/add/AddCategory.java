/*
 * Creates or edits one category row through a content provider. onCreate picks the mode: if the
 * intent has an "_id" extra that matches a row, it loads that row, sets is_update and categoryId,
 * and relabels save as update; otherwise save inserts a new row. categoryColor is shared by the
 * color picker dialog and both write methods. In edit mode, a popup list offers delete and bills,
 * handled in onItemClick with the same steps as the options menu items. Both write paths reject an
 * empty name, or one another category already has ignoring case, before writing and finishing.
 */
package com.quavivia.android.bills.add;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.CategoryList;
import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.ViewBills;
import com.quavivia.android.bills.colorchooser.ColorPickerDialog;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to Add/Update Category
 *
 */
public class AddCategory extends Activity implements
		AdapterView.OnItemClickListener {
	EditText categoryName, categoryDescription;
	TextView categoryColorView;
	Button save, cancel;
	/**
	 * Decides whether save inserts or updates, and whether delete, bills and the popup exist; it
	 * is set only in onCreate, together with categoryId.
	 */
	boolean is_update = false;
	long categoryId = 0;
	/**
	 * Starts as white; a stored color replaces it only when nonzero, so a stored 0 still shows as
	 * white.
	 */
	int categoryColor = Color.WHITE;
	private Resources resources;
	TextView title;
	PopupWindow popupWindowMenu;
	/**
	 * Each entry is "label::resourceId", split back apart in menuAdapter.
	 */
	String[] popUpContents;
	
	/**
	 * Public method to initialise during
	 * activity class is created first time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_category);
		Intent intent = getIntent();
		// With no data URI, the category content URI becomes the base for every later query,
		// update and delete in this activity.
		if (intent.getData() == null) {
			intent.setData(Category.CONTENT_URI);
		}
		title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.category);
		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button addButton = (Button) findViewById(R.id.add);
		// These title-bar buttons are hidden here; in edit mode the add button is shown again as
		// the overflow trigger.
		addButton.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		Button backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}
		resources = getResources();
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryDescription = (EditText) findViewById(R.id.category_description);
		categoryColorView = (TextView) findViewById(R.id.category_color);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		// The id arrives as a string extra and is bound as a query parameter, not concatenated.
		if (intent.hasExtra("_id")) {
			String ID = getIntent().getStringExtra("_id");
			String[] PROJ = new String[] {
					"_id",
					Category.CATERGORY_NAME,
					Category.CATERGORY_TYPE,
					Category.CATERGORY_DESCRIPTION,
					Category.COLOR
			};
			String where = "_id = ?";
			Cursor cursor = managedQuery(intent.getData(), PROJ, where, new String[] {
					ID
			}, Category.DEFAULT_SORT_ORDER);
			// If no row matches, the activity stays in insert mode with blank fields and the save
			// label unchanged.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				categoryName.setText(cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryDescription.setText(cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_DESCRIPTION)));
				int tempColor = cursor.getInt(cursor.getColumnIndex(Category.COLOR));
				// A stored 0 is treated as unset and keeps the white default.
				if (tempColor != 0) {
					categoryColor = tempColor;
				}
				categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));
			}
		}
		// The swatch is painted after the optional load, so it shows the stored color when
		// editing.
		categoryColorView.setBackgroundColor(categoryColor);
		categoryColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryColorDialog();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (is_update) {
					updateCategory();
				} else {
					saveCategory();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The popup is built only in edit mode, because delete and bills need a real categoryId;
		// the listener below relies on popupWindowMenu being set here.
		if (is_update) {
			List<String> menuList = new ArrayList<String>();
	        menuList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);
	        menuList.add(getString(R.string.menu_bills) + "::" + R.string.menu_bills);
	        popUpContents = new String[menuList.size()];
			menuList.toArray(popUpContents);
			popupWindowMenu = popupWindowMenu();
			TextView moreButton = (TextView) findViewById(R.id.add);
			moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}
	}
	
	/**
	 * Public method to show category color dialog
	 */
	public void showCategoryColorDialog() {
		// The dialog opens at the current color, with the alpha slider shown, so the chosen color
		// can include transparency.
		final ColorPickerDialog d = new ColorPickerDialog(this, categoryColor, resources.getString(R.string.pick_bg_color));
		d.setAlphaSliderVisible(true);
		d.setButton(resources.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK copies the picked color into categoryColor and the swatch; cancel does
				// nothing, keeping the earlier color.
				categoryColor = d.getColor();
				categoryColorView.setBackgroundColor(categoryColor);
			}
		});
		d.setButton3(resources.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		d.show();
	}
	
	/**
	 *	Public method to set menu option during time of menu is created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first stops items piling up if the menu is built again.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_option_menu, menu);
		// Adds alternative actions that other activities declare for this data URI.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(
				Menu.CATEGORY_ALTERNATIVE,
				0,
				0,
				new ComponentName(this, AddEvent.class),
				null,
				intent,
				0,
				null);
		// A new category has no row yet, so delete is disabled and hidden.
		if (!is_update) {
			MenuItem delete = menu.findItem(R.id.menu_delete);
			delete.setEnabled(false);
			delete.setVisible(false);
		} else {
			menu.findItem(R.id.menu_bills).setVisible(true);
		}
		// Share is always hidden on this screen.
		final MenuItem item = menu.findItem(R.id.menu_share);
		item.setEnabled(false);
		item.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Public method to set menu option according to selected item of menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// categoryId is still 0 when not editing. That is why delete is hidden for new categories in
		// onCreateOptionsMenu.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), categoryId);
		Cursor cursor;
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_save:
				// Reuses the save button's handler, so the insert-or-update choice lives in one
				// place.
				save.performClick();
			break;
			case R.id.menu_cancel:
				finish();
			break;
			case R.id.menu_delete:
				// Counts every category; when exactly one exists, deletion is refused so the last
				// category is never removed.
				cursor = managedQuery(getIntent().getData(),
						CategoryList.PROJECTION, null, null,
						Category.DEFAULT_SORT_ORDER);
				if (cursor.getCount() == 1) {
					Toast.makeText(getBaseContext(),
							R.string.delete_error_only_one_category,
							Toast.LENGTH_SHORT).show();
				} else {
					getContentResolver().delete(uri, null, null);
					finish();
				}
			break;
			case R.id.menu_bills:
				Intent intent = new Intent(getBaseContext(), ViewBills.class);
				// The id is passed as a string extra, e.g. "5" for categoryId 5.
				intent.putExtra(Event.CATERGORY_ID, "" + categoryId);
				startActivity(intent);
			break;
			default:
				// Any other id, including the alternative intent items, goes to the superclass.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Public method to save category.
	 */
	public void saveCategory() {
		// Trimming makes a name of only spaces count as empty, and the trimmed name is what gets
		// stored.
		String name = categoryName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.category_name_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			// The name is a parameter compared without regard to case, as LIKE did, so quotes, %
			// and _ in it are plain characters.
			String where = Category.CATERGORY_NAME + " = ? COLLATE NOCASE";
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] {
							"_id"
					}, where, new String[] { name }, Category.DEFAULT_SORT_ORDER);
			// Any match rejects the save; e.g. "Food" is refused when "food" already exists.
			if (cursor.getCount() > 0) {
				Toast.makeText(getBaseContext(),
						R.string.category_name_exists, Toast.LENGTH_SHORT).show();
			} else {
				// New rows get a created date; no modified date is set here.
				DateSerializer today = new DateSerializer();
				ContentValues values = new ContentValues();
				values.put(Category.CATERGORY_NAME, name);
				values.put(Category.CATERGORY_DESCRIPTION,
						categoryDescription.getText().toString());
				values.put(Category.COLOR, categoryColor);
				values.put(Category.CREATED_DATE,
						today.getSerializedDate());
				getContentResolver().insert(Category.CONTENT_URI, values);
				Toast.makeText(getBaseContext(), resources.getString(R.string.category_added),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * Public method to update category.
	 */
	public void updateCategory() {
		String name = categoryName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.category_name_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// Excluding this row's own id lets a category keep its name or change only its case;
			// e.g. renaming "food" to "Food" on row 5 matches only row 5, which is excluded, so
			// the update goes ahead.
			String where = Category.CATERGORY_NAME + " = ? COLLATE NOCASE AND " +
					"_id" + " != " + categoryId;
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] {
							"_id"
					}, where, new String[] { name }, Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.category_name_exists), Toast.LENGTH_SHORT).show();
			} else {
				DateSerializer today = new DateSerializer();
				ContentValues values = new ContentValues();
				values.put(Category.CATERGORY_NAME, name);
				values.put(Category.CATERGORY_DESCRIPTION,
						categoryDescription.getText().toString());
				values.put(Category.COLOR, categoryColor);
				// An update keeps the created date and stamps today as the modified date.
				values.put(Category.MODIFIED_DATE,
						today.getSerializedDate());
				// The update targets only this category's row URI, so no selection is needed.
				Uri uri = ContentUris.withAppendedId(getIntent().getData(), categoryId);
				getContentResolver().update(uri, values, null, null);
				Toast.makeText(getBaseContext(), resources.getString(R.string.category_updated),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/*
	 * Public method to create the popup menu
	 */
	public PopupWindow popupWindowMenu() {
		// Built once in onCreate from popUpContents, so that array must be filled before this
		// call.
		PopupWindow popupWindow = new PopupWindow(this);
		ListView listViewMenu = new ListView(this);
		listViewMenu.setAdapter(menuAdapter(popUpContents));
		listViewMenu.setScrollingCacheEnabled(false);
		listViewMenu.setOnItemClickListener(this);
		// Focusable lets the popup take focus while shown.
		popupWindow.setFocusable(true);
		// The width is 160 dips converted to pixels for the screen density.
		popupWindow.setWidth(Utils.getPixelsFromDips(160, getBaseContext()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listViewMenu);
		return popupWindow;
	}
    
	/**
	 * Each row gets a new white TextView, with convertView ignored; the text before "::" is shown
	 * and the part after is stored as the tag for onItemClick.
	 */
	private ArrayAdapter<String> menuAdapter(String[] menuArray) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String[] itemArr = getItem(position).split("::");
				String text = itemArr[0];
				String id = itemArr[1];
				TextView listItem = new TextView(AddCategory.this);
				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);
				return listItem;
			}
		};
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row's context is this activity, because menuAdapter created it with
		// AddCategory.this.
		AddCategory mainActivity = (AddCategory) v.getContext();
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		// A 10 ms fade gives brief touch feedback before the popup closes.
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);
		mainActivity.popupWindowMenu.dismiss();
		String selectedItemTag = ((TextView) v).getTag().toString();
		// The tag is the decimal string of a string resource id, set in menuAdapter, so parseInt
		// maps it back to R.string.menu_delete or R.string.menu_bills.
		int selectedItem = Integer.parseInt(selectedItemTag);
		// Delete here follows the options menu: it refuses when only one category exists,
		// otherwise deletes this row and finishes.
		if (selectedItem == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), categoryId);
			Cursor cursor;
			cursor = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
			} else {
				getContentResolver().delete(uri, null, null);
				finish();
			}
		} else if (selectedItem == R.string.menu_bills) {
			// Opens the bills screen filtered by this category's id, passed as a string.
			Intent intent = new Intent(getBaseContext(), ViewBills.class);
			intent.putExtra(Event.CATERGORY_ID, "" + categoryId);
			startActivity(intent);
		}
	}
}
