/*
 * Lets the user add or edit a partial payment that belongs to an event, and writes it through the
 * content provider. onCreate reads the event id from the intent and defaults the date to today.
 * When an "_id" extra matches a stored row, it loads that row, switches into update mode and
 * builds an overflow popup that offers delete. The date field opens a picker whose listener writes
 * year, month and day back and redraws the field. The amount icon sends the amount through the
 * calculator activity and back. Saving or deleting refreshes the home-screen widgets with a
 * broadcast. Amounts are shown with the locale's decimal separator but are handed to storage and
 * to the calculator with a dot.
 */
package com.quavivia.android.bills.add;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.PartialPaymentList;
import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.WidgetProvider;
import com.quavivia.android.bills.calc.Calculator;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.PartialPayment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddPartialPayment extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * year, month and day hold the chosen paid date. month starts out in the zero-based form
	 * Calendar.MONTH gives and is passed to DatePickerDialog in the same form.
	 */
	int year;
	int month;
	int day;
	/**
	 * Id of the row being edited. It is set only when the "_id" lookup finds a row, and it is
	 * appended to the intent's data URI for both update and delete.
	 */
	long partialPaymentId;
	
	EditText date;
	EditText amount;
	ImageView amountIcon;
	EditText description;

	Button save;
	Button cancel;
	Context context;
	PopupWindow popupWindowMenu;
	String[] popUpContents;
	/**
	 * Becomes true only when the "_id" lookup returns a row. It selects update over insert, the
	 * modified date over the created date, and whether delete is offered.
	 */
	boolean is_update;
	/**
	 * The default locale's decimal separator as a one-character string, used to convert amounts
	 * between their shown and stored forms.
	 */
	String decimalSeparator = "";
	
	String lastModifiedDate = null;

	/**
	 * Storing the picked values means the next picker opens at that date and savePartialPayment
	 * serializes it.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int monthOfYear, int dayOfMonth) {
			year = selectedYear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};

	long eventId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_partial_payment);

		Intent intent = getIntent();
		// Gives the activity a base URI, so the "_id" query and the later withAppendedId calls
		// have something to work from.
		if (intent.getData() == null) {
			intent.setData(PartialPayment.CONTENT_URI);
		}

		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.event);

		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);

		Button back = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		// The event id arrives as a string extra; if it is missing or can't be parsed as a long,
		// the activity finishes.
		if (intent.hasExtra(PartialPayment.EVENT_ID)) {
			try {
				eventId = Long.parseLong(intent
						.getStringExtra(PartialPayment.EVENT_ID));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else {
			finish();
		}

		intent.hasExtra(Event.TITLE);

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		decimalSeparator = symbols.getDecimalSeparator() + "";

		date = (EditText) findViewById(R.id.event_date);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		
		amountIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
		
		description = (EditText) findViewById(R.id.description);

		save = (Button) findViewById(R.id.save);

		cancel = (Button) findViewById(R.id.cancel);

		// Today's date is the default; it is replaced below if a stored row is loaded.
		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);

		if (intent.hasExtra("_id")) {
			String ID = getIntent().getStringExtra("_id");
			String where = "_id = ?";
			Cursor partialPaymentCursor = context.getContentResolver().query(
					getIntent().getData(), PartialPaymentList.PROJECTION,
					where, new String[] { ID }, PartialPayment.DEFAULT_SORT_ORDER);
			startManagingCursor(partialPaymentCursor);
			if (partialPaymentCursor.getCount() > 0) {
				partialPaymentCursor.moveToFirst();
				is_update = true;
				partialPaymentId = partialPaymentCursor
						.getLong(partialPaymentCursor.getColumnIndex("_id"));

				DateSerializer dateSerializer = new DateSerializer(
						partialPaymentCursor.getLong(partialPaymentCursor
								.getColumnIndex(PartialPayment.PAID_DATE)));
				year = dateSerializer.getYear();
				month = dateSerializer.getMonth();
				day = dateSerializer.getDay();

				double amntValue = partialPaymentCursor
						.getDouble(partialPaymentCursor
								.getColumnIndex(PartialPayment.AMOUNT));
				// The pattern prints at most three fraction digits and drops trailing zeros. For
				// example, 12.50 becomes 12.5 in a locale whose separator is a dot. Any dot in the
				// result is then swapped for the locale separator.
				DecimalFormat df = new DecimalFormat("###.###");
				String amnt = df.format(amntValue) + "";
				amnt = amnt.replace(".", decimalSeparator);
				amount.setText(amnt);

				description.setText(partialPaymentCursor
						.getString(partialPaymentCursor
								.getColumnIndex(PartialPayment.DESCRIPTION)));
				lastModifiedDate = partialPaymentCursor
						.getString(partialPaymentCursor
								.getColumnIndex(PartialPayment.MODIFIED_DATE));
			}
		}

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, dateSetListener, year, month, day);
				datePickerDialog.setTitle(R.string.event_date);
				datePickerDialog.show();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (savePartialPayment()) {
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

		// Runs after the optional load, so the field shows either the stored date or today.
		updateDate();

		if (is_update) {

			// Each popup entry is encoded as "label::resource id" so that onItemClick can identify
			// the action by the id rather than by the translated text.
			List<String> menuList = new ArrayList<String>();
			menuList.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			popUpContents = new String[menuList.size()];
			menuList.toArray(popUpContents);

			// event listeners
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
	 * Passes the current amount with a dot separator and flags that the calculator was opened from
	 * a payment. The result comes back through onActivityResult under Utils.CALC_REQUEST.
	 */
	private void showCalculator() {
		Intent intent;
		intent = new Intent(context, Calculator.class);
			intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
			if(amount.getText().toString().length() > 0 ){
				intent.putExtra(PartialPayment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
			}
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	 // Only a calculator response for this request is accepted. Its value arrives with a dot and
	 // is converted back to the locale separator for display.
	 if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) { 
	  Bundle extras = data.getExtras(); 
	  String value = (String) extras.get(Utils.CALC_VALUE);
	  amount.setText(value.replace(".", decimalSeparator)); 
	 } 
	}
	
	/**
	 * Renders the date as day, short month name and year, separated by two spaces each. The field
	 * only displays the date; the stored date comes from the year, month and day fields.
	 */
	private void updateDate() {
		String month_name = Utils.getMonthShortName(month, context);
		String date_string = day + "  " + month_name + "  " + year;
		date.setText(date_string);
	}

	/**
	 * Returns true once the row has been written, and false with a toast if the amount does not
	 * parse. A blank amount is saved as 0. The locale separator is replaced with a dot before the
	 * check; for example, "12,5" in a comma locale becomes "12.5". The parse only validates the
	 * text, and the dotted string itself is what gets stored.
	 */
	private boolean savePartialPayment() {
		boolean isSuccess = false;

		DateSerializer today = new DateSerializer();
		ContentValues values = new ContentValues();

		String amountString = amount.getText().toString();
		if (amountString.trim().equals("")) {
			amountString = "0";
		}

		amountString = amountString.replace(decimalSeparator, ".");
		try {
			Double.parseDouble(amountString);
			values.put(PartialPayment.AMOUNT, amountString);
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			return isSuccess;
		}

		values.put(PartialPayment.EVENT_ID, eventId);

		DateSerializer dateSerializer = new DateSerializer(year, month, day, 0,
				0);
		values.put(PartialPayment.PAID_DATE,
				dateSerializer.getSerializedDate());

		values.put(PartialPayment.DESCRIPTION, description.getText().toString()
				.trim());
		// An update keeps the created date and stamps today as the modified date.
		values.put(is_update ? PartialPayment.MODIFIED_DATE : PartialPayment.CREATED_DATE,
				today.getSerializedDate());

		// An update targets the intent's data URI with the row id appended; an insert always goes
		// to PartialPayment.CONTENT_URI.
		if (is_update) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(),
					partialPaymentId);
			getContentResolver().update(uri, values, null, null);
		} else {
			getContentResolver().insert(PartialPayment.CONTENT_URI, values);
		}
		updateWidget();
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to WidgetProvider with the ids of all its current widgets, so
	 * each one redraws with the changed data.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(this.getApplication())
				.getAppWidgetIds(
						new ComponentName(this.getApplication(),
								WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	protected void onPause() {
		super.onPause();
		// Runs on every pause, including the one that follows finishing after a save or delete.
		Utils.updateAutoPayEvents(getBaseContext());
	};

	// options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.event_option_menu, menu);

		// Adds alternative actions for the current data URI that resolve to AddEvent.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, AddEvent.class), null, intent, 0, null);

		// disable delete option
		if (!is_update) {
			MenuItem menuItem = menu.findItem(R.id.menu_delete);
			menuItem.setEnabled(false);
			menuItem.setVisible(false);
		}

		// disable share option
		MenuItem menuItem = menu.findItem(R.id.menu_share);
		menuItem.setEnabled(false);
		menuItem.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The URI is built before the switch, but only the delete case uses it.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(),
				partialPaymentId);
		switch (item.getItemId()) {
		case R.id.menu_save:
			// Reuses the Save button's click path, so the menu item gets the same validation and
			// only finishes on success.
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
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds a focusable dropdown that lists popUpContents, 160 dp wide converted to pixels, with
	 * this activity as the item click handler. popUpContents must be filled before this is called.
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
		popupWindow.setWidth(Utils.getPixelsFromDips(160, getBaseContext()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	// the adapter where the list values need to be set
	// the adapter contents will be shown as a list
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {
			// set the view and the adapter
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// each item is stored as "text::tag"
				String itemArr[] = (getItem(position)).split("::");

				// Every entry must contain "::", otherwise itemArr[1] does not exist.
				String text = itemArr[0];
				String id = itemArr[1];

				TextView listItem = new TextView(AddPartialPayment.this);

				listItem.setText(text);
				// the tag holds the string resource id of the action
				listItem.setTag(id);

				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};
		return adapter;
	}

	// main on click listener
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The clicked view was created with this activity as its context, which is what makes this
		// cast valid and gives access to the popup to dismiss.
		AddPartialPayment mainActivity = (AddPartialPayment) v.getContext();

		// dismiss the pop up
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.fade_in);
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);

		mainActivity.popupWindowMenu.dismiss();
		String sel = ((TextView) v).getTag().toString();

		// The tag holds the resource id as text and is compared with R.string.menu_delete. The
		// delete path is the same one the options menu uses: remove the row, refresh the widgets,
		// then finish.
		if (Integer.parseInt(sel) == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(),
					partialPaymentId);
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
		}

	}
}
