/*
 * Shows a form for creating or editing a recurring bill and, on save, writes one recurring row
 * plus one bill row for each payment date up to the chosen end date. onCreate builds the form and
 * fills its spinners. When an "_id" extra matches a recurring row, it loads that row into the form
 * and switches to edit mode; "date" and category extras can then override the start date and
 * category. The date pickers, the category and template dialogs and the calculator all write into
 * shared fields (year, month, day, the end-date trio, categoryId) and into the widgets, and
 * saveEvent reads all of them back when Save is pressed. In edit mode an overflow popup also
 * offers delete and a view of the series' bills, and every write or delete ends by broadcasting a
 * widget refresh.
 */
package com.quavivia.android.bills.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.quavivia.android.bills.RecursiveList;
import com.quavivia.android.bills.SimpleCursorAdapterCategoryList;
import com.quavivia.android.bills.SimpleCursorAdapterEventList;
import com.quavivia.android.bills.Templates;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.ViewBills;
import com.quavivia.android.bills.WidgetProvider;
import com.quavivia.android.bills.calc.Calculator;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.RecursiveEvent;
import com.quavivia.android.bills.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity behind the recurring-bill form. It implements OnItemClickListener only for the overflow
 * popup list built in popupWindowMenu; the category and template dialogs use their own anonymous
 * listeners.
 */
public class AddRecursiveEvent extends Activity implements AdapterView.OnItemClickListener {

	Button cancel;
	ImageView categoryIcon,amountIcon;
	Button template;
	EditText eventTitle, date, endDate, categoryName, amount, description;
	Spinner status, type, repeat, remindBefore;
	CheckBox autoPayCheckBox;
	TableRow endDateRow,repeatRow, emittedRow, doneDateRow,dueRow;

	Context context;
	/**
	 * Stays 0 until a category is loaded or picked, and that value is saved as the bill's category
	 * id as it stands.
	 */
	long categoryId = 0;
	/**
	 * Id of the recursive row being edited, read from the loaded cursor. It is appended to the
	 * intent's data URI for delete and passed as RECURSIVE_ID to the bill list; in add mode it
	 * stays 0.
	 */
	long eventId;
	/**
	 * True only when the "_id" extra matched a row. It switches the Save label to update, enables
	 * the delete and bills menus, and makes saveEvent delete the old recursive row before
	 * inserting.
	 */
	boolean is_update;
	Button save;
	/**
	 * Start and end dates held as separate parts. Months use the zero-based Calendar / DatePicker
	 * convention because the defaults come from Calendar.MONTH and the pickers write their
	 * monthOfYear value back unchanged.
	 */
	int year, month, day, endYear, endMonth, endDay;
	/**
	 * The template and category cursors are kept in fields because their list click listeners scan
	 * them again to find the row that matches the clicked id.
	 */
	Cursor templateCursor;
	Cursor allCategoriesCursor;
	private Resources resources;
	/**
	 * Locale decimal separator as a one-character string. Amounts are shown with it and converted
	 * back to '.' before parsing and storing, so a comma locale shows "12,5" for a stored "12.5".
	 */
	String decimalSeparator="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);
		final Intent intent = getIntent();
		// Defaults the data URI to the recursive-event table, so the edit query, the delete URI
		// and the alternative menu intents all address recursive rows when the caller gave no URI.
		if (intent.getData() == null) {
			intent.setData(RecursiveEvent.CONTENT_URI);
		}
		context = this;
		resources = getResources();
		
		//get the decimal separator based on the locale
	    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
	    decimalSeparator = otherSymbols.getDecimalSeparator()+"";
	    
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);

		// The shared add_event layout also serves one-off bills, so the header's add and recursive
		// buttons are hidden here.
		title.setText(R.string.recursive_event);
		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		
		Button backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else
			backButton.setVisibility(View.GONE);

		// The status row is hidden because saveEvent always stores the unpaid state; the status
		// spinner is still filled so that templates can set it.
		TableRow statusRow = (TableRow) findViewById(R.id.status_row);
		statusRow.setVisibility(View.GONE);

		TextView startDateTextview = (TextView) findViewById(R.id.event_date_textview);
		startDateTextview.setText(R.string.bill_date);

		eventTitle = (EditText) findViewById(R.id.event_title);
		date = (EditText) findViewById(R.id.event_date);
		doneDateRow = (TableRow) findViewById(R.id.event_done_row);
		// A paid-on date has no meaning for a recurring series, so that row is hidden.
		doneDateRow.setVisibility(View.GONE);

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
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

		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		amountIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
		description = (EditText) findViewById(R.id.description);
		remindBefore = (Spinner) findViewById(R.id.remind);
		// Spinner positions 0 to 7 must stay in this order, because the edit and template loaders
		// select an entry by position. saveEvent maps back by label text instead.
		List<String> remindBeforeArray = new ArrayList<String>();
		remindBeforeArray.add(resources.getString(R.string.remind_before_no_reminder));
		remindBeforeArray.add(resources.getString(R.string.remind_before_same_day));
		remindBeforeArray.add(resources.getString(R.string.remind_before_one_day));
		remindBeforeArray.add(resources.getString(R.string.remind_before_two_days));
		remindBeforeArray.add(resources.getString(R.string.remind_before_three_days));
		remindBeforeArray.add(resources.getString(R.string.remind_before_four_days));
		remindBeforeArray.add(resources.getString(R.string.remind_before_five_days));
		remindBeforeArray.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> remindBeforeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, remindBeforeArray);
		remindBeforeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindBeforeAdapter);
		// A new bill defaults to the second entry, the same-day reminder.
		remindBefore.setSelection(1);
		
		endDate = (EditText) findViewById(R.id.end_date);
		endDateRow = (TableRow) findViewById(R.id.end_date_row);
		repeatRow = (TableRow) findViewById(R.id.repeat_row);
		endDateRow.setVisibility(View.VISIBLE);
		repeatRow.setVisibility(View.VISIBLE);
		
		dueRow = (TableRow) findViewById(R.id.due_row);
		dueRow.setVisibility(View.GONE);
		repeat = (Spinner) findViewById(R.id.repeat);
		// The order here fixes positions 0 to 15 that the edit loader uses to select a stored
		// repeat code; position 0 means no repeat.
		List<String> repeatArray = new ArrayList<String>();
		repeatArray.add("" + resources.getString(R.string.repeat_no));
		repeatArray.add("" + resources.getString(R.string.repeat_weekly));
		repeatArray.add("" + resources.getString(R.string.repeat_two_weeks));
		repeatArray.add("" + resources.getString(R.string.repeat_three_weeks));
		repeatArray.add("" + resources.getString(R.string.repeat_four_weeks));
		
		repeatArray.add("" + resources.getString(R.string.repeat_five_weeks));
		repeatArray.add("" + resources.getString(R.string.repeat_six_weeks));
		repeatArray.add("" + resources.getString(R.string.repeat_seven_weeks));
		repeatArray.add("" + resources.getString(R.string.repeat_eight_weeks));

		repeatArray.add("" + resources.getString(R.string.repeat_monthly));
		repeatArray.add("" + resources.getString(R.string.repeat_two_months));
		repeatArray.add("" + resources.getString(R.string.repeat_three_months));
		repeatArray.add("" + resources.getString(R.string.repeat_four_months));
		
		repeatArray.add("" + resources.getString(R.string.repeat_five_months));
		repeatArray.add("" + resources.getString(R.string.repeat_six_months));
		repeatArray.add("" + resources.getString(R.string.repeat_yearly));

		ArrayAdapter<String> repeatAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, repeatArray);
		repeatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeat.setAdapter(repeatAdapter);
		repeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// The end date only bounds a repeating series, so its row is hidden when "no
				// repeat" (position 0) is selected.
				if (position == 0)
					endDateRow.setVisibility(View.GONE);
				else
					endDateRow.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		// Monthly (position 9) is the default. The selection listener shows the end-date row again
		// once the spinner reports this choice.
		repeat.setSelection(9);
		save = (Button) findViewById(R.id.save);
		
		cancel = (Button)findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);

		// Start date defaults to today and the end date to the same day. With monthly repeat and
		// no change to the end date, saving therefore gives a single bill.
		Calendar dateAndTime = Calendar.getInstance();
		year = dateAndTime.get(Calendar.YEAR);
		month = dateAndTime.get(Calendar.MONTH);
		day = dateAndTime.get(Calendar.DAY_OF_MONTH);

		endYear = year;
		endMonth = month;
		endDay = day;

		status = (Spinner) findViewById(R.id.task_status);
		List<String> statusArray = new ArrayList<String>();
		statusArray.add("" + resources.getString(R.string.status_unpaid));

		statusArray.add("" + resources.getString(R.string.status_paid));

		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, statusArray);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(statusAdapter);
		status.setSelection(0);

		type = (Spinner) findViewById(R.id.type);
		List<String> typeArray = new ArrayList<String>();
		typeArray.add("" + resources.getString(R.string.payable));
		typeArray.add("" + resources.getString(R.string.receivable));

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, typeArray)
				{
				 // Tints the drop-down entries by position: 0 gets the payable colour and 1 the
				 // receivable colour. The cast works because the drop-down resource set below
				 // inflates a CheckedTextView.
				 @Override
			        public View getDropDownView(int position, View convertView,
			                ViewGroup parent) 
			        {
			                View view =  super.getDropDownView(position, convertView, parent);
			                CheckedTextView checkedView = (CheckedTextView) view;
			                if(checkedView !=null)
			                {
			                	if(position == 0){
			                		//color for payable
			                		checkedView.setTextColor( resources.getColor(R.color.payable));
			                	}else if(position == 1){
			                		//color for receivable
			                		checkedView.setTextColor( resources.getColor(R.color.receivable));
			                	}
			                }
			                return view;
			        }
				};
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(typeAdapter);
		type.setSelection(0);

		/**
		 * autopay
		 */
		autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);

		/**
		 * edit existing
		 */
		if (intent.hasExtra("_id")) {
			// The id arrives as a string extra and is bound as a selection argument. When no row
			// matches, the activity stays in add mode with the defaults above.
			String ID = getIntent().getStringExtra("_id");
			String where = "_id = ?";
			Cursor eventCursor = managedQuery(getIntent().getData(),RecursiveList.PROJECTION, where, new String[] { ID }, Event.DEFAULT_SORT_ORDER);
			if (eventCursor.getCount() > 0) {
				eventCursor.moveToFirst();

				is_update = true;
				eventId = eventCursor.getLong(eventCursor.getColumnIndex("_id"));

				String eventTitleText = eventCursor.getString(eventCursor.getColumnIndex(RecursiveEvent.TITLE));
				eventTitle.setText(eventTitleText);

				// The end date is read from the row. For a non-repeating row the end-date row is
				// hidden, but the value is still kept.
				DateSerializer recurEndDate = new DateSerializer(
						eventCursor.getLong(eventCursor
								.getColumnIndex(RecursiveEvent.RECURSIVE_END_DATE)));
				endYear = recurEndDate.getYear();
				endMonth = recurEndDate.getMonth();
				endDay = recurEndDate.getDay();

				int recurType = eventCursor.getInt(eventCursor
						.getColumnIndex(RecursiveEvent.RECURSIVE_TYPE));
				// Converts the stored repeat code to its spinner position. A code that matches
				// none of these leaves the monthly default selected.
				if (recurType == Utils.REPEAT_NO)
					repeat.setSelection(0);
				else if (recurType == Utils.REPEAT_WEEKLY)
					repeat.setSelection(1);
				else if (recurType == Utils.REPEAT_TWO_WEEKS)
					repeat.setSelection(2);
				else if (recurType == Utils.REPEAT_THREE_WEEKS)
					repeat.setSelection(3);
				else if (recurType == Utils.REPEAT_FOUR_WEEKS)
					repeat.setSelection(4);
				else if (recurType == Utils.REPEAT_FIVE_WEEKS)
					repeat.setSelection(5);
				else if (recurType == Utils.REPEAT_SIX_WEEKS)
					repeat.setSelection(6);
				else if (recurType == Utils.REPEAT_SEVEN_WEEKS)
					repeat.setSelection(7);
				else if (recurType == Utils.REPEAT_EIGHT_WEEKS)
					repeat.setSelection(8);
				else if (recurType == Utils.REPEAT_MONTHLY)
					repeat.setSelection(9);
				else if (recurType == Utils.REPEAT_TWO_MONTHS)
					repeat.setSelection(10);
				else if (recurType == Utils.REPEAT_THREE_MONTHS)
					repeat.setSelection(11);
				else if (recurType == Utils.REPEAT_FOUR_MONTHS)
					repeat.setSelection(12);
				else if (recurType == Utils.REPEAT_FIVE_MONTHS)
					repeat.setSelection(13);
				else if (recurType == Utils.REPEAT_SIX_MONTHS)
					repeat.setSelection(14);
				else if (recurType == Utils.REPEAT_YEARLY)
					repeat.setSelection(15);

				DateSerializer eventDate = new DateSerializer(
						eventCursor.getLong(eventCursor
								.getColumnIndex(RecursiveEvent.EVENT_DATE)));
				year = eventDate.getYear();
				month = eventDate.getMonth();
				day = eventDate.getDay();

				int typeState = eventCursor.getInt(eventCursor
						.getColumnIndex(RecursiveEvent.TYPE));
				// Any type value other than the two known codes is shown as payable.
				if (typeState == Utils.TYPE_PAYABLE) {
					type.setSelection(0);
				} else if (typeState == Utils.TYPE_RECEIVABLE) {
					type.setSelection(1);
				} else {
					type.setSelection(0);
				}
				categoryId = eventCursor.getLong(eventCursor.getColumnIndex(RecursiveEvent.CATERGORY_ID));

				// Looks up the category name by id. When no category row matches, for example for
				// id 0, the field keeps the "no category" text while categoryId keeps the stored
				// value.
				String categoryWhere = "_id=" + categoryId;
				Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION, categoryWhere, null,
						Category.DEFAULT_SORT_ORDER);
				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					categoryName.setText(categoryCursor.getString(categoryCursor
							.getColumnIndex(Category.CATERGORY_NAME)));
				}

				double amountValue = eventCursor.getDouble(eventCursor
						.getColumnIndex(RecursiveEvent.AMOUNT));
				// The "###.###" pattern drops trailing zeros and keeps at most three fraction
				// digits: 12.50 becomes "12.5", 40.0 becomes "40" and 1.23456 becomes "1.235". The
				// result is then shown with the locale separator.
				DecimalFormat df = new DecimalFormat("###.###");
				String bill_amount = (df.format(amountValue) + "");
				
				bill_amount=bill_amount.replace(".", decimalSeparator);
				
				amount.setText(bill_amount);
			
				description
						.setText(eventCursor.getString(eventCursor
								.getColumnIndex(RecursiveEvent.DESCRIPTION)));

				int remindBeforeValue = eventCursor.getInt(eventCursor
						.getColumnIndex(RecursiveEvent.REMIND_BEFORE));

				// Stored reminder code to spinner position. An unknown code keeps the same-day
				// default selected.
				if (remindBeforeValue == Utils.REMINDER_BEFORE_NO_REMINDER)
					remindBefore.setSelection(0);
				else if (remindBeforeValue == Utils.REMINDER_BEFORE_SAME_DAY)
					remindBefore.setSelection(1);
				else if (remindBeforeValue == Utils.REMINDER_BEFORE_ONE_DAY)
					remindBefore.setSelection(2);
				else if (remindBeforeValue == Utils.REMINDER_BEFORE_TWO_DAYS)
					remindBefore.setSelection(3);
				else if (remindBeforeValue == Utils.REMINDER_BEFORE_THREE_DAYS)
					remindBefore.setSelection(4);
				else if (remindBeforeValue == Utils.REMINDER_BEFORE_FOUR_DAYS)
					remindBefore.setSelection(5);
				else if (remindBeforeValue == Utils.REMINDER_BEFORE_FIVE_DAYS)
					remindBefore.setSelection(6);
				else if (remindBeforeValue == Utils.REMINDER_BEFORE_WEEK)
					remindBefore.setSelection(7);

				int isAutoPay = eventCursor.getInt(eventCursor
						.getColumnIndex(RecursiveEvent.IS_AUTO_PAY));

				// The box starts unchecked, so only the yes code needs handling here.
				if (isAutoPay == Utils.AUTO_PAY_YES)
					autoPayCheckBox.setChecked(true);

				save.setText(resources.getString(R.string.update));

			}
		}

		// Read after the edit block, so a "date" extra (milliseconds as a string) overrides the
		// start date even of a loaded row; Long.parseLong throws if the string is not numeric.
		if (intent.hasExtra("date")) {
			long dateInMilliSec = Long.parseLong(getIntent().getStringExtra("date"));
			DateSerializer calendarDate = new DateSerializer(dateInMilliSec);
			year = calendarDate.getYear();
			month = calendarDate.getMonth();
			day = calendarDate.getDay();
		}

		// Also runs after the edit block, so a category extra replaces both the shown name and
		// categoryId. Nothing changes when that id matches no category.
		if (intent.hasExtra(RecursiveEvent.CATERGORY_ID)) {
			String ID = getIntent().getStringExtra(RecursiveEvent.CATERGORY_ID);
			String where = "_id=?";
			Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, where, new String[] { ID },
					Category.DEFAULT_SORT_ORDER);
			if (categoryCursor.getCount() > 0) {
				categoryCursor.moveToFirst();
				categoryName.setText(categoryCursor.getString(categoryCursor
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = categoryCursor.getLong(categoryCursor
						.getColumnIndex("_id"));
			}
		}

		// The picker opens at the current start fields, and dateSetListener writes the choice
		// back.
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog df = new DatePickerDialog(context,
						dateSetListener, year, month, day);
				df.setTitle(R.string.event_date);
				df.show();
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog df = new DatePickerDialog(context,
						endDateSetListener, endYear, endMonth, endDay);
				df.setTitle(R.string.end_date);
				df.show();
			}
		});

		// Add and update both end in saveEvent. The activity closes only on success, so a
		// validation failure leaves the form open with its toast.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_update) {
					if (updateEvent())
						finish();
				} else {
					if (saveEvent())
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
		
		template.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTemplatesList();
			}
		});

		// Dates are drawn only once, here, after the edit row and the extras have all had a chance
		// to set the fields.
		updateDate();
		updateEndDate();
	
		// The overflow menu exists only in edit mode. Each entry is "label::resource id", which
		// menuAdapter splits for display and onItemClick parses back to an int.
		if (is_update) {
			List<String> menuList = new ArrayList<String>();
			menuList.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);

			menuList.add(getString(R.string.menu_bills) + "::"
					+ R.string.menu_bills);
			
			
			// popUpContents must be filled before popupWindowMenu() runs, because that method
			// builds its adapter from this array.
			popUpContents = new String[menuList.size()];
			menuList.toArray(popUpContents);
			// PopUpMenu
			popupWindowMenu = popupWindowMenu();
			TextView more = (TextView) findViewById(R.id.add);
			more.setBackgroundResource(R.drawable.ic_action_overflow);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}
	}
	
	
	/**
	 * Opens the calculator with the current amount in '.' form. The result comes back through
	 * onActivityResult under request code CALC_REQUEST.
	 */
	private void showCalculator() {
		Intent calcIntent = new Intent(this.context, Calculator.class);
		// Flags the request as coming from a payment form. An empty amount sends no AMOUNT extra,
		// so the calculator starts without a value.
		calcIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if (amount.getText().toString().length() > 0){
			String billAmount = amount.getText().toString().replace(decimalSeparator, ".");
			
			calcIntent.putExtra(Event.AMOUNT,billAmount );
		}
		startActivityForResult(calcIntent, Utils.CALC_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only result code CALC_RESPONSE carries a value. Its "value" extra is in '.' form and gets the
	    // locale separator for display. Any other result leaves the amount as it was.
	    if (requestCode == Utils.CALC_REQUEST && resultCode==Utils.CALC_RESPONSE){
	        Bundle extras = data.getExtras(); 
	        String billAmount=(String)extras.get(Utils.CALC_VALUE);
	        amount.setText(billAmount.replace(".", decimalSeparator));
	    }
	}

	/**
	 * Shows the start date as day, short month name and year, separated by two spaces. The
	 * zero-based month field is passed to Utils.getMonthShortName unchanged.
	 */
	private void updateDate() {
		String monthName = Utils.getMonthShortName(month, context);
		date.setText(day + "  " + monthName + "  " + year);
	}

	/**
	 * Same format as updateDate, but for the end-date fields.
	 */
	private void updateEndDate() {
		String monthName = Utils.getMonthShortName(endMonth, context);
		endDate.setText(endDay + "  " + monthName + "  " + endYear);
	}

	/**
	 * Stores the picked start date and redraws it. The end date is left alone, so a start after
	 * the end is only caught by saveEvent.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
			year = yr;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};

	/**
	 * Stores the picked end date and redraws the end-date field.
	 */
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
			endYear = yr;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			updateEndDate();
		}
	};

	/**
	 * Shows every category in a dialog that reuses the list layout. Picking one writes its name
	 * into the form and its id into categoryId, which saveEvent later stores with the bill.
	 */
	protected void showCategoriesList() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		Button addBtn = (Button) layout.findViewById(R.id.add);
		Button recurBtn = (Button) layout.findViewById(R.id.recursive_icon);
		addBtn.setVisibility(View.GONE);
		recurBtn.setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);

		final Dialog dialog = builder.create();
		
		Button backDialogButton = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backDialogButton.setBackgroundResource(R.drawable.back);
			backDialogButton.setVisibility(View.VISIBLE);
			backDialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else
			backDialogButton.setVisibility(View.GONE);

		
		ListView lv = (ListView) layout.findViewById(R.id.list);
		String[] dataColumns = { Category.CATERGORY_NAME };
		// connect data with ID
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
		String where = null;
		// Queries all categories with no filter. The cursor stays in a field so the click listener
		// below can walk it.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, where, null,
				Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();

		SimpleCursorAdapter mAdapter = new SimpleCursorAdapterCategoryList(
				this, R.layout.list_item, allCategoriesCursor, dataColumns,
				viewIDs);
		lv.setAdapter(mAdapter);
		/**
		 * custom color for list divider
		 * */
		ColorDrawable list_divider = new ColorDrawable(
				getResources().getColor(R.color.list_divider));
		lv.setDivider(list_divider);
		// Dividers are 8 dp converted to pixels for this screen.
		lv.setDividerHeight(Utils.getPixelsFromDips(8, context));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				// Finds the clicked row by a linear scan that compares the adapter id with each
				// _id. The dialog closes even when no row matches, and in that case the category
				// is left unchanged.
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long catId = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex("_id"));
					if (id == catId) {

						categoryName.setText(allCategoriesCursor
								.getString(allCategoriesCursor
										.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = catId;
						break;
					}
					allCategoriesCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});

		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.category);

		Button addToList = (Button) layout.findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_category);

		// Opens the add-category screen from inside the dialog; the dialog itself stays open
		// behind it.
		addToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AddRecursiveEvent.this.context,
						AddCategory.class);
				startActivity(in);
			}
		});
		mAdapter.notifyDataSetChanged();
		dialog.show();

	}

	/**
	 * Lists the templates in a dialog. Picking one copies its title, date, status, type, category,
	 * description, amount and reminder into the form; the repeat choice and the auto-pay box are
	 * left as they are.
	 */
	private void showTemplatesList() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);

		final Dialog dialog = builder.create();
		
		Button addBtn = (Button) layout.findViewById(R.id.add);
		Button recurBtn = (Button) layout.findViewById(R.id.recursive_icon);
		addBtn.setVisibility(View.GONE);
		recurBtn.setVisibility(View.GONE);
		Button backDialogButton = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backDialogButton.setBackgroundResource(R.drawable.back);
			backDialogButton.setVisibility(View.VISIBLE);
			backDialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else
			backDialogButton.setVisibility(View.GONE);

		ListView lv = (ListView) layout.findViewById(R.id.list);
		String[] dataColumns = { Template.TITLE };
		// connect data with ID
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
		// All templates are loaded with no filter. The field keeps the cursor so the click
		// listener can scan it for the clicked id.
		templateCursor = managedQuery(Template.CONTENT_URI, Templates.PROJECTION, null, null,  Template.DEFAULT_SORT_ORDER);
		templateCursor.moveToFirst();

		SimpleCursorAdapter mAdapter = new SimpleCursorAdapterEventList(this,
				R.layout.list_item, templateCursor, true, false, dataColumns,
				viewIDs);
		lv.setAdapter(mAdapter);
		/**
		 * custom color for list divider
		 * */
		ColorDrawable list_divider = new ColorDrawable(
				getResources().getColor(R.color.list_divider));
		lv.setDivider(list_divider);
		lv.setDividerHeight(Utils.getPixelsFromDips(8, context));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				templateCursor.moveToFirst();
				for (int i = 0; i < templateCursor.getCount(); i++) {
					long templateId = templateCursor.getLong(templateCursor
							.getColumnIndex("_id"));
					if (id == templateId) {

						eventTitle.setText(templateCursor
								.getString(templateCursor
										.getColumnIndex(Event.TITLE)));

						DateSerializer calendarDate = new DateSerializer(
								templateCursor.getLong(templateCursor
										.getColumnIndex(Event.EVENT_DATE)));
						year = calendarDate.getYear();
						month = calendarDate.getMonth();
						day = calendarDate.getDay();

						// The end date is reset to the template's date. A repeating save without a
						// new end date then has start equal to end, which passes validation and
						// yields exactly one bill.
						endYear = year;
						endMonth = month;
						endDay = day;

						int statusState = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.STATUS));

						int typeState = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.TYPE));

						// Unknown status or type codes fall back to unpaid and payable.
						if (statusState == Utils.TASK_STATE_UNPAID)
							status.setSelection(0);
						else if (statusState == Utils.TASK_STATE_PAID)
							status.setSelection(1);
						else
							status.setSelection(0);

						if (typeState == Utils.TYPE_PAYABLE)
							type.setSelection(0);
						else if (typeState == Utils.TYPE_RECEIVABLE)
							type.setSelection(1);
						else
							type.setSelection(0);

						/**
						 * category
						 */
						categoryId = templateCursor
								.getLong(templateCursor
										.getColumnIndex(Template.CATERGORY_ID));

						// If the template's category exists, categoryId is read back from the
						// category row; otherwise the template's id is kept as it is.
						String where = "_id=" + categoryId;
						Cursor categoryCursor = managedQuery(
								Category.CONTENT_URI, CategoryList.PROJECTION,
								where, null, Category.DEFAULT_SORT_ORDER);
						if (categoryCursor.getCount() > 0) {
							categoryCursor.moveToFirst();
							categoryName.setText(categoryCursor
									.getString(categoryCursor
											.getColumnIndex(Category.CATERGORY_NAME)));
							categoryId = categoryCursor
									.getLong(categoryCursor
											.getColumnIndex("_id"));
						}

						description
								.setText(templateCursor.getString(templateCursor
										.getColumnIndex(Event.DESCRIPTION)));

						double amountValue = templateCursor.getDouble(templateCursor
								.getColumnIndex(Template.AMOUNT));
						// Same formatting as the edit loader: at most three fraction digits, no
						// trailing zeros, then the locale separator.
						DecimalFormat df = new DecimalFormat("###.###");
						String billAmount = (df.format(amountValue) + "");
						
						billAmount=billAmount.replace(".", decimalSeparator);
						
						amount.setText(billAmount);

						int remindBeforeValue = templateCursor
								.getInt(templateCursor
										.getColumnIndex(Event.REMIND_BEFORE));

						if (remindBeforeValue == Utils.REMINDER_BEFORE_NO_REMINDER)
							remindBefore.setSelection(0);
						else if (remindBeforeValue == Utils.REMINDER_BEFORE_SAME_DAY)
							remindBefore.setSelection(1);
						else if (remindBeforeValue == Utils.REMINDER_BEFORE_ONE_DAY)
							remindBefore.setSelection(2);
						else if (remindBeforeValue == Utils.REMINDER_BEFORE_TWO_DAYS)
							remindBefore.setSelection(3);
						else if (remindBeforeValue == Utils.REMINDER_BEFORE_THREE_DAYS)
							remindBefore.setSelection(4);
						else if (remindBeforeValue == Utils.REMINDER_BEFORE_FOUR_DAYS)
							remindBefore.setSelection(5);
						else if (remindBeforeValue == Utils.REMINDER_BEFORE_FIVE_DAYS)
							remindBefore.setSelection(6);
						else if (remindBeforeValue == Utils.REMINDER_BEFORE_WEEK)
							remindBefore.setSelection(7);

						// Both dates changed above, so both fields are redrawn before the dialog
						// closes.
						updateDate();
						updateEndDate();

						break;
					}

					templateCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});

		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.templates);

		Button addToList = (Button) layout.findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_template);

		addToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AddRecursiveEvent.this.context,
						AddTemplate.class);
				startActivity(in);
			}
		});
		mAdapter.notifyDataSetChanged();

		dialog.show();

	}

	/**
	 * Validates the form, turns spinner labels into stored codes, computes the payment dates and
	 * inserts the rows, returning false without writing anything when the title, amount or end
	 * date is rejected. In edit mode the old recursive row is deleted first and a new one is
	 * inserted, so an edited series gets a new id.
	 */
	private boolean saveEvent() {

		String title = eventTitle.getText().toString().trim();
		// A title that is empty after trimming is rejected before any value is built.
		if (title.length() == 0) {
			Toast.makeText(this.context, R.string.no_event_title,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		DateSerializer today = new DateSerializer();

		ContentValues values = new ContentValues();

		values.put(Event.TITLE, title);
		
		String billAmount = amount.getText().toString().trim();
			
		// An empty amount is stored as "0" rather than being rejected.
		if(billAmount.trim().equals("")) billAmount="0";
		
		// Converts the locale separator back to '.', so "12,5" in a comma locale becomes "12.5".
		// The parse below only validates; the string itself is what gets stored.
		billAmount=billAmount.replace(decimalSeparator, ".");

		try{
			Double.parseDouble(billAmount);
			values.put(Event.AMOUNT, billAmount);
		}catch(Exception e){
			Toast.makeText(this.context, R.string.invalid_amount,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// The start date is serialized at hour 0, minute 0. The same value seeds the payment-date
		// list below.
		DateSerializer eventDate = new DateSerializer(year, month, day, 0, 0);

		values.put(Event.EVENT_DATE, eventDate.getSerializedDate());
		values.put(Event.CATERGORY_ID, categoryId);

		// Every generated bill starts unpaid, whatever the hidden status spinner shows.
		values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);

		// type is taken from the spinner
		String selectedType = type.getSelectedItem().toString();
		// The type is matched by label text against the same resource strings used to fill the
		// spinner; an unmatched label saves as payable.
		if (selectedType.equals(resources.getString(R.string.payable))) {
			values.put(Event.TYPE, Utils.TYPE_PAYABLE);
		} else if (selectedType.equals(resources.getString(R.string.receivable))) {
			values.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
		} else {
			values.put(Event.TYPE, Utils.TYPE_PAYABLE);
		}

		values
				.put(Event.DESCRIPTION, description.getText().toString().trim());

		values.put(Event.CREATED_DATE, today.getSerializedDate());

		/**
		 * for RecursiveEvent
		 */
		DateSerializer recurEndDate = new DateSerializer(endYear, endMonth,
				endDay, 0, 0);

		// recursive type is taken from the spinner
		int repeatCode = 0;
		// The repeat code comes from the selected label, not the position. An unmatched label
		// falls back to no repeat, which yields a single bill.
		String recursiveType = repeat.getSelectedItem().toString();
		Log.i("TT", "recur type " + recursiveType);
		if (recursiveType.equals(resources.getString(R.string.repeat_no)))
			repeatCode = Utils.REPEAT_NO;
		else if (recursiveType.equals(resources.getString(R.string.repeat_weekly)))
			repeatCode = Utils.REPEAT_WEEKLY;
		else if (recursiveType.equals(resources
				.getString(R.string.repeat_two_weeks)))
			repeatCode = Utils.REPEAT_TWO_WEEKS;
		else if (recursiveType.equals(resources
				.getString(R.string.repeat_three_weeks)))
			repeatCode = Utils.REPEAT_THREE_WEEKS;
		else if (recursiveType.equals(resources
				.getString(R.string.repeat_four_weeks)))
			repeatCode = Utils.REPEAT_FOUR_WEEKS;
		else if (recursiveType.equals(resources
				.getString(R.string.repeat_five_weeks)))
			repeatCode = Utils.REPEAT_FIVE_WEEKS;
		else if (recursiveType.equals(resources
				.getString(R.string.repeat_six_weeks)))
			repeatCode = Utils.REPEAT_SIX_WEEKS;
		else if (recursiveType.equals(resources
				.getString(R.string.repeat_seven_weeks)))
			repeatCode = Utils.REPEAT_SEVEN_WEEKS;
		else if (recursiveType.equals(resources
				.getString(R.string.repeat_eight_weeks)))
			repeatCode = Utils.REPEAT_EIGHT_WEEKS;
		else if (recursiveType.equals(resources.getString(R.string.repeat_monthly)))
			repeatCode = Utils.REPEAT_MONTHLY;
		else if (recursiveType
				.equals(resources.getString(R.string.repeat_two_months)))
			repeatCode = Utils.REPEAT_TWO_MONTHS;
		else if (recursiveType.equals(resources.getString(R.string.repeat_three_months)))
			repeatCode = Utils.REPEAT_THREE_MONTHS;
		else if (recursiveType.equals(resources.getString(R.string.repeat_four_months)))
			repeatCode = Utils.REPEAT_FOUR_MONTHS;
		else if (recursiveType.equals(resources.getString(R.string.repeat_five_months)))
			repeatCode = Utils.REPEAT_FIVE_MONTHS;
		else if (recursiveType.equals(resources.getString(R.string.repeat_six_months)))
			repeatCode = Utils.REPEAT_SIX_MONTHS;
		else if (recursiveType.equals(resources.getString(R.string.repeat_yearly)))
			repeatCode = Utils.REPEAT_YEARLY;
		else
			repeatCode = Utils.REPEAT_NO;

		// Only repeating series check the end date. Start after end is rejected, while start equal
		// to end is allowed and gives one date.
		if (repeatCode != Utils.REPEAT_NO)
			if (eventDate.getSerializedDate() > recurEndDate
					.getSerializedDate()) {
				Toast.makeText(this.context, R.string.invalid_end_date,
						Toast.LENGTH_SHORT).show();
				return false;
			}

		// The reminder code is kept in a local as well as in values, because the recursive row and
		// each generated bill read it from this local.
		int recursiveRemindBefore = Utils.REMINDER_BEFORE_NO_REMINDER;
		// check recursive remind before
        String remindBeforeValue = remindBefore.getSelectedItem().toString();
		
		
		if (remindBeforeValue.equals(resources.getString(R.string.remind_before_no_reminder))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_NO_REMINDER;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		} else if (remindBeforeValue.equals(resources
				.getString(R.string.remind_before_same_day))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_SAME_DAY;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
		} else if (remindBeforeValue.equals(resources
				.getString(R.string.remind_before_one_day))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_ONE_DAY;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);

		} else if (remindBeforeValue.equals(resources
				.getString(R.string.remind_before_two_days))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_TWO_DAYS;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
		} else if (remindBeforeValue.equals(resources
				.getString(R.string.remind_before_three_days))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_THREE_DAYS;
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_THREE_DAYS);
		} else if (remindBeforeValue.equals(resources
				.getString(R.string.remind_before_four_days))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_FOUR_DAYS;
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FOUR_DAYS);
		} else if (remindBeforeValue.equals(resources
				.getString(R.string.remind_before_five_days))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_FIVE_DAYS;
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FIVE_DAYS);
		} else if (remindBeforeValue.equals(resources
				.getString(R.string.remind_before_week))) {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_WEEK;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
		} else {
			recursiveRemindBefore = Utils.REMINDER_BEFORE_NO_REMINDER;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}

		// auto pay flag from the check box
		if (autoPayCheckBox.isChecked())
			values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
		else
			values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_NO);

		/**
		 * when editing, delete the existing recursive event first
		 */
		if (is_update) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), 	eventId);
			getContentResolver().delete(uri, null, null);
		}

		/**
		 * add events
		 */

	
		String recursiveId = "0";
		// The list always starts with the start date. For a repeating series, each step asks
		// Utils.calculateNextPaymentDate for the next date from the previous one, the repeat code
		// and the original day of month, and a date is added while it is positive and not past the
		// end. If each step lands one period later and the end is two periods after the start, the
		// list holds three dates.
		ArrayList<Long> paymentdates = new ArrayList<Long>();
		paymentdates.clear();
		long payDate = eventDate.getSerializedDate();
		paymentdates.add(payDate);
		while (payDate <= recurEndDate.getSerializedDate()
				&& repeatCode != Utils.REPEAT_NO) {
			payDate = Utils.calculateNextPaymentDate(repeatCode, payDate, day);
			if (payDate <= recurEndDate.getSerializedDate() && payDate > 0) {
				paymentdates.add(payDate);
			} else
				break;
		}
		Log.i("DD", paymentdates.size() + " Size");

		// The recursive row is written only for a repeating series. It copies the shared fields as
		// strings and adds the repeat code, end date, reminder and auto-pay flag.
		if (repeatCode != Utils.REPEAT_NO) {
			ContentValues recursiveValues = new ContentValues();

			recursiveValues.put(RecursiveEvent.TITLE, values.get(Event.TITLE).toString());
			recursiveValues.put(RecursiveEvent.AMOUNT, values.get(Event.AMOUNT).toString());

			recursiveValues.put(RecursiveEvent.EVENT_DATE,values.get(Event.EVENT_DATE).toString());
			recursiveValues.put(RecursiveEvent.CATERGORY_ID, values.get(Event.CATERGORY_ID).toString());

			recursiveValues.put(RecursiveEvent.TYPE, values.get(Event.TYPE).toString());

			recursiveValues.put(RecursiveEvent.DESCRIPTION, values.get(Event.DESCRIPTION).toString());

			recursiveValues.put(RecursiveEvent.RECURSIVE_TYPE, repeatCode);

			recursiveValues.put(RecursiveEvent.RECURSIVE_END_DATE,	recurEndDate.getSerializedDate());

			recursiveValues.put(RecursiveEvent.REMIND_BEFORE,recursiveRemindBefore);

			// auto pay flag from the check box
			if (autoPayCheckBox.isChecked())
				recursiveValues.put(RecursiveEvent.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
			else
				recursiveValues.put(RecursiveEvent.IS_AUTO_PAY, Utils.AUTO_PAY_NO);

			Uri recursiveUri = getContentResolver().insert(RecursiveEvent.CONTENT_URI, recursiveValues);
			// The new row id is path segment 1 of the returned URI; for a URI with path
			// "recursive/42" that is "42".
			recursiveId = recursiveUri.getPathSegments().get(1);
		}

		// For a non-repeating save, recursiveId is still "0", and that is what the single bill
		// stores as its recursive id.
		if (recursiveId != "")
			values.put(Event.RECURSIVE_ID, recursiveId);

		// One values object is reused for every insert. Each pass replaces only the event date and
		// the reminder fields; the reminder date comes from Utils.calculateReminderDate for that
		// payment date.
		for (Long paydate : paymentdates) {
			values.remove(Event.EVENT_DATE);
			values.remove(Event.REMINDER_DATE);
			values.remove(Event.REMIND_BEFORE);
			values.put(Event.REMIND_BEFORE, recursiveRemindBefore + "");
			values.put(Event.REMINDER_DATE, Utils.calculateReminderDate(
					recursiveRemindBefore, paydate));
			values.put(Event.EVENT_DATE, paydate + "");

			getContentResolver().insert(Event.CONTENT_URI, values);
		}

		// Widgets are refreshed once, after all rows are written.
		updateWidget();

		return true;
	}

	/**
	 * Delegates to saveEvent, which checks is_update itself to delete the old row.
	 */
	private boolean updateEvent() {
		return saveEvent();
	}

	/**
	 * Inflates the option menu and adds alternative actions for the intent's data URI. Delete is
	 * hidden in add mode, bills is shown in edit mode, and share is always hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.event_option_menu, menu);

		final Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, AddRecursiveEvent.class), null, intent, 0, null);

		if (!is_update) {
			MenuItem menuDelete = menu.findItem(R.id.menu_delete);
			menuDelete.setEnabled(false);
			menuDelete.setVisible(false);
		} else {
			MenuItem menuBills = menu.findItem(R.id.menu_bills);
			menuBills.setVisible(true);
		}

		MenuItem menuShare = menu.findItem(R.id.menu_share);
		menuShare.setEnabled(false);
		menuShare.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The URI is built on every call but is used only by delete. In add mode it would point at id
	 * 0, but the delete item is hidden there.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);

		switch (item.getItemId()) {
		case R.id.menu_save:
			// Goes through the Save button so its listener's add/update choice and
			// finish-on-success logic are reused.
			save.performClick();
			break;
		case R.id.menu_cancel:
			finish();
			break;
		case R.id.menu_delete:
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
			break;
		case R.id.menu_bills:
			Intent billIntent = new Intent(getBaseContext(), ViewBills.class);
			billIntent.putExtra(Event.RECURSIVE_ID, eventId + "");
			startActivity(billIntent);
			break;
		case R.id.menu_share:
			// The share text writes the date as day-month-year using the raw zero-based month
			// field.
			String shareText = "Name : " + eventTitle.getText().toString() + "\n"
					+ "Date : " + day + "-" + month + "-" + year + "\n"
					+ "Amount : " + amount.getText().toString()	+ "\n"
					+ "Category : " + categoryName.getText().toString()	+ "\n"
					+ "Status : " + status.getSelectedItem().toString() + "\n"
					+ "Type : " + type.getSelectedItem().toString() + "\n\n"
					+ description.getText().toString();
			String subject = eventTitle.getText().toString();

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareText);
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
			startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.share_via)));

			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to WidgetProvider together with all of its current widget ids,
	 * so each placed widget redraws from the updated data.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(),WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	/**
	 * Built in onCreate only in edit mode, so it is null in add mode. popUpContents holds its
	 * "label::resource id" entries.
	 */
	PopupWindow popupWindowMenu;
	String[] popUpContents;

	/**
	 * Builds the overflow popup. It is made focusable so its list takes input, and its width is
	 * 160 converted through Utils.getPixelsFromDips.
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
		// Clicks go to this activity's onItemClick, which reads the resource id from each row's
		// tag.
		listViewMenu.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getPixelsFromDips(160, getBaseContext()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/**
	 * Builds the popup adapter. Each call to getView makes a new white, 20-size TextView that
	 * shows the part before "::" and keeps the part after it as the tag; every entry must contain
	 * "::", or itemArr[1] throws.
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// setting the ID and text for every items in the list
				String item = getItem(position);
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddRecursiveEvent.this);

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

	/**
	 * Parses the tapped row's tag back to a string resource id and runs the matching action. The
	 * popup is dismissed first, so it is already gone when delete finishes the activity or the
	 * bill list opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		String selectedItemTag = ((TextView) v).getTag().toString();

		// The row view was created with this activity as its context, so the cast leads back to
		// this same activity and its popup field.
		AddRecursiveEvent mainActivity = (AddRecursiveEvent) v.getContext();

		Animation fadeInAnimation = AnimationUtils.loadAnimation(
				v.getContext(), android.R.anim.fade_in);
		// A 10 ms fade-in gives the tapped row brief feedback before the popup closes.
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);
		mainActivity.popupWindowMenu.dismiss();

		int selectedItem = Integer.parseInt(selectedItemTag);
		switch (selectedItem) {
		// Same as the option-menu delete: removes the recursive row by eventId, refreshes the
		// widgets and closes the form.
		case R.string.menu_delete:
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
			break;
		case R.string.menu_bills:
			// Opens the bill list with the series id as a string extra under RECURSIVE_ID.
			Intent billIntent = new Intent(getBaseContext(), ViewBills.class);
			billIntent.putExtra(Event.RECURSIVE_ID, eventId + "");
			startActivity(billIntent);

			break;
		}
	}
}
