/*
 * Lets the user create or edit one bill event and saves it through the app's content provider.
 * onCreate builds the form and sets up its pickers, dialogs and buttons. If the "_id" extra
 * matches a stored row, onCreate loads that row and sets is_update. The "date", amount and
 * category extras are applied after that load. Each date is kept as a year/month/day triple of
 * fields that the picker listeners change and that saveEvent serializes into ContentValues.
 * saveEvent inserts or updates the row and then broadcasts a widget refresh. onResume recomputes
 * partial payment totals, and onPause can mark a stored event as paid when those payments cover
 * its amount.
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

import com.quavivia.android.bills.CalendarStyle;
import com.quavivia.android.bills.CategoryList;
import com.quavivia.android.bills.PartialPaymentList;
import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.SimpleCursorAdapterCategoryList;
import com.quavivia.android.bills.SimpleCursorAdapterEventList;
import com.quavivia.android.bills.Templates;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.WidgetProvider;
import com.quavivia.android.bills.calc.Calculator;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.PartialPayment;
import com.quavivia.android.bills.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also acts as the click listener for the overflow popup list built in popupWindowMenu, so popup
 * item clicks arrive in onItemClick.
 */
public class AddEvent extends Activity implements AdapterView.OnItemClickListener {
	
	EditText eventTitle;
	EditText date;
	EditText dueDate;
	EditText phNumber;
	/**
	 * Event date parts. The month is zero-based, as DatePickerDialog and Calendar use it, which is
	 * why shareBill adds 1 when printing it.
	 */
	int year;
	int month;
	int day;
	/**
	 * Due date parts. dueYear equal to 0 means no due date: the field shows blank, the picker
	 * opens on the event date, and INVOICE_DUE is saved as 0.
	 */
	int dueYear;
	int dueMonth;
	int dueDay;	
	Context context;
	Button save;
	Button cancel;
	Button template;
	Spinner status;
	Spinner type;
	EditText description;
	EditText doneDate;
	TableRow doneDateRow;
	TableRow phNumberRow;
	/**
	 * Paid ("done") date parts. They default to the event date whenever the event date is set from
	 * the clock, a stored row with no paid date, the "date" extra or a template.
	 */
	int doneDay;
	int doneMonth;
	int doneYear;	
	EditText categoryName;
	EditText amount;
	EditText referenceNo;
	/**
	 * Kept as fields so the dialog item listeners can scan the same cursor that fills the list.
	 */
	Cursor allCategoriesCursor;
	Cursor templateCursor;
	/**
	 * Stays 0 until a category is loaded or picked, and is saved as is.
	 */
	long categoryId = 0;
	ImageView categoryIcon;
	ImageView amountIcon;
	ImageView phNumberIcon;
	Button partialPayment;
	TextView pendingAmount;
	/**
	 * Set only when a stored row is loaded. It is appended to the intent URI for update and
	 * delete, and passed to the partial payment list and sum.
	 */
	long eventId;
	/**
	 * True when the stored event has at least one partial payment row, as counted by
	 * updatePendingAmount.
	 */
	boolean isPartialPayment = false;
		
	PopupWindow popupWindowMenu;	
	/**
	 * Each entry has the form "label::stringResourceId". menuAdapter shows the label, and
	 * onItemClick compares the parsed id.
	 */
	String[] popUpContents;
	
	/**
	 * True only when onCreate found the "_id" row. It selects update over insert and enables the
	 * overflow menu, delete and share. It also turns on the partial payment handling in onResume
	 * and onPause.
	 */
	boolean is_update;
	Spinner remindBefore;
		
	private Resources resources;
	CheckBox autoPayCheckBox;
	
	
	/**
	 * Sum of the partial payments for the stored event. It is 0 when there are none or when adding
	 * a new event.
	 */
	double paidAmountValue=0;
	/**
	 * The decimal separator of the default locale. Amounts are shown with it and converted back to
	 * "." before parsing or passing to the calculator. For example, with ',' the text "12,5"
	 * becomes "12.5".
	 */
	String decimalSeparator="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);

		final Intent intent = getIntent();

		// Gives the intent a base URI, so later queries and ContentUris.withAppendedId have
		// something to append the event id to.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		
		context=this;

		resources = getResources();
		
		// Uses the default locale, so decimalSeparator matches what the user types in the amount
		// field.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		decimalSeparator=otherSymbols.getDecimalSeparator()+"";
		
		TextView customTitle = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(customTitle, context);
		customTitle.setText(R.string.event);
		
		// The header's add and recursive buttons are hidden here. In edit mode the add view is
		// reused as the overflow menu anchor near the end of onCreate.
		Button add = (Button) findViewById(R.id.add);
		Button recursiveIcon = (Button) findViewById(R.id.recursive_icon);
		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);

		Button back = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		else
		{
			back.setVisibility(View.GONE);
		}
		
		TableRow referenceRow=(TableRow)findViewById(R.id.reference_row);		
		referenceRow.setVisibility(View.VISIBLE);
		
		// The phone row follows the same preference that shareBill checks before adding the number
		// to shared text.
		if (Preferences.getIsShowPhNumber(context)) {
			((TableRow) findViewById(R.id.ph_number_row)).setVisibility(View.VISIBLE);
		} else {
			((TableRow) findViewById(R.id.ph_number_row)).setVisibility(View.GONE);
		}
		
	
		eventTitle = (EditText) findViewById(R.id.event_title);
		date = (EditText) findViewById(R.id.event_date);
		dueDate = (EditText) findViewById(R.id.invoice_due);
		doneDate = (EditText) findViewById(R.id.event_done_date);
		doneDateRow = (TableRow) findViewById(R.id.event_done_row);
		// Starts hidden. The status spinner listener shows it when "paid" is selected.
		doneDateRow.setVisibility(View.GONE);
		categoryName = (EditText) findViewById(R.id.category_name);
		
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		
		// The label shown while categoryId is still 0.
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
		
		referenceNo = (EditText) findViewById(R.id.reference_no);
		description = (EditText) findViewById(R.id.description);
		phNumber = (EditText) findViewById(R.id.ph_number);
		
		
		
		phNumberIcon = (ImageView) findViewById(R.id.ph_icon);
		
		phNumberIcon
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dialing is attempted only when the trimmed number is non-blank. The
						// number is URI-encoded into a tel: URI. If starting the activity throws
						// (for example, no app handles ACTION_DIAL), a toast is shown instead.
						if (phNumber.getText().toString().trim().length() > 0) {

							try {
								Intent phIntent = new Intent(
										Intent.ACTION_DIAL);
								phIntent.setData(Uri.parse("tel:"
										+ Uri.encode(phNumber
												.getText()
												.toString().trim())));
								phIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(phIntent);

							} catch (Exception ex) {
								Toast.makeText(context,
										R.string.no_app_found,
										Toast.LENGTH_LONG).show();
							}

						}
					}
				});

		// Positions 0 to 7 follow REMINDER_BEFORE_NO_REMINDER through REMINDER_BEFORE_WEEK in
		// order. Loading maps stored codes to these positions, and saveEvent maps back by
		// comparing the selected label. Reordering this list means changing both mappings.
		remindBefore = (Spinner) findViewById(R.id.remind);
		ArrayList<String> remindBeforeArray = new ArrayList<String>();
		remindBeforeArray.add(resources
				.getString(R.string.remind_before_no_reminder));
		remindBeforeArray.add(resources
				.getString(R.string.remind_before_same_day));
		remindBeforeArray.add(resources
				.getString(R.string.remind_before_one_day));
		remindBeforeArray.add(resources
				.getString(R.string.remind_before_two_days));
		remindBeforeArray.add(resources
				.getString(R.string.remind_before_three_days));
		remindBeforeArray.add(resources
				.getString(R.string.remind_before_four_days));
		remindBeforeArray.add(resources
				.getString(R.string.remind_before_five_days));
		remindBeforeArray
				.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> remindBeforeAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, remindBeforeArray);
		remindBeforeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindBeforeAdapter);
		// Position 1 is the "same day" reminder. Stored values that match no known code keep this
		// default.
		remindBefore.setSelection(1); // Default

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);

		// get the current date
		final Calendar c = Calendar.getInstance();
		// New events start on today's date. The "date" extra, a stored row or a template may
		// replace it later in onCreate or afterwards.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		doneYear = year;
		doneMonth = month;
		doneDay = day;
		
		// Zero in all three parts marks "no due date" (see dueDate's click listener and
		// updateDueDate).
		dueYear=0;
		dueDay=0;
		dueMonth=0;
	

	
		// Position 0 is unpaid and position 1 is paid. saveEvent reads the choice back by its
		// displayed text, not by its position.
		status = (Spinner) findViewById(R.id.task_status);
		ArrayList<String> statusArray = new ArrayList<String>();
		statusArray.add(resources.getString(R.string.status_unpaid));
		statusArray.add(resources.getString(R.string.status_paid));
		

		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, statusArray);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(statusAdapter);
		status.setSelection(0); // Default

		status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Any position other than 0 counts as paid and shows the paid date row.
				if (position == 0) {
					doneDateRow.setVisibility(View.GONE);
				} else {
					doneDateRow.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		type = (Spinner) findViewById(R.id.type);
		ArrayList<String> typeArray = new ArrayList<String>();
		typeArray.add(resources.getString(R.string.payable));
		typeArray.add(resources.getString(R.string.receivable));

		// Row 0 (payable) and row 1 (receivable) get their own text colors in the dropdown only.
		// The collapsed spinner view uses the plain layout.
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, typeArray) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				CheckedTextView tv = (CheckedTextView) view;

				// The dropdown view is cast to CheckedTextView, which the
				// simple_spinner_dropdown_item layout supplies.
				if (tv != null) {
					// Set the text colors
					if (position == 0) {
						tv.setTextColor(resources.getColor(R.color.payable));
					} else if (position == 1) {
						tv.setTextColor(resources.getColor(R.color.receivable));
					}
				}

				return view;
			}
		};
		
		
			
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(typeAdapter);
		type.setSelection(0); // Default

		autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);

		partialPayment = (Button) findViewById(R.id.partial_payment);
		pendingAmount = (TextView) findViewById(R.id.pending_payment);
		partialPayment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPartialPayments();
			}
		});

		// Edit mode. The extra is a string id passed as a selection argument. If no row matches,
		// the form stays in add mode with is_update false.
		if (intent.hasExtra("_id")) {
			String ID = getIntent().getStringExtra("_id");

			String where = "_id = ?";

			Cursor cursor = managedQuery(getIntent().getData(),
					CalendarStyle.PROJECTION, where, new String[] { ID },
					Event.DEFAULT_SORT_ORDER);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				is_update = true;
				eventId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				eventTitle.setText(cursor.getString(cursor
						.getColumnIndex(Event.TITLE)));

				// DateSerializer converts the stored long into year, month and day, with the month
				// in the same zero-based form the pickers use.
				DateSerializer ds = new DateSerializer(
						cursor.getLong(cursor
								.getColumnIndex(Event.EVENT_DATE)));
				year = ds.getYear();
				month = ds.getMonth();
				day = ds.getDay();
				
				// Status and type codes are mapped to spinner positions below. Codes other than
				// paid, unpaid, payable or receivable fall back to position 0 (unpaid, payable).
				int statusState = cursor.getInt(cursor
						.getColumnIndex(Event.STATUS));
				
				int typeState = cursor.getInt(cursor
						.getColumnIndex(Event.TYPE));

				long doneOnDate = cursor.getLong(cursor
						.getColumnIndex(Event.PAID_DATE));

				// A stored paid date of 0 means none was recorded, so the paid picker starts on
				// the event date.
				if (doneOnDate > 0) {
					DateSerializer doneDs = new DateSerializer(doneOnDate);
					doneYear = doneDs.getYear();
					doneMonth = doneDs.getMonth();
					doneDay = doneDs.getDay();
				} else {
					doneYear = year;
					doneMonth = month;
					doneDay = day;
				}
				
				
				long dueOnDate = cursor.getLong(cursor
						.getColumnIndex(Event.INVOICE_DUE));

				// A stored due date of 0 leaves dueYear at 0, meaning "no due date".
				if (dueOnDate > 0) {
					DateSerializer dueDs = new DateSerializer(dueOnDate);
					dueYear = dueDs.getYear();
					dueMonth = dueDs.getMonth();
					dueDay = dueDs.getDay();
				} 
				

				// status 2 = unpaid, 1 = paid
				if (statusState == Utils.TASK_STATE_UNPAID) {
					status.setSelection(0);
					doneDateRow.setVisibility(View.GONE);
					pendingAmount.setVisibility(View.VISIBLE);
					partialPayment.setVisibility(View.VISIBLE);

				} else if (statusState == Utils.TASK_STATE_PAID) {
					status.setSelection(1);
					doneDateRow.setVisibility(View.VISIBLE);
					pendingAmount.setVisibility(View.GONE);
					partialPayment.setVisibility(View.GONE);

				} else {
					doneDateRow.setVisibility(View.GONE);
					status.setSelection(0);
				}
				
				
				// type 1 = payable, 2 = receivable
				if (typeState == Utils.TYPE_PAYABLE) {
					type.setSelection(0);
					
				}
				else if(typeState == Utils.TYPE_RECEIVABLE)
				{
					type.setSelection(1);
					
					
				}else {
					
					type.setSelection(0);
				}

				// If no category row matches, the label keeps "no category" but categoryId still
				// holds the stored value, which saveEvent writes back.
				categoryId = cursor.getLong(cursor
						.getColumnIndex(Event.CATERGORY_ID));

				String whereClause = "_id=" + categoryId;

				Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION, whereClause, null,
						Category.DEFAULT_SORT_ORDER);

				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					categoryName
							.setText(categoryCursor.getString(categoryCursor
									.getColumnIndex(Category.CATERGORY_NAME)));
				}

				// The amount is read as a double here. saveEvent writes it back as the normalized
				// text the user typed.
				double amountValue = cursor.getDouble(cursor
						.getColumnIndex(Event.AMOUNT));

				// Prints up to three fraction digits, with no grouping and no trailing zeros.
				// Example: 12.5 gives "12.5" (or "12,5" where the default locale already uses a
				// comma), 12.0 gives "12", and 3.14159 gives "3.142" under the default half-even
				// rounding.
				DecimalFormat df = new DecimalFormat("###.###");

				String formattedNumber = df.format(amountValue) + "";

				formattedNumber = formattedNumber.replace(".",decimalSeparator );
				
				amount.setText(formattedNumber);

				description.setText(cursor.getString(cursor
						.getColumnIndex(Event.DESCRIPTION)));

				int before = cursor.getInt(cursor
						.getColumnIndex(Event.REMIND_BEFORE));

				// Maps the stored reminder code to its spinner position (see the list built
				// above). An unknown code leaves the default position 1.
				if (before == Utils.REMINDER_BEFORE_NO_REMINDER) {
					remindBefore.setSelection(0);
				} else if (before == Utils.REMINDER_BEFORE_SAME_DAY) {
					remindBefore.setSelection(1);
				} else if (before == Utils.REMINDER_BEFORE_ONE_DAY) {
					remindBefore.setSelection(2);
				} else if (before == Utils.REMINDER_BEFORE_TWO_DAYS) {
					remindBefore.setSelection(3);
				} 
				else if (before == Utils.REMINDER_BEFORE_THREE_DAYS) {
					remindBefore.setSelection(4);
				} 
				else if (before == Utils.REMINDER_BEFORE_FOUR_DAYS) {
					remindBefore.setSelection(5);
				} 
				else if (before == Utils.REMINDER_BEFORE_FIVE_DAYS) {
					remindBefore.setSelection(6);
				} 
				else if (before == Utils.REMINDER_BEFORE_WEEK) {
					remindBefore.setSelection(7);
				}

				 int autopay = cursor.getInt(cursor
				 .getColumnIndex(Event.IS_AUTO_PAY));

				 // Only checks the box, since it starts unchecked. Any other stored value leaves
				 // it unchecked.
				 if(autopay==Utils.AUTO_PAY_YES){
					 autoPayCheckBox.setChecked(true);
				 }
				String refNo = cursor.getString(cursor.getColumnIndex(Event.REFERENCE_NUMBER));
				
				referenceNo.setText(refNo);
				
				phNumber.setText(cursor.getString(cursor.getColumnIndex(Event.PH_NUMBER)));
				
				int isPartialPaymentValue=  cursor.getInt(cursor.getColumnIndex(Event.HAS_PARTIAL_PAYMENT));
				
				// For an event flagged as having partial payments, updatePendingAmount sets
				// paidAmountValue and isPartialPayment from the payment rows, and the pending text
				// and button are shown.
				if(isPartialPaymentValue==Utils.HAS_PARTIAL_PAYMENTS_YES){
					updatePendingAmount();
					pendingAmount.setVisibility(View.VISIBLE);
					partialPayment.setVisibility(View.VISIBLE);
					
				}
				
				
				
				save.setText(resources.getString(R.string.update));
			}

		}

		// Applied after any stored row is loaded, so a "date" extra overrides the loaded event
		// date and resets the paid date to match. The extra must be a decimal string that
		// Long.parseLong accepts.
		if (intent.hasExtra("date")) {

			long dateInMilliSec = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer ds = new DateSerializer(dateInMilliSec);
			year = ds.getYear();
			month = ds.getMonth();
			day = ds.getDay();
			
			doneYear = year;
			doneMonth = month;
			doneDay = day;
			
			
		}
		
		// The extra is expected with '.' as its decimal point. It is converted to the locale
		// separator for display.
		if (intent.hasExtra(Event.AMOUNT)) {

			String value = intent.getStringExtra(Event.AMOUNT);
			amount.setText(value.replace(".", decimalSeparator));
		}
		
		// Pre-selects a category by id. categoryId changes only if that row exists; otherwise the
		// earlier value and label stay.
		if(intent.hasExtra(Event.CATERGORY_ID)){
			String ID = getIntent().getStringExtra(Event.CATERGORY_ID);

			String whereClause = "_id=?";

			Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, whereClause, new String[] { ID },
					Category.DEFAULT_SORT_ORDER);

			if (categoryCursor.getCount() > 0) {
				categoryCursor.moveToFirst();
				categoryName
						.setText(categoryCursor.getString(categoryCursor
								.getColumnIndex(Category.CATERGORY_NAME)));
				
				
				categoryId = categoryCursor.getLong(categoryCursor
						.getColumnIndex("_id"));
				
			}
		}
		

		// Each click opens a new picker seeded with the current fields, so repeated picks start
		// from the previous choice.
		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog dpd = new DatePickerDialog(context,
						dateSetListener, year, month, day);
				dpd.setTitle(R.string.event_date);

				dpd.show();
			}
		});
		
		doneDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog dpd = new DatePickerDialog(context,
						doneDateSetListener, doneYear, doneMonth, doneDay);
				dpd.setTitle(R.string.event_done_date);

				dpd.show();
			}
		});
		
		dueDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no due date yet, the picker opens on the event date instead of an empty
				// date.
				if(dueYear==0){
					DatePickerDialog dpd = new DatePickerDialog(context,
							dueDateSetListener, year, month, day);
					dpd.setTitle(R.string.invoice_due);

					dpd.show();
				}
				else {
					DatePickerDialog dpd = new DatePickerDialog(context,
							dueDateSetListener, dueYear, dueMonth, dueDay);
					dpd.setTitle(R.string.invoice_due);

					dpd.show();
					
				}
				
			}
		});
		

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				

				// finish runs only when the save succeeds. A missing title or an unparseable
				// amount shows a toast and leaves the form open.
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

		// Called once after all sources (clock, stored row, extras) have set the date fields, so
		// the text fields show the final values.
		updateDate();
		updateDoneDate();
		updateDueDate();
		
		// Only stored events get the overflow popup with share and delete. Each entry packs its
		// label and its string resource id together for menuAdapter and onItemClick.
		if (is_update) {			

			
			List<String> menuList = new ArrayList<String>();
			menuList.add(getString(R.string.menu_share) + "::" + R.string.menu_share);
			menuList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);			

			popUpContents = new String[menuList.size()];
			menuList.toArray(popUpContents);

			// initialize pop up window
			popupWindowMenu = popupWindowMenu();

			// The header view hidden earlier is shown again as the overflow icon that anchors the
			// popup.
			final TextView more = (TextView) findViewById(R.id.add);
			more.setBackgroundResource(R.drawable.ic_action_overflow);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}

			});
		}

	}
	
	/**
	 * Opens the partial payment list for this event, passing the id as a string and the trimmed
	 * title. When adding, eventId is still 0. onResume recomputes the totals when this screen
	 * returns.
	 */
	void showPartialPayments()

	{
		

		Intent intent=new Intent(context,PartialPaymentList.class);
		intent.putExtra(PartialPayment.EVENT_ID, eventId+"");
		intent.putExtra(Event.TITLE, eventTitle.getText().toString().trim());
		
		startActivity(intent);
	}
	
	private void showCalculator(){
		
		Intent intent = new Intent(context, Calculator.class);
	
		// Flags the calculator as opened from the payment form. The result comes back through
		// onActivityResult with CALC_REQUEST.
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		
		// The current amount is passed with '.' as its decimal point, and only when the field is
		// not empty.
		if(amount.getText().toString().length()>0){
			
			intent.putExtra(Event.AMOUNT,amount.getText().toString().replace(decimalSeparator, "."));
			
		}
		
		startActivityForResult(intent,
				Utils.CALC_REQUEST);
		
		
		
	}
	
	 /**
	  * Takes the calculator's result and puts it in the amount field. Other request codes or
	  * result codes are ignored.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data
	 ) { 
		
		 // CALC_REQUEST is the request code sent in showCalculator. Only a result of CALC_RESPONSE
		 // carries a "value" extra using "." as the decimal point.
		 if ((requestCode == Utils.CALC_REQUEST) && (resultCode == Utils.CALC_RESPONSE)) 
		 { 
		
		 Bundle extras = data.getExtras();
		 
		 String value=(String) extras.get(Utils.CALC_VALUE);
		 
		 // Example: with ',' as the separator, a result of "7.25" is shown as "7,25".
		 amount.setText(value.replace(".", decimalSeparator));
		 
		 }
	 }
	

	/**
	 * Each of the three listeners stores the picked parts in its own triple and re-renders only
	 * that field.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,
				int dayOfMonth) {
			year = yr;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};
	
	private DatePickerDialog.OnDateSetListener doneDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,
				int dayOfMonth) {
			doneYear = yr;
			doneMonth = monthOfYear;
			doneDay = dayOfMonth;
			updateDoneDate();
		}
	};

	/**
	 * Picking a due date makes dueYear nonzero, so from then on the date is shown, shared and
	 * saved.
	 */
	private DatePickerDialog.OnDateSetListener dueDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,
				int dayOfMonth) {
			dueYear = yr;
			dueMonth = monthOfYear;
			dueDay = dayOfMonth;
			updateDueDate();
		}
	};

	private void updateDate() {

		String month_short_name = Utils.getMonthShortName(month, context);
		// Renders the day, the short month name and the year, separated by two spaces. The month
		// index is passed to Utils for the name.
		String selectDate = day + "  " + month_short_name + "  " + year;

		date.setText(selectDate);
	
		
	}
	
	private void updateDoneDate() {

		String month_short_name = Utils.getMonthShortName(doneMonth, context);
		String selectDate = doneDay + "  " + month_short_name + "  " + doneYear;

		doneDate.setText(selectDate);

		
	}
	
	private void updateDueDate() {

		// With dueYear at 0 the field is cleared rather than showing a zero date.
		if(dueYear==0){
			dueDate.setText("");	
		}
		else
		{
			String month_short_name = Utils.getMonthShortName(dueMonth, context);
			String selectDate = dueDay + "  " + month_short_name + "  " + dueYear;

			dueDate.setText(selectDate);
			
		}
		
		
	}
	
	/**
	 * Shows every category in a dialog. Tapping one copies its name and id into the form. A button
	 * in the dialog opens AddCategory.
	 */
	protected void showCategoriesList() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		Button add = (Button) layout.findViewById(R.id.add);

		Button recursiveIcon = (Button) layout.findViewById(R.id.recursive_icon);
		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		
	
		builder.setView(layout);

		
		// The dialog is created before its listeners are attached, because the back button and the
		// item clicks need it in order to close it.
		final Dialog dialog= builder.create();
					
		
	
		Button backDialogButton = (Button) layout.findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(context)) {
			backDialogButton.setBackgroundResource(R.drawable.back);
			backDialogButton.setVisibility(View.VISIBLE);
			backDialogButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				
					dialog.cancel();
				}
			});
		} else {
			backDialogButton.setVisibility(View.GONE);
		}

		
		ListView lv = (ListView) layout.findViewById(R.id.list);

		String[] dataColumns = { Category.CATERGORY_NAME };

		String whereString = null;

		// The cursor is held in a field and managed by the activity. The item listener below scans
		// the same cursor.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, whereString, null,
				Category.DEFAULT_SORT_ORDER);

		allCategoriesCursor.moveToFirst();

		SimpleCursorAdapter simpleCursor = new SimpleCursorAdapterCategoryList(
				this, R.layout.list_item, allCategoriesCursor, dataColumns,
				new int[] { android.R.id.text1, android.R.id.text2 });

		lv.setAdapter(simpleCursor);

		ColorDrawable list_divider = new ColorDrawable(
				getResources().getColor(R.color.list_divider));

		lv.setDivider(list_divider);
		lv.setDividerHeight(Utils.getPixelsFromDips(8, context));

		// The id argument is the row's _id column. The loop walks the cursor to the matching row
		// to read its name. If no row matches, the dialog closes and nothing changes.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				allCategoriesCursor.moveToFirst();

				for (int count = 0; count < allCategoriesCursor
						.getCount(); count++) {
					long catId = allCategoriesCursor
							.getLong(allCategoriesCursor
									.getColumnIndex("_id"));

					if (id == catId) {

						categoryName.setText(allCategoriesCursor
								.getString(allCategoriesCursor
										.getColumnIndex(Category.CATERGORY_NAME)));
						
						categoryId=catId;
						break;
					}

					allCategoriesCursor.moveToNext();
				}

				dialog.dismiss();

			}

		});

		TextView customTitle = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(customTitle, context);
		customTitle.setText(R.string.category);

		// Starts AddCategory. Categories added there are not selected in this form automatically.
		Button addToList = (Button) layout.findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_category);

		addToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, AddCategory.class);
				startActivity(intent);

			}

		});

		simpleCursor.notifyDataSetChanged();
		dialog.show();
	}
	
	
	/**
	 * Lists templates in a dialog built the same way as the category list. Picking one copies its
	 * values into the form.
	 */
	private void showTemplatesList() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		final Dialog dialog =builder.create();
		Button add = (Button) layout.findViewById(R.id.add);

		Button recursiveIcon = (Button) layout.findViewById(R.id.recursive_icon);
		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);

		Button backDialogButton = (Button) layout.findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(context)) {
			backDialogButton.setBackgroundResource(R.drawable.back);
			backDialogButton.setVisibility(View.VISIBLE);
			backDialogButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				
					dialog.cancel();
				}
			});
		} else {
			backDialogButton.setVisibility(View.GONE);
		}
					
		ListView lv = (ListView) layout.findViewById(R.id.list);

		String[] dataColumns = { Template.TITLE };

		String whereString = null;

		templateCursor = managedQuery(Template.CONTENT_URI,
				Templates.PROJECTION, whereString, null,
				Template.DEFAULT_SORT_ORDER);

		templateCursor.moveToFirst();

		SimpleCursorAdapter simpleCursor = new SimpleCursorAdapterEventList(
				this, R.layout.list_item, templateCursor, true, false,
				dataColumns, new int[] { android.R.id.text1,
						android.R.id.text2 });

		lv.setAdapter(simpleCursor);

		ColorDrawable list_divider = new ColorDrawable(
				getResources().getColor(R.color.list_divider));

		lv.setDivider(list_divider);
		lv.setDividerHeight(Utils.getPixelsFromDips(8, context));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Same lookup as in the category dialog: the template row is found by matching the
				// clicked id against each row's _id.
				templateCursor.moveToFirst();

				for (int count = 0; count < templateCursor.getCount(); count++) {
					long templateId = templateCursor.getLong(templateCursor
							.getColumnIndex("_id"));

					// Overwrites the title, the event and paid dates, status, type, category,
					// description, amount, reminder and auto-pay. The due date, reference number
					// and phone number are left as they were.
					if (id == templateId) {
						
						

						eventTitle.setText(templateCursor
								.getString(templateCursor
										.getColumnIndex(Event.TITLE)));

						DateSerializer ds = new DateSerializer(
								templateCursor.getLong(templateCursor
										.getColumnIndex(Event.EVENT_DATE)));
						year = ds.getYear();
						month = ds.getMonth();
						day = ds.getDay();
						
						// The paid date follows the template's event date, as it does when a
						// stored row has no paid date.
						doneYear = year;
						doneMonth = month;
						doneDay = day;
						
						int statusState = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.STATUS));

						int typeState = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.TYPE));
						
						

						// Maps codes to positions as when loading a stored row. Unknown codes
						// select unpaid or payable.
						if (statusState == Utils.TASK_STATE_UNPAID) {
							status.setSelection(0);
						

						} else if (statusState == Utils.TASK_STATE_PAID) {
							status.setSelection(1);
						

						} else {
					
							status.setSelection(0);
						}
						
						
						if (typeState == Utils.TYPE_PAYABLE) {
							type.setSelection(0);
							
						}
						else if(typeState == Utils.TYPE_RECEIVABLE)
						{
							type.setSelection(1);
							
							
						}else {
							
							type.setSelection(0);
						}

						// The category comes from the template. If no category row exists, the
						// template's id is still kept, with the label unchanged.
						categoryId = templateCursor.getLong(templateCursor
								.getColumnIndex(Template.CATERGORY_ID));

						String whereClause = "_id=" + categoryId;

						Cursor categoryCursor = managedQuery(
								Category.CONTENT_URI, CategoryList.PROJECTION,
								whereClause, null, Category.DEFAULT_SORT_ORDER);

						if (categoryCursor.getCount() > 0) {
							categoryCursor.moveToFirst();
							categoryName.setText(categoryCursor
									.getString(categoryCursor
											.getColumnIndex(Category.CATERGORY_NAME)));
							
							
							categoryId = categoryCursor.getLong(categoryCursor
									.getColumnIndex("_id"));
						}

						description
								.setText(templateCursor.getString(templateCursor
										.getColumnIndex(Event.DESCRIPTION)));

						// Formatted with the same three-digit pattern and separator conversion as
						// when loading a stored row.
						double amountValue = templateCursor.getDouble(templateCursor
								.getColumnIndex(Template.AMOUNT));

						DecimalFormat df = new DecimalFormat("###.###");

						String formattedNumber = df.format(amountValue) + "";

						formattedNumber = formattedNumber.replace(".",decimalSeparator);
						
						amount.setText(formattedNumber);		
						
						
						
						
						// Uses the same code-to-position mapping as when loading a stored row. An
						// unknown code leaves the current selection.
						int before = templateCursor.getInt(templateCursor
								.getColumnIndex(Template.REMIND_BEFORE));

						if (before == Utils.REMINDER_BEFORE_NO_REMINDER) {
							remindBefore.setSelection(0);
						} else if (before == Utils.REMINDER_BEFORE_SAME_DAY) {
							remindBefore.setSelection(1);
						} else if (before == Utils.REMINDER_BEFORE_ONE_DAY) {
							remindBefore.setSelection(2);
						} else if (before == Utils.REMINDER_BEFORE_TWO_DAYS) {
							remindBefore.setSelection(3);
						}
						else if (before == Utils.REMINDER_BEFORE_THREE_DAYS) {
							remindBefore.setSelection(4);
						} 
						else if (before == Utils.REMINDER_BEFORE_FOUR_DAYS) {
							remindBefore.setSelection(5);
						} 
						else if (before == Utils.REMINDER_BEFORE_FIVE_DAYS) {
							remindBefore.setSelection(6);
						} 
						else if (before == Utils.REMINDER_BEFORE_WEEK) {
							remindBefore.setSelection(7);
						}

						int autopay = templateCursor.getInt(templateCursor
								.getColumnIndex(Template.IS_AUTO_PAY));
						// Unlike loading a stored row, this also unchecks the box when the
						// template is not auto-pay.
						autoPayCheckBox.setChecked(autopay == Utils.AUTO_PAY_YES);

						// The due date is not taken from the template, so only these two fields
						// need re-rendering.
						updateDate();
						updateDoneDate();

						break;
					}

					templateCursor.moveToNext();
				}

				dialog.dismiss();
			}

		});

		TextView customTitle = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(customTitle, context);
		customTitle.setText(R.string.templates);

		Button addToList = (Button) layout.findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_template);

		addToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, AddTemplate.class);
				startActivity(intent);

			}

		});

		simpleCursor.notifyDataSetChanged();
		
		dialog.show();
	}

	/**
	 * Validates the form, builds the ContentValues for every column, and inserts or updates
	 * depending on is_update. Returns false without writing when the title is blank or the amount
	 * cannot be parsed.
	 */
	private boolean saveEvent() {
		
	
		
		
		String eventTitleText = eventTitle.getText().toString().trim();

		// A title that is only whitespace counts as blank.
		if (eventTitleText.length() == 0) {
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		
		
		// Gives the CREATED_DATE value written near the end of this method.
		DateSerializer today = new DateSerializer();
		
		

		ContentValues values = new ContentValues();
		
		values.put(Event.TITLE, eventTitleText);
		
		
		String amountText = amount.getText().toString().trim();

		// A blank amount is saved as 0 instead of being rejected.
		if (amountText.trim().equals(""))
			amountText = "0";

		// Example: with ',' the text "12,50" becomes "12.50", which parses to 12.5 and is stored
		// as the text "12.50". Text with any other non-numeric character fails the parse below.
		amountText=amountText.replace(decimalSeparator, ".");
		
		double amountValue=0;

		try {
			amountValue = Double.parseDouble(amountText);
		
			// The normalized text is stored, not amountValue. The parsed value is kept only for
			// the paid-in-full check.
			values.put(Event.AMOUNT, amountText);
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
					.show();
			return false;

		}
		
		
		// These come from the last updatePendingAmount call. In add mode they are still 0 and
		// false.
		values.put(Event.PAID_AMOUNT, paidAmountValue);
		
		if(isPartialPayment){
				values.put(Event.HAS_PARTIAL_PAYMENT, Utils.HAS_PARTIAL_PAYMENTS_YES);		
			
		}
		else
		{
			values.put(Event.HAS_PARTIAL_PAYMENT, Utils.HAS_PARTIAL_PAYMENTS_NO);	
		}
		

		// Serializes the event date from the picker parts, with zeros for the two remaining
		// arguments. The same serialized value feeds the reminder date.
		DateSerializer ds = new DateSerializer(year, month, day, 0, 0);
		values.put(Event.EVENT_DATE, ds.getSerializedDate());



		DateSerializer doneEventDs = new DateSerializer(doneYear, doneMonth,
				doneDay, 0, 0);
		values.put(Event.PAID_DATE, doneEventDs.getSerializedDate());
		
		// Writes categoryId, which is 0 when no category was chosen. The status and type that
		// follow are chosen by comparing the selected labels with the resource strings. A label
		// that matches neither falls back to unpaid or payable.
		values.put(Event.CATERGORY_ID, categoryId);

		// status 2 = unpaid, 1 = paid
		if (status.getSelectedItem().toString()
				.equals(resources.getString(R.string.status_unpaid)))
			values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
		else if (status.getSelectedItem().toString()
				.equals(resources.getString(R.string.status_paid)))
			values.put(Event.STATUS, Utils.TASK_STATE_PAID);
		else
			values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
		
		// type 1 = payable, 2 = receivable
		if (type.getSelectedItem().toString()
				.equals(resources.getString(R.string.payable)))
			values.put(Event.TYPE, Utils.TYPE_PAYABLE);
		else if (type.getSelectedItem().toString()
				.equals(resources.getString(R.string.receivable)))
			values.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
		else
			values.put(Event.TYPE, Utils.TYPE_PAYABLE);

		values.put(Event.REFERENCE_NUMBER, referenceNo.getText().toString());
		values.put(Event.DESCRIPTION, description.getText().toString().trim());
		
		values.put(Event.PH_NUMBER, phNumber.getText().toString().trim());
		

		// The reminder code is found by comparing the selected label against each reminder string
		// in turn. If none matches, no reminder is saved.
		if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_no_reminder)))
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_same_day)))
			values.put(Event.REMIND_BEFORE,
					Utils.REMINDER_BEFORE_SAME_DAY);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_one_day)))
			values.put(Event.REMIND_BEFORE,
					Utils.REMINDER_BEFORE_ONE_DAY);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_two_days)))
			values.put(Event.REMIND_BEFORE,
					Utils.REMINDER_BEFORE_TWO_DAYS);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_three_days)))
			values.put(Event.REMIND_BEFORE,
					Utils.REMINDER_BEFORE_THREE_DAYS);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_four_days)))
			values.put(Event.REMIND_BEFORE,
					Utils.REMINDER_BEFORE_FOUR_DAYS);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_five_days)))
			values.put(Event.REMIND_BEFORE,
					Utils.REMINDER_BEFORE_FIVE_DAYS);
		else if (remindBefore.getSelectedItem().toString().equals(resources
				.getString(R.string.remind_before_week)))
			values.put(Event.REMIND_BEFORE,
					Utils.REMINDER_BEFORE_WEEK);
		else
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);

		// The reminder date is derived from the offset code and the serialized event date, using
		// the value just put into values.
		long reminderDate = Utils.calculateReminderDate(
				values.getAsInteger(Event.REMIND_BEFORE),
				ds.getSerializedDate());

		values.put(Event.REMINDER_DATE, reminderDate);
		
	
		values.put(Event.CREATED_DATE, today.getSerializedDate());
		
		// Partial payments override the status spinner. Example: an amount of 100 with payments
		// totaling 120 (or exactly 100) is saved as paid.
		if(paidAmountValue>=amountValue && isPartialPayment){
			
		
			values.put(Event.STATUS, Utils.TASK_STATE_PAID);			
			
		}
		

		// Zero means "no due date". Otherwise the due parts are serialized the same way as the
		// event date.
		if(dueYear==0){
			values.put(Event.INVOICE_DUE, 0);	
		}
		else
		{
			DateSerializer dueDs = new DateSerializer(dueYear, dueMonth, dueDay, 0, 0);
			values.put(Event.INVOICE_DUE, dueDs.getSerializedDate());
			
		}
		
		if(autoPayCheckBox.isChecked()){
			values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
		}
		else
		{
			values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_NO);
		}

		// An update addresses the row by appending eventId to the intent URI. An insert always
		// goes to Event.CONTENT_URI.
		if (is_update) {

			Uri event = ContentUris.withAppendedId(getIntent().getData(),
					eventId);

			getContentResolver().update(event, values, null, null);

		} else {

			getContentResolver().insert(Event.CONTENT_URI, values);
			
			
		}
		

		// The widget is refreshed only after a successful write, so it reflects the new or changed
		// row.
		updateWidget();
		return true;
	}

	/**
	 * Goes through saveEvent, which picks update itself because is_update is true.
	 */
	private boolean updateEvent() {

		if (saveEvent()) {

			return true;

		}

		return false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Clearing first keeps items from piling up when the menu is created again.
		menu.clear();

		getMenuInflater().inflate(R.menu.event_option_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		// Adds entries for other activities that handle this event URI in CATEGORY_ALTERNATIVE.
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, AddEvent.class), null, intent, 0, null);

		// A new, unsaved event has no row yet, so delete and share are hidden and disabled.
		if (!is_update) {
			MenuItem delete = menu.findItem(R.id.menu_delete);
			delete.setEnabled(false);
			delete.setVisible(false);
			MenuItem share = menu.findItem(R.id.menu_share);
			share.setEnabled(false);
			share.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retval = true;
		
		
		
		// Built for every item but used only by delete. In add mode it ends in id 0.
		Uri eventUri = ContentUris.withAppendedId(getIntent().getData(),
				eventId);
		

		switch (item.getItemId()) {
		case R.id.menu_save:

			// Reuses the save button's listener, so validation and finish behave the same as
			// tapping the button.
			save.performClick();

			break;

		case R.id.menu_cancel:
			finish();

			break;

		case R.id.menu_delete:

			// Deletes the row, refreshes the widget and closes the form, as the popup's delete
			// entry also does.
			getContentResolver().delete(eventUri, null, null);
			updateWidget();
			finish();

			break;
			
		case R.id.menu_share:
			
			shareBill();			
			break;

		default:
			retval = super.onOptionsItemSelected(item);
			
			
			break;
		}

		return retval;
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to WidgetProvider with every widget id it owns, so all its
	 * widgets redraw after a change.
	 */
	void updateWidget() {
		Intent updateIntent = new Intent(this, WidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplication());

		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(getApplication(),
						WidgetProvider.class));

		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);
		sendBroadcast(updateIntent);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every pause, in add mode as well.
		Utils.updateAutoPayEvents(getBaseContext());
		// For a stored event only, persists a paid-in-full state that partial payments may have
		// reached since the last save.
		if (is_update) 
		{

			ContentValues values = new ContentValues();
			
			String amountText = amount.getText().toString().trim();

			if (amountText.trim().equals(""))
				amountText = "0";

			// Parsed the same way as in saveEvent. An unparseable amount returns without writing
			// anything.
			amountText=amountText.replace(decimalSeparator, ".");
			
			double amountValue=0;

			try {
				
				amountValue = Double.parseDouble(amountText);
				values.put(Event.AMOUNT, amountText);
			}

			catch (Exception e) {
				return;

			}

			
			// Writes only when partial payments cover the amount. Example: an amount of 50 with 50
			// paid stores status paid, the paid total, the partial payment flag and the current
			// paid date.
			if (paidAmountValue >= amountValue && isPartialPayment) {
				
				values.put(Event.STATUS, Utils.TASK_STATE_PAID);
				values.put(Event.PAID_AMOUNT, paidAmountValue);

				if (isPartialPayment) {
					values.put(Event.HAS_PARTIAL_PAYMENT,
							Utils.HAS_PARTIAL_PAYMENTS_YES);

				} else {
					values.put(Event.HAS_PARTIAL_PAYMENT,
							Utils.HAS_PARTIAL_PAYMENTS_NO);
				}
				

				DateSerializer doneEventDs = new DateSerializer(doneYear,
						doneMonth, doneDay, 0, 0);
				values.put(Event.PAID_DATE, doneEventDs.getSerializedDate());

				Uri event = ContentUris.withAppendedId(getIntent().getData(),
						eventId);

				getContentResolver().update(event, values, null, null);
			}

		}
		
	}
	
	/**
	 * Recomputes the partial payment totals each time the form returns to the foreground, for
	 * example after PartialPaymentList.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Tag","Resume");
	
		if(is_update)
		{
			updatePendingAmount();
		}
			
		
	}
	
	/**
	 * Recomputes the paid total of this stored event from its partial payment rows; with none left
	 * it is 0 again.
	 */
	private void updatePendingAmount()
	{
	
		
		
		if (is_update) {

			// Selects the payments of this event by its numeric id.
			String where = PartialPayment.EVENT_ID + " = " + eventId;

			Cursor pCursor = context.getContentResolver().query(
					PartialPayment.CONTENT_URI, PartialPaymentList.PROJECTION,
					where, null, PartialPayment.DEFAULT_SORT_ORDER);

			// The activity takes over closing the cursor in step with its own lifecycle.
			startManagingCursor(pCursor);

			// The flag comes from the row count, and the total comes from DBProvider's sum only
			// when rows exist.
			isPartialPayment = pCursor.getCount() > 0;
			paidAmountValue = isPartialPayment ? DBProvider.getPaidPartialAmount(context,
					eventId) : 0;
			// The pending text is refreshed after both values are set, because it needs both.
			updatePendingAmountText();

		}
		
		
	}
	
	/**
	 * Sets the pending label from the amount field minus paidAmountValue. It is cleared when not
	 * editing or when there are no partial payments.
	 */
	private void updatePendingAmountText()
	{
		
		
		if (is_update &&  isPartialPayment) {
			
			double amountValue=0;
			
			// An unparseable amount leaves amountValue at 0, so the label then shows the whole
			// paid sum as overpaid.
			String amountText = amount.getText().toString();

			if (amountText.trim().equals(""))
				amountText = "0";

			amountText=amountText.replace(decimalSeparator, ".");
			

			try {
				amountValue = Double.parseDouble(amountText);
				
			}
			catch (Exception e) {
				

			}
			

			// Example: amount 100 and paid 30 give 70, shown as pending. Paid 120 gives -20; the
			// minus sign is stripped, so it shows "Paid 20 more". Equal values show "Paid Total
			// Amount".
			double pendingAmountVal = amountValue - paidAmountValue;

			if (pendingAmountVal < 0) {

				pendingAmount
						.setText("Paid "
								+ Preferences.getFormattedCurrency(context,
										((pendingAmountVal) + "").replace("-",
										"")) + " more");

			} else if (pendingAmountVal > 0) {

				// The double is passed as text (for example "70.0") for Preferences to format as
				// currency.
				pendingAmount
						.setText("Pending "
								+ Preferences
										.getFormattedCurrency(context,
												pendingAmountVal + "") + " more");
			}

			else {

				pendingAmount.setText("Paid Total Amount");

			}
		} else {
			pendingAmount.setText("");

		}
		
	}


	/**
	 * Builds the overflow popup: a ListView over popUpContents whose clicks go to this activity's
	 * onItemClick. It is created once in onCreate and reused.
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
		listViewMenu.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// The width is a fixed 160 dp converted to pixels, and the height wraps the list.
		popupWindow.setWidth(Utils.getPixelsFromDips(160, getBaseContext()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/*
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {

		// getView builds a fresh TextView for every row and does not reuse convertView.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {

			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String[] itemArr = getItem(position).split("::");
				// Each entry must contain "::". The text before it is shown, and the text after it
				// is the string resource id kept as the tag.
				String text = itemArr[0];
				String id = itemArr[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddEvent.this);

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
	 * Handles a tap on an overflow entry. It briefly fades the row, closes the popup, and acts on
	 * the resource id stored in the row's tag.
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, View v, int position,
			long id) {

		// The rows are TextViews created with AddEvent.this, so their context is this activity.
		AddEvent mainActivity = (AddEvent) v.getContext();

		// animation
		Animation animation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		// The fade lasts 10 ms, so it is barely visible before the popup closes.
		animation.setDuration(10);
		v.startAnimation(animation);

		// dismiss the pop up
		mainActivity.popupWindowMenu.dismiss();

		// get the tag of the selected item
		String selectedItemTag = ((TextView) v).getTag().toString();
		
		// The tag is the numeric string written by menuAdapter, so it parses back into the
		// R.string id used to build the entry.
		int selectedItem=Integer.parseInt(selectedItemTag);
		
		
		
		if(selectedItem==R.string.menu_delete)
		{
			
			// Same delete path as the options menu: remove the row, refresh widgets, close.
			Uri eventUri = ContentUris.withAppendedId(getIntent().getData(),
					eventId);

			getContentResolver().delete(eventUri, null, null);
			updateWidget();
			finish();
			
		}
		
		else if(selectedItem==R.string.menu_share)
		{
			shareBill();
		}
		
	


	}
	
	
	/**
	 * Builds plain text from the current form values (which may not be saved yet) and opens the
	 * system share chooser, with the title as subject.
	 */
	void shareBill()
	{
		
		
		String postContent="";
		
	
		postContent="Name : "+eventTitle.getText().toString()+"\n";
		// Dates print as day-month-year with the month converted to 1-based; for example, day 5
		// and month index 0 print "5-1-" followed by the year.
		postContent=postContent+"Date : "+day+"-"+(month+1)+"-"+year+"\n";
		
		postContent=postContent+"Amount : "+amount.getText().toString()+"\n";
		postContent=postContent+"Category : "+categoryName.getText().toString()+"\n";
		postContent=postContent+"Status : "+ status.getSelectedItem().toString()+"\n";
		
		
		// The paid date is included only when the status spinner shows paid.
		if(status.getSelectedItem().toString().equals(resources.getString(R.string.status_paid)))
		{
			
			postContent=postContent+"Paid Date : "+doneDay+"-"+(doneMonth+1)+"-"+doneYear+"\n";
		}
		
		postContent=postContent+"Type : "+ type.getSelectedItem().toString()+"\n";
		
		
		// The due ("Last") date is included only when one is set, meaning dueYear is nonzero.
		if(dueYear>0)
		{
			postContent=postContent+"Last Date : "+dueDay+"-"+(dueMonth+1)+"-"+dueYear+"\n";
		}
		
		
		
		// The phone line requires both the preference that shows the phone row and a non-blank
		// number.
		if (Preferences.getIsShowPhNumber(context)) {

			
			if (phNumber.getText().toString().trim().length() > 0) {
				
				postContent=postContent+"Ph Number : "+phNumber.getText().toString()+"\n";
				
			}
			
		}
		
		// A blank line separates the fields from the free-text description.
		postContent=postContent+"\n";
		
		postContent=postContent+description.getText().toString();
		
		
		final String eventTitleText = eventTitle.getText().toString();
		
					
	
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, postContent);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, eventTitleText);
		// createChooser lets the user pick the target app each time, with a localized title.
		startActivity(Intent.createChooser(sharingIntent, getResources()
				.getString(R.string.share_via)));
		
		
	}
	
	

}
