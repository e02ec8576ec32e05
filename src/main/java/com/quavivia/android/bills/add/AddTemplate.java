/*
 * Shows a form for creating or editing one bill template, reusing the add_event layout and hiding
 * the due row, the done row and the extra title buttons. onCreate fills three spinners with fixed
 * choices. If the intent carries "_id", it loads that row from the intent's data URI and fills the
 * fields, which switches the screen to update mode; a category id extra and a "date" extra can
 * preset those fields. The year, month and day fields hold the chosen date and are shared by the
 * date picker listener, updateDate and saveTemplate. Save validates the widgets, turns them into
 * ContentValues and inserts or updates through the content resolver, while the overflow popup
 * offered in update mode deletes the row. Amounts are shown with the locale decimal separator and
 * stored or sent to the calculator with ".".
 */
package com.quavivia.android.bills.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.CategoryList;
import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.SimpleCursorAdapterCategoryList;
import com.quavivia.android.bills.Templates;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.calc.Calculator;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddTemplate extends Activity implements AdapterView.OnItemClickListener{
	
	EditText eventTitle;
	EditText amount;
	ImageView amountIcon; 
	EditText date;
	EditText categoryName;
	ImageView categoryIcon;
	EditText description;
	Spinner remindBefore;
	Button save;
	Button cancel;
	/**
	 * The form's chosen date: today at first, overwritten by a loaded template or the "date"
	 * extra. month follows the zero-based numbering of Calendar.MONTH, which DatePickerDialog also
	 * expects.
	 */
	int year;
	int month;
	int day;
	Context context;
	Spinner status, type;
	CheckBox autoPayCheckBox;
	/**
	 * Set by showCategoriesList on each opening and read by its item click listener to look up the
	 * picked row.
	 */
	Cursor allCategoriesCursor; 
    /**
     * Entries of the form "label::resourceId", built only in update mode and split apart by
     * menuAdapter.
     */
    String[] popUpContents;
    PopupWindow popupWindowMenu;
    Button template;
	
	/**
	 * 0 until a category is picked or loaded; the value is stored as-is in the category id column.
	 */
	long categoryId = 0;
	/** 
	 * If this is true then an existing template is being edited
	 * and will be updated */
	boolean is_update;
	/**
	 * Row id of the loaded template, appended to the intent's data URI for both update and delete.
	 */
	long eventId;
	private Resources resources;
	
	/**
	 * Decimal separator of the default locale, for example "," in many European locales; amounts
	 * are shown with it and stored with ".".
	 */
	String decimalSeparator = "";
	
	
     /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);
		
		Intent intent = getIntent();
		// Gives the later managedQuery and ContentUris.withAppendedId calls a base URI when the
		// caller supplied none.
		if (intent.getData() == null){
			intent.setData(Template.CONTENT_URI);
		}
		
		context = this;
		resources = getResources();
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		decimalSeparator = symbols.getDecimalSeparator()+"";
		
		TextView title =  (TextView)findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.templates);
		Button recursiveButton = (Button)findViewById(R.id.recursive_icon);
		// The add button is hidden here but is reused as the overflow menu button further down
		// when a template is being edited.
		Button add = (Button)findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		
		
		Button backButton = (Button)findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)){
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			backButton.setVisibility(View.GONE);
		}
		

		TableRow dueRow = (TableRow)findViewById(R.id.due_row);
		// Templates have no due or done date, so these rows stay hidden on this screen.
		dueRow.setVisibility(View.GONE);
		
		eventTitle = (EditText)findViewById(R.id.event_title);
		
		date = (EditText)findViewById(R.id.event_date);
		categoryName = (EditText)findViewById(R.id.category_name);
		categoryIcon = (ImageView)findViewById(R.id.category_icon);
		
		// Placeholder shown until a category is picked or loaded; categoryId stays 0 meanwhile.
		categoryName.setText(R.string.no_category);
		categoryName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCategoriesList();
				
			}
		});
		categoryIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCategoriesList();
				
			}
		});
		
		amount = (EditText)findViewById(R.id.amount);
		amountIcon = (ImageView)findViewById(R.id.amount_icon);
		amountIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalculator();
				
			}
		});
		
		description = (EditText)findViewById(R.id.description);
		
		remindBefore = (Spinner)findViewById(R.id.remind);
		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// Order matters: the loading code maps each stored reminder constant to positions 0 to 7
		// of this list, and saveTemplate matches the selected item by this same text.
		spinnerArray.add(resources.getString(R.string.remind_before_no_reminder));
		spinnerArray.add(resources.getString(R.string.remind_before_same_day));
		spinnerArray.add(resources.getString(R.string.remind_before_one_day));
		spinnerArray.add(resources.getString(R.string.remind_before_two_days));
		spinnerArray.add(resources.getString(R.string.remind_before_three_days));
		spinnerArray.add(resources.getString(R.string.remind_before_four_days));
		spinnerArray.add(resources.getString(R.string.remind_before_five_days));
		spinnerArray.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, spinnerArray); 
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(spinnerArrayAdapter);
		// Position 1 is "same day", the default for a new template.
		remindBefore.setSelection(1);
		
		
		TableRow dateDoneRow = (TableRow)findViewById(R.id.event_done_row);
		dateDoneRow.setVisibility(View.GONE);
		
		save = (Button)findViewById(R.id.save);
		cancel = (Button)findViewById(R.id.cancel);
		
		//get current date
		final Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		
		status = (Spinner)findViewById(R.id.task_status);
		//fill spinner
		ArrayList<String> spinnerArrayStatus = new ArrayList<String>();
		spinnerArrayStatus.add(resources.getString(R.string.status_unpaid));
		spinnerArrayStatus.add(resources.getString(R.string.status_paid));

		ArrayAdapter<String> spinnerArrayAdapterStatus = new ArrayAdapter<String>(this,
				R.layout.spinner_item, spinnerArrayStatus); 
		spinnerArrayAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(spinnerArrayAdapterStatus);
		status.setSelection(0);
		
		type = (Spinner)findViewById(R.id.type);
		//fill spinner
		final ArrayList<String> spinnerArrayType = new ArrayList<String>();
		spinnerArrayType.add(resources.getString(R.string.payable));
		spinnerArrayType.add(resources.getString(R.string.receivable));

		ArrayAdapter<String> spinnerArrayAdapterType = new ArrayAdapter<String>(this,
				R.layout.spinner_item, spinnerArrayType){
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) { 
				View view =  super.getDropDownView(position, convertView, parent);
				// The cast relies on the root view of simple_spinner_dropdown_item being a
				// CheckedTextView.
				CheckedTextView textView = (CheckedTextView) view;
				if (textView != null){
					if (position == 0){
						textView.setTextColor(resources.getColor(R.color.payable)); 
					} else if (position == 1){
						textView.setTextColor(resources.getColor(R.color.receivable)); 
					} 
				}
				return view;
			}
		}; 
		spinnerArrayAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(spinnerArrayAdapterType);
		type.setSelection(0);
		
		autoPayCheckBox = (CheckBox)findViewById(R.id.auto_pay);
		
		
		//if update fill fields
		if (intent.hasExtra("_id")) {
			String ID = getIntent().getStringExtra("_id");
			String where = "_id = ?";
			Cursor eventCursor = managedQuery(getIntent().getData(), Templates.PROJECTION, where,
					new String[] {String.valueOf(ID)}, Template.DEFAULT_SORT_ORDER);
			
			// If no row matches, is_update stays false and Save would insert a new template
			// instead.
			if (eventCursor.getCount() > 0){
				eventCursor.moveToFirst();
				is_update = true;
				eventId = eventCursor.getLong(eventCursor.getColumnIndex("_id"));
				
				eventTitle.setText(eventCursor.getString(eventCursor.getColumnIndex(Template.TITLE)));
				DateSerializer ds = new DateSerializer(eventCursor.getLong(eventCursor.getColumnIndex(Template.EVENT_DATE)));
				year = ds.getYear();
				month = ds.getMonth();
				day = ds.getDay();
				int statusState = eventCursor.getInt(eventCursor.getColumnIndex(Template.STATUS));
				int typeState = eventCursor.getInt(eventCursor.getColumnIndex(Event.TYPE));
				// An unrecognised stored status falls back to "unpaid"; the same fallback to
				// "payable" applies to type below.
				if (statusState == Utils.TASK_STATE_UNPAID){
					status.setSelection(0);
				} else if (statusState == Utils.TASK_STATE_PAID){
					status.setSelection(1);
				}else{
					status.setSelection(0);
				}
				if (typeState == Utils.TYPE_PAYABLE){
					type.setSelection(0);
				} else if (typeState == Utils.TYPE_RECEIVABLE){
					type.setSelection(1);
				}else {
					type.setSelection(0);
				}
				categoryId = eventCursor.getLong(eventCursor.getColumnIndex(Event.CATERGORY_ID));
				where = "_id=" + categoryId;
				Cursor tmpCatCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where,
						null, Category.DEFAULT_SORT_ORDER);
				if (tmpCatCursor.getCount() > 0) {
					tmpCatCursor.moveToFirst();
					categoryName.setText(tmpCatCursor.getString(tmpCatCursor.getColumnIndex(Category.CATERGORY_NAME)));
				}
				double amountValue = (eventCursor.getDouble(eventCursor.getColumnIndex(Template.AMOUNT))); 
				
				// Up to three fraction digits with no grouping and no zero fraction: with "." as
				// separator, 12.5 gives "12.5", 3.0 gives "3" and 1.23456 rounds to "1.235". The
				// result is then put into the locale's separator.
				DecimalFormat df = new DecimalFormat("###.###");   
				String amountString = (df.format(amountValue)+"").replace(".", decimalSeparator);
				
				
				amount.setText(amountString);
				description.setText(eventCursor.getString(eventCursor.getColumnIndex(Template.DESCRIPTION)));
				int before = eventCursor.getInt(eventCursor.getColumnIndex(Template.REMIND_BEFORE));
				// A stored value matching none of these constants leaves the earlier default,
				// position 1.
				if (before == Utils.REMINDER_BEFORE_NO_REMINDER){
					remindBefore.setSelection(0);
				}else if (before == Utils.REMINDER_BEFORE_SAME_DAY){
					remindBefore.setSelection(1);
				}else if (before == Utils.REMINDER_BEFORE_ONE_DAY){
					remindBefore.setSelection(2);
				}else if (before == Utils.REMINDER_BEFORE_TWO_DAYS){
					remindBefore.setSelection(3);
				}else if (before == Utils.REMINDER_BEFORE_THREE_DAYS){
					remindBefore.setSelection(4);
				}else if (before == Utils.REMINDER_BEFORE_FOUR_DAYS){
					remindBefore.setSelection(5);
				}else if (before == Utils.REMINDER_BEFORE_FIVE_DAYS){
					remindBefore.setSelection(6);
				}else if (before == Utils.REMINDER_BEFORE_WEEK){
					remindBefore.setSelection(7);
				}
				
				int autopay = eventCursor.getInt(eventCursor.getColumnIndex(Template.IS_AUTO_PAY));
				// Any other value leaves the box unchecked.
				if (autopay == Utils.AUTO_PAY_YES){
					autoPayCheckBox.setChecked(true);
				}
				
				save.setText(resources.getString(R.string.update));
				
				
			}
		}
		//put categoryId
		if (intent.hasExtra(Event.CATERGORY_ID)){
			String ID = getIntent().getStringExtra(Event.CATERGORY_ID);
			String where = "_id=?";
			Cursor tmpCatCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where,
					new String[] {String.valueOf(ID)}, Category.DEFAULT_SORT_ORDER);
			if (tmpCatCursor.getCount() > 0) {
				tmpCatCursor.moveToFirst();
				categoryName.setText(tmpCatCursor.getString(tmpCatCursor.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = tmpCatCursor.getLong(tmpCatCursor.getColumnIndex("_id"));
			}
		}
		
		//get date
		if (intent.hasExtra("date")){
			// The extra holds milliseconds as a string; a non-numeric value makes Long.parseLong
			// throw here.
			long dateInMilliSec = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer ds = new DateSerializer(dateInMilliSec);
			year = ds.getYear();
			month = ds.getMonth();
			day = ds.getDay();
		}
		
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the picker on the current fields; dateSetListener writes the result back.
				DatePickerDialog datePickerdialog = new DatePickerDialog(context, dateSetListener, year, month, day);
				datePickerdialog.show();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches end in saveTemplate. The activity closes only when it returns
				// true, so after a validation toast the user stays on the form.
				boolean isSave = false;
				if (is_update){
					isSave = updateTemplate();
				}else{
					isSave = saveTemplate();
				}
				if (isSave) {
					finish();
				}
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		Button templates = (Button)findViewById(R.id.template);
		templates.setVisibility(View.GONE);
		
		// Called after every source that may set the date, so the field shows the final value.
		updateDate();
		
		if (is_update){
			List<String> items = new ArrayList<String>();
			
			// The label and the string's resource id travel together in one string; onItemClick
			// parses the id back from the item's tag.
			items.add(getString(R.string.menu_delete)
							+ "::" + R.string.menu_delete);
			
			popUpContents = new String[items.size()];
			items.toArray(popUpContents);
			
			popupWindowMenu = popupWindowMenu();
			
			TextView more = (TextView)findViewById(R.id.add);
			more.setBackgroundResource(R.drawable.ic_action_overflow);
			more.setVisibility(View.VISIBLE);
			
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Drops the menu just below the button, shifted one pixel left.
					popupWindowMenu.showAsDropDown(v, -1, 0);
					
				}
			});
		}
	}
	
	/**
	 * Starts Calculator for a result and passes the current amount, if any, with "." in place of
	 * the locale separator: "12,5" is sent as "12.5".
	 */
	private void showCalculator(){
		Intent calcIntent = new Intent (context, Calculator.class);
		calcIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		
		if (amount.getText().toString().length() > 0){
			calcIntent.putExtra(Event.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));      
		}
		// CALC_REQUEST is the request code checked in onActivityResult. The calculator receives the
		// amount with "." as the separator.
		startActivityForResult(calcIntent, Utils.CALC_REQUEST);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// The calculator reports a result with code CALC_RESPONSE. Any other result code leaves the
		// amount unchanged. The calculator's "." is turned back into the locale separator.
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE){
			String value = (String)data.getExtras().get(Utils.CALC_VALUE);
			// The value extra must be a String; for example "7.25" is shown as "7,25" when the
			// separator is ",".
			amount.setText(value.replace(".", decimalSeparator));
		}
	}
	
	/**
	 * Shows the date as day, two spaces, the short month name from Utils, two spaces, year.
	 */
	private void updateDate(){
		String monthName = Utils.getMonthShortName(month,context);
		
		String dateString = day+"  "+monthName+"  "+year;
		
		date.setText(dateString);
	}
	
	
	//dialog with categoryList
	protected void showCategoriesList(){
		// Builds the category picker: inflates list_layout, hides its add and recursive buttons
		// and wraps it in an AlertDialog.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
		                               (ViewGroup) findViewById(R.id.list_layout));
		Button add = (Button)layout.findViewById(R.id.add);
		Button recursiveButton = (Button)layout.findViewById(R.id.recursive_icon);
		add.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		// The dialog is created before the listeners so that they can cancel or dismiss it.
		final Dialog dialog = builder.create();
		
		Button backDialogButton = (Button)layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)){
			backDialogButton.setBackgroundResource(R.drawable.back);
			backDialogButton.setVisibility(View.VISIBLE);
			backDialogButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}else{
			backDialogButton.setVisibility(View.GONE);
		}
		
		
		ListView listView = (ListView) layout.findViewById(R.id.list);
		
		String[] dataColumns = { Category.CATERGORY_NAME } ;
		
		String where = null;
		// Queries all categories each time the picker opens; the cursor is kept in a field so the
		// click listener can read it.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where,
				null, Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		
	  	SimpleCursorAdapter categoryAdapter = new SimpleCursorAdapterCategoryList(this,
    			R.layout.list_item, allCategoriesCursor, dataColumns, new int[] {android.R.id.text1, android.R.id.text2});

	  	listView.setAdapter(categoryAdapter);
	  	
	  	ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider)) ;
	  	listView.setDivider(list_divider);
	  	// 8 dp converted to pixels for this device's density.
	  	listView.setDividerHeight(Utils.getPixelsFromDips(8, context));
	  	
	  	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {			
				// A cursor adapter reports each row's _id column as its item id, so the list is
				// walked from the first row until that id matches. If none matches, the fields
				// stay unchanged but the dialog still closes.
				allCategoriesCursor.moveToFirst();
				for (int i=0;i<allCategoriesCursor.getCount();i++) {
					long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
					if (id==catId) {
						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = catId;
						break;
					}
					allCategoriesCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});
	  	
		TextView title =  (TextView)layout.findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.category);
		
		Button addNew = (Button)layout.findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_category);
		addNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the category editor on top of this screen while the picker dialog stays
				// open.
				Intent addCategoryIntent = new Intent(context, AddCategory.class);
				startActivity(addCategoryIntent);
				
			}
		});
	  	
	  	categoryAdapter.notifyDataSetChanged();
	  	
		
		dialog.show();
	}


	/**
	 * Validates the form and writes it. Returns false when the trimmed title is empty or the
	 * amount does not parse, and nothing is stored then. Otherwise it builds ContentValues and
	 * updates the loaded row when is_update is set, or else inserts a new one.
	 */
	private boolean saveTemplate(){
		boolean isSave = true;
		String title = eventTitle.getText().toString().trim();
		if (title.length() == 0){
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT).show();
			isSave = false;
		}else{
		
			// The no-argument DateSerializer supplies the value stored as CREATED_DATE.
			DateSerializer ds = new DateSerializer();
			
			ContentValues values = new ContentValues();
			
			values.put(Template.TITLE, title);
			//check amount if null the put 0
			String amountString = amount.getText().toString().trim();
			// An empty amount is saved as 0 rather than rejected.
			if (amountString.trim().equals("")){
				amountString = "0";
			}
			// With "," as separator, "12,50" becomes "12.50". The parse below only checks the
			// text, and the string itself is what gets stored.
			amountString = amountString.replace(decimalSeparator, ".");
			
			//check amount is a valid number
			try{
				Double.parseDouble(amountString);
				values.put(Event.AMOUNT, amountString);
			}catch(Exception e){
				// Returns right away, skipping the remaining fields and the write.
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
				
			
			// The template's date is stored at hour 0, minute 0 of the chosen day.
			DateSerializer eventDateSer = new DateSerializer(year, month, day, 0, 0);
			values.put(Template.EVENT_DATE, eventDateSer.getSerializedDate());
			
			values.put(Event.CATERGORY_ID, categoryId);
			
			// Maps the selected item back to a constant by comparing it with the same resource
			// strings used to fill the spinner; unmatched text falls back to unpaid.
			String statusState = status.getSelectedItem().toString();
			if (statusState.equals(resources.getString(R.string.status_unpaid))){
				values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
			}else if (statusState.equals(resources.getString(R.string.status_paid))){
				values.put(Event.STATUS, Utils.TASK_STATE_PAID);
			} else{
				values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
			}
			
			String typeState = type.getSelectedItem().toString();
			if (typeState.equals(resources.getString(R.string.payable))){
				values.put(Event.TYPE, Utils.TYPE_PAYABLE);
			}else if (typeState.equals(resources.getString(R.string.receivable))){
				values.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
			} else{
				values.put(Event.TYPE, Utils.TYPE_PAYABLE);
			}
			
			// Matched by text, like status and type; an unmatched item is saved as no reminder.
			String before = remindBefore.getSelectedItem().toString();
			if (before.equals(resources.getString(R.string.remind_before_no_reminder))){
				values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
			}else if (before.equals(resources.getString(R.string.remind_before_same_day))){
				values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
			}else if (before.equals(resources.getString(R.string.remind_before_one_day))){
				values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
			}else if (before.equals(resources.getString(R.string.remind_before_two_days))){
				values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
			}else if (before.equals(resources.getString(R.string.remind_before_three_days))){
				values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_THREE_DAYS);
			}else if (before.equals(resources.getString(R.string.remind_before_four_days))){
				values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FOUR_DAYS);
			}else if (before.equals(resources.getString(R.string.remind_before_five_days))){
				values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FIVE_DAYS);
			}else if (before.equals(resources.getString(R.string.remind_before_week))){
				values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
			}else{
				values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
			}
			
			values.put(Template.DESCRIPTION, description.getText().toString().trim());
			values.put(Template.CREATED_DATE, ds.getSerializedDate());
			
			
			if (autoPayCheckBox.isChecked()){
				values.put(Template.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
			}else{
				values.put(Template.IS_AUTO_PAY, Utils.AUTO_PAY_NO);
			}
				
			
			// The update targets the intent's data URI plus eventId, while an insert always goes
			// to Template.CONTENT_URI. The returned value depends only on validation.
			if (is_update){
				Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
				getContentResolver().update(uri, values, null, null);
			}else{
				getContentResolver().insert(Template.CONTENT_URI, values);
			}
		}
			
			
		return isSave;
	}
	
	private boolean updateTemplate(){
		// saveTemplate itself chooses between update and insert from is_update, so this only
		// delegates.
		return saveTemplate();
	}
	
	
	
	// Date picker dialog 
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked values (month zero-based, as DatePickerDialog reports it) and
		// refreshes the date field's text.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			updateDate();
		}
	};
	/**
	 * Builds the overflow popup: a ListView over popUpContents with this activity as its click
	 * listener. popUpContents must be filled before this runs, which is why onCreate calls it only
	 * after building the list.
	 */
	public PopupWindow popupWindowMenu() {

        //Popup
        PopupWindow popupWindow = new PopupWindow(this);

        ListView listViewMenu = new ListView(this);

        listViewMenu.setAdapter(menuAdapter(popUpContents));

        // set the item click listener
        listViewMenu.setScrollingCacheEnabled(false);

        listViewMenu.setOnItemClickListener(this);

        //some other visual settings for popup
        popupWindow.setFocusable(true);
        // Fixed width of 160 dp converted to pixels; the height fits the items.
        popupWindow.setWidth(Utils.getPixelsFromDips(160,getBaseContext()));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //set the listview as popup content
        popupWindow.setContentView(listViewMenu);

        return popupWindow;
    }


    /**
     * Array adapter for popup listview
     */
    private ArrayAdapter<String> menuAdapter(String menuArray[])
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		this, android.R.layout.simple_list_item_1, menuArray) {

            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent) {
                String[] itemArr =  getItem(position).split("::");

                //First part is text
                String text = itemArr[0];
                //Second part is id
                String id = itemArr[1];

                //setting text and id
                TextView listItem = new TextView(AddTemplate.this);
                listItem.setText(text);
                listItem.setTag(id);
                listItem.setTextSize(20f);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);

                return listItem;
            }

        };

        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View   view, int position, long id) {

        // The cast works because menuAdapter creates each item view with AddTemplate.this as its
        // context.
        AddTemplate mainActivity = (AddTemplate) view.getContext();

        //fade-in effect
        Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        // A 10 ms fade-in gives brief feedback on the tapped row before the popup closes.
        fadeInAnimation.setDuration(10);
        view.startAnimation(fadeInAnimation);

        //dismissing the popup
        mainActivity.popupWindowMenu.dismiss();

        // The tag holds the string resource id written by menuAdapter, which is compared with
        // R.string.menu_delete below.
        String selectedItemTag = ((TextView)view).getTag().toString();
        
        if (Integer.parseInt(selectedItemTag) == R.string.menu_delete){
        	
        	// Deletes the loaded row without confirmation and closes the screen.
        	Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
        	finish();
        }

    }

	

	
}
