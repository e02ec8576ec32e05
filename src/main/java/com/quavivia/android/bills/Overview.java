/*
 * Shows a dashboard of bill counts and totals, placed behind a password dialog when a password is
 * stored. onCreate either loads the figures and sets alarms at once, or builds a non-cancelable
 * dialog whose OK button compares the entry with the stored password. A wrong entry dismisses the
 * dialog and reruns onCreate, which rebuilds the dialog with an error message and the stored hint.
 * The fields isIncorrectPassword and isPasswordDialogVisible carry this state across those reruns
 * and tell onResume whether loadContent may run. loadContent also links taps on the figures to
 * bill lists or to other tabs of the parent Main activity.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.reminder.AlarmScheduler;

import java.util.Calendar;

public class Overview extends Activity
{
	EditText passwordText;
	AlertDialog.Builder builder;
	Context context;
	Dialog passwordDialog;
	/**
	 * Set after a wrong entry so the rebuilt dialog shows the incorrect-password message and the
	 * hint toast. It is cleared on a correct entry.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * True while the password dialog is showing. onCreate builds a new dialog only when it is
	 * false, and onResume skips loading data while it is true.
	 */
	boolean isPasswordDialogVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.overview);
		
		Intent intent = getIntent();

		// Defaults the intent data to the events URI. onPrepareOptionsMenu later builds its
		// alternative-action intent from this data.
		if(intent.getData()==null)
		{
			intent.setData(Event.CONTENT_URI);
		}
		
		TextView title = (TextView) findViewById(R.id.title);

		Utils.setTitleFont(title, context);
		
		Button addButton = (Button)findViewById(R.id.add);
		Button recursiveButton = (Button)findViewById(R.id.recursive_icon);
		Button listStyle=(Button)findViewById(R.id.style);
		
		listStyle.setVisibility(Button.GONE);
		
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				startActivity(intent);
			}
		});
		
		recursiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getBaseContext(), RecursiveList.class);
				startActivity(intent);
			}
		});
		
		// With no password stored, content loads and alarms are set right away. onResume then
		// calls loadContent again, so on a normal start it runs twice.
		if(Preferences.getPassword(getBaseContext()) == null)
		{
			loadContent();
			setAlarm();
		}
		else if(!isPasswordDialogVisible)
		{
			passwordDialog = new Dialog(context, R.style.FullHeightDialog);
			passwordDialog.setContentView(R.layout.password_dialog);
			// Because the dialog is not cancelable, back does not simply close it. The key
			// listener below handles back by finishing the activity.
			passwordDialog.setCancelable(false);

			TextView title_text=(TextView)passwordDialog.findViewById(R.id.title);
			title_text.setText(R.string.security);
			
			TextView message = (TextView) passwordDialog.findViewById(R.id.tvmessagedialogtext);
			passwordText = (EditText) passwordDialog.findViewById(R.id.passwordtext);
			Button ok = (Button) passwordDialog.findViewById(R.id.bmessageDialogYes);

			if(isIncorrectPassword)
			{
				message.setText(R.string.incorrect_password);
			}
			else
			{
				message.setText(R.string.enter_password);
			}
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Back dismisses the dialog if it is showing and ends the activity. Returning
					// false leaves the key event unconsumed.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						if(isPasswordDialogVisible)
						{
							passwordDialog.dismiss();
						}
						finish();
					}
					
					return false;
				}
			});

			ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String enteredPassword = passwordText.getText().toString();
					String appPassword = Preferences.getPassword(getBaseContext());

					// appPassword is read again at click time, not captured when the dialog was
					// built.
					if(enteredPassword.equals(appPassword))
					{
						passwordDialog.dismiss();
						loadContent();
						isIncorrectPassword = false;
						isPasswordDialogVisible = false;
						setAlarm();
					}
					else
					{
						passwordDialog.dismiss();
						isIncorrectPassword = true;
						// The visible flag must be false before onCreate reruns, because onCreate
						// builds a dialog only in that case. isIncorrectPassword makes the new
						// dialog show the error text.
						isPasswordDialogVisible = false;
						onCreate(null);
					}
				}
			});
			passwordDialog.show();
			// Set after show so that onResume, which follows onCreate, sees the dialog and does
			// not load data behind it.
			isPasswordDialogVisible = true;

			if(isIncorrectPassword)
			{
				String hint = Preferences.getPasswordHint(context);

				// The hint appears only after a wrong entry, and only when a non-empty hint is
				// stored.
				if(hint != null && hint.length() > 0)
				{
					Toast.makeText(context, getResources().getString(R.string.hint) + " : " + hint, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Reads the stored hour and minute and schedules the alarm once with each value of the boolean
	 * flag.
	 */
	protected void setAlarm()
	{
		int AlarmHour	=	Preferences.getAlarmHours(context);
		int AlarmMin  =   Preferences.getAlarmMinutes(context);
		
		AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
		AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
	}
	
	void loadContent()
	{
		// Runs before the queries below, so the totals are read after any changes the update
		// makes.
		Utils.updateAutoPayEvents(getBaseContext());

		TextView total_bills				= (TextView) findViewById(R.id.total_bills);

		TextView paid_payable_amount	= (TextView) findViewById(R.id.paid_payable_amount);
		TextView paid_receivable_amount	= (TextView) findViewById(R.id.paid_receivable_amount);
		
		TextView unpaid_payable_amount		= (TextView) findViewById(R.id.unpaid_payable_amount);
		TextView unpaid_receivable_amount	= (TextView) findViewById(R.id.unpaid_receivable_amount);
		
		TextView month_payable_amount	= (TextView) findViewById(R.id.month_payable_amount);
		TextView month_receivable_amount= (TextView) findViewById(R.id.month_receivable_amount);
		
		TextView balance_amount	= (TextView) findViewById(R.id.balance);
		
		TextView currentMonthText	= (TextView) findViewById(R.id.currentMonthTextView);
		
		total_bills.setText(DBProvider.getTotalBillsCount(context) + "");

		// status: 1 = paid, 2 = unpaid; type: 1 = payable, 2 = receivable
		double paidPayableAmount		= DBProvider.getTotalAmount(context, Utils.TASK_STATE_PAID, Utils.TYPE_PAYABLE);
		double paidReceivableAmount		= DBProvider.getTotalAmount(context, Utils.TASK_STATE_PAID, Utils.TYPE_RECEIVABLE);
		
		double unpaidPayableAmount		= DBProvider.getTotalAmount(context, Utils.TASK_STATE_UNPAID, Utils.TYPE_PAYABLE);
		double unpaidReceivableAmount	= DBProvider.getTotalAmount(context, Utils.TASK_STATE_UNPAID, Utils.TYPE_RECEIVABLE);
		
		// Only paid amounts count toward the balance. For example, paid receivables of 500 and
		// paid payables of 200 give 300, shown in the receivable colour. A negative result uses
		// the payable colour, and exactly zero uses the neutral description colour.
		double balanceAmount	= paidReceivableAmount - paidPayableAmount;
		
		paid_payable_amount.setText(Preferences.getFormattedCurrency(context, paidPayableAmount+""));
		paid_receivable_amount.setText(Preferences.getFormattedCurrency(context, paidReceivableAmount+""));
		unpaid_payable_amount.setText(Preferences.getFormattedCurrency(context, unpaidPayableAmount+""));
		unpaid_receivable_amount.setText(Preferences.getFormattedCurrency(context, unpaidReceivableAmount+""));
		
		balance_amount.setText(Preferences.getFormattedCurrency(context, balanceAmount+""));
		
		// highlight balance value based on the amount value
		if(balanceAmount>0)
			balance_amount.setTextColor(getResources().getColor(R.color.receivable));
		else if(balanceAmount<0)
			balance_amount.setTextColor(getResources().getColor(R.color.payable));
		else
			balance_amount.setTextColor(getResources().getColor(R.color.main_screen_description));
		
		// getting current month dates to calculate current month transactions 
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Moving to the first of the month makes getActualMaximum return that month's last day,
		// for example 30 in a thirty-day month.
		cal.set(year, month, 1);
		int maximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		//Serializing dates in order to query db based on date
		DateSerializer ds = new DateSerializer(year, month, 1, 0, 0);
		// The range runs from day 1 at 00:00 to the last day at 23:59. The count and both monthly
		// totals use it.
		DateSerializer de = new DateSerializer(year, month, maximum, 23, 59);
		// Selects events whose date lies within the month, inclusive at both ends. Only the number
		// of matching rows is used.
		String selection=Event.EVENT_DATE+" >= "+ds.getSerializedDate()+" AND "+Event.EVENT_DATE+" <= "+de.getSerializedDate();
		Cursor cursor = getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, selection, null,null);
		// The count stays 0 when the query returns null, which leaves the month label without a
		// count.
		int numberOfRecords = 0;
		// The cursor is closed right after counting, and any error from close is ignored.
		if(cursor != null)
		{
			numberOfRecords = cursor.getCount();
			try
			{
				cursor.close();
			}
			catch(Exception e)
			{
				
			}
		}
		//Current month text view
		if(numberOfRecords>1)
			currentMonthText.setText(getResources().getString(R.string.current_month)+" - "+numberOfRecords+" bills");
		else if(numberOfRecords==1)
			currentMonthText.setText(getResources().getString(R.string.current_month)+" - "+numberOfRecords+" bill");
		else
			currentMonthText.setText(getResources().getString(R.string.current_month));
		// Month totals use the same range as the count but are split only by type, not by paid
		// status.
		month_payable_amount.setText(Preferences.getFormattedCurrency(context, DBProvider.getAmountByDates(context, Utils.TYPE_PAYABLE,ds.getSerializedDate(), de.getSerializedDate()) + ""));
		month_receivable_amount.setText(Preferences.getFormattedCurrency(context, DBProvider.getAmountByDates(context, Utils.TYPE_RECEIVABLE,ds.getSerializedDate(), de.getSerializedDate()) + ""));
		paid_payable_amount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it	=	new Intent(context, ViewBills.class);
				// The type and status codes are passed as strings. Type 1 with status 1 lists paid
				// payables.
				it.putExtra(Event.TYPE, "1");
				it.putExtra(Event.STATUS, "1");
				startActivity(it);
			}
		});
		paid_receivable_amount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it	=	new Intent(context, ViewBills.class);
				// Type 2 with status 1 lists paid receivables.
				it.putExtra(Event.TYPE, "2");
				it.putExtra(Event.STATUS, "1");
				startActivity(it);
			}
		});
		month_payable_amount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchToListTab();
			}
		});
		month_receivable_amount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchToListTab();
			}
		});
		
		total_bills.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchToBillsTab();
			}
		});
	}
	
	void switchToListTab()
	{
		// Requires this activity to run as a tab inside Main. getParent() must return a Main or
		// the cast fails. Index 3 is the tab opened from the monthly amounts.
		Main activity	= (Main)getParent();
		activity.getTabHost().setCurrentTab(3);
	}
	
	void switchToBillsTab(){
		// Switch to bills tab
		Main activity	= (Main)getParent();
		// Index 1 is the tab opened from the total bill count, with the same requirement for a
		// Main parent.
		activity.getTabHost().setCurrentTab(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// While the dialog is showing, data loads only after the correct password is entered.
			if(!isPasswordDialogVisible)
			{
				loadContent();
			}
		}
		catch(Exception e)
		{
			// On any failure while loading, the wrong-password flag is reset and onCreate reruns.
			// This gives either a fresh screen or a fresh prompt without the error message.
			isIncorrectPassword = false;
			onCreate(null);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls, such as the one in onPrepareOptionsMenu,
		// see its data. The figures are then reloaded.
		setIntent(intent);
		loadContent();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt on every preparation, so the lock item tracks whether a password is
		// currently stored.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
		
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
		
		if(Preferences.getPassword(getBaseContext()) == null)
		{
			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(false);
			lockItem.setVisible(false);
		}
		else
		{
			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(true);
			lockItem.setVisible(true);
		}
		
		// Today and go-to are always hidden on this screen.
		MenuItem todayItem = menu.findItem(R.id.menu_today);
		todayItem.setEnabled(false);
		todayItem.setVisible(false);
		
		MenuItem goToItem = menu.findItem(R.id.menu_goto);
		goToItem.setEnabled(false);
		goToItem.setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_lock:
			{
				// Locking finishes this activity and consumes the selection.
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
