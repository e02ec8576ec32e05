/*
 * Lets the user delete many bills at once by choosing a date range, a paid status and a bill type.
 * onCreate wires the two date fields to date pickers, whose listeners write the shared start and
 * end year, month and day fields and refresh the shown text. The delete button calls
 * showBulkDeletePrompt, which turns those fields and both spinner selections into a where clause,
 * collects the matching event ids from the content provider and asks for confirmation. Confirming
 * passes the ids to bulkDelete, which deletes each row by its own URI behind a non-cancelable
 * progress dialog and reports the count in a toast.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.ArrayList;
import java.util.Calendar;

public class BulkDelete extends Activity {

	Context context;
	Button delete;
	Spinner status;
	Spinner type;

	/**
	 * Start of the range, with the month zero-based as in Calendar; onCreate sets it to the first
	 * day of the current month before the user picks anything.
	 */
	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;

	EditText startDate;
	EditText endDate;

	/**
	 * End of the range, zero-based month, set to today's date in onCreate and changed only by
	 * endDateSetListener.
	 */
	int endMonth, endYear, endDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bulk_delete);

		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.bulk_delete_title);

		Button recursive = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursive.setVisibility(View.GONE);
		
		Button back = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference allows it, and pressing it just
		// finishes this activity.
		if(Preferences.getIsShownBackButton(this.getBaseContext())) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					BulkDelete.this.finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}
			

		startDate = (EditText) findViewById(R.id.start_date);
		endDate = (EditText) findViewById(R.id.end_date);
		delete = (Button) findViewById(R.id.delete);

		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});

		// Only the text of these three entries matters: showBulkDeletePrompt compares the selected
		// string with the same string resources, not with the position.
		status = (Spinner) findViewById(R.id.task_status);
		ArrayList<String> array = new ArrayList<String>();

		array.add(getString(R.string.all));
		array.add(getString(R.string.unpaid));
		array.add(getString(R.string.paid));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, array) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				CheckedTextView tv = (CheckedTextView) v;
				if (tv != null) {
					// Every status item is shown in black
					if (position == 1) {
						tv.setTextColor(getColor(R.color.black));
					} else if (position == 2) {
						tv.setTextColor(getColor(R.color.black));
					} else {
						tv.setTextColor(getColor(R.color.black));
					}
				}
				return v;
			}
		};

		status.setAdapter(adapter);
		status.setSelection(0);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		type = (Spinner) findViewById(R.id.type);
		ArrayList<String> typeArray = new ArrayList<String>();

		typeArray.add(getString(R.string.all));
		typeArray.add(getString(R.string.payable));
		typeArray.add(getString(R.string.receivable));

		// Shows "All" in black and the payable and receivable entries in their own colors in the
		// open dropdown list.
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, typeArray) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				CheckedTextView tv = (CheckedTextView) v;
				if (tv != null) {
					if (position == 0) {
						// "All" in black
						tv.setTextColor(getColor(R.color.black));
					} else if (position == 1) {
						// Payable in its own color
						tv.setTextColor(getColor(R.color.payable));
					} else if (position == 2) {
						// Receivable in its own color
						tv.setTextColor(getColor(R.color.receivable));
					}
				}
				return v;
			}
		};

		
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		type.setAdapter(typeAdapter);
		type.setSelection(0);

		// Defaults cover the current month up to today, e.g. on 14 March the range is 1 March to
		// 14 March.
		Calendar calendar = Calendar.getInstance();
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DATE);

		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay =1;
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBulkDeletePrompt();
			}
		});

		// Fills both fields from the defaults so the range is visible before either picker is
		// opened.
		updateStartDate();
		updateEndDate();
	}

	/**
	 * Opens the picker on the current start date, or on the end date when no start year has been
	 * set.
	 */
	private void showStartDate() {
		if (startYear == 0) {
			DatePickerDialog dialog = new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay);
			dialog.show();
		} else {
			DatePickerDialog dialog = new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay);
			dialog.show();
		}
	}

	private void showEndDate() {
		DatePickerDialog dialog = new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay);
		dialog.show();
	}

	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int mon, int d) {

			startYear = yr;
			startMonth = mon;
			startDay = d;
			updateStartDate();
		}
	};

	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int mon, int d) {
			endYear = yr;
			endMonth = mon;
			endDay = d;
			updateEndDate();
		}
	};

	private void updateStartDate() {
		// Converts the zero-based month held in the fields to one-based for display, e.g. March is
		// stored as 2 and passed as 3.
		String date = Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay);
		startDate.setText(date);
	}

	private void updateEndDate() {
		String date = Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay);
		endDate.setText(date);
	}

	protected void showBulkDeletePrompt() {
		// Start uses 00:00 and end uses 23:59 so both end days are included whole; the clause
		// compares the serialized values with >= and <=.
		DateSerializer startDateSer = new DateSerializer(startYear, startMonth, startDay, 0, 0);
		DateSerializer endDateSer = new DateSerializer(endYear, endMonth, endDay, 23, 59);

		String where = Event.EVENT_DATE + " >= " + startDateSer.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= "
				+ endDateSer.getSerializedDate();

		// "All" adds no status filter; "Paid" keeps only paid rows, and any other choice (unpaid)
		// keeps every row whose status is not paid.
		String statusState = status.getSelectedItem().toString();
		if (!statusState.equals(getString(R.string.all))) {
			if (statusState.equals(getString(R.string.paid))) {
				where += " AND " + Event.STATUS + " = " + Utils.TASK_STATE_PAID;
			} else {
				where += " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID;
			}
		}

		// As with status, "Payable" matches the payable type exactly and the remaining choice
		// (receivable) matches every type other than payable.
		String typeState = type.getSelectedItem().toString();
		if (!typeState.equals(getString(R.string.all))) {
			if (typeState.equals(getString(R.string.payable))) {
				where += " AND " + Event.TYPE + " = " + Utils.TYPE_PAYABLE;
			} else {
				where += " AND " + Event.TYPE + " != " + Utils.TYPE_PAYABLE;
			}
		}

		String[] PROJECTION = new String[] { Event.TITLE };

		int[] TO = new int[] { android.R.id.text1, android.R.id.text2 };

		// Query the events within the selected range
		Cursor eventCursor = getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

		// The ids are copied into an array so the cursor can be closed now, while the confirmation
		// dialog still holds the exact rows to delete.
		int n = eventCursor.getCount();

		long[] ids = new long[n];

		for (int i = 0; i < n; i++) {
			eventCursor.moveToPosition(i);
			ids[i] = eventCursor.getLong(eventCursor.getColumnIndex(BaseColumns._ID));
		}

		try {
			if (eventCursor != null) {
				eventCursor.close();
			}
		} catch (Exception e) {
		}

		// With no matching rows only a toast is shown and no dialog opens.
		if (n < 1) {
			Toast.makeText(context, "No Bills to delete", Toast.LENGTH_LONG).show();
		} else {
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			Resources res = context.getResources();
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);

			title.setText(R.string.bulk_delete_title);
			String eventString;
			// Picks singular or plural wording from the count, e.g. 1 gives "1 bill will be
			// deleted", 3 gives "3 bills will be deleted".
			if (n == 1) {
				eventString = n + " bill will be deleted. " + "Do you want to delete?";
			} else {
				eventString = n + " bills will be deleted. " + "Do you want to delete?";
			}
			message.setText(eventString);

			yes.setText(res.getString(R.string.yes));
			no.setText(res.getString(R.string.no));

			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The confirmation is dismissed first so that only the progress dialog is on
					// screen while rows are deleted.
					dialog.dismiss();

					bulkDelete(ids);
				}
			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Deletes every id in order on the calling thread, showing a progress dialog that cannot be
	 * cancelled until the loop ends, then toasts how many ids were passed in.
	 */
	void bulkDelete(long[] ids) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.progress_dialog_layout, null);

		TextView tv = (TextView) layout.findViewById(R.id.textView9);

		final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.progressBar);

		b.setView(layout);
		b.setCancelable(false);
		final AlertDialog dialog = b.create();
		dialog.show();

		ContentResolver cr = getContentResolver();

		// Each row is removed through its own id-appended URI; the text and bar use the zero-based
		// index, so for 4 ids the bar goes 0, 25, 50, 75.
		for (int i = 0; i < ids.length; i++) {
			Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, ids[i]);
			cr.delete(uri, null, null);
			tv.setText("Deleting : " + i + "/" + ids.length);
			pb.setProgress(i * 100 / ids.length);
		}

		dialog.dismiss();

		// Singular or plural message, based on the array length.
		if (ids.length == 1) {
			Toast.makeText(context, "Deleted 1 bill", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "Deleted " + ids.length + " bills", Toast.LENGTH_LONG).show();
		}
	}

}
