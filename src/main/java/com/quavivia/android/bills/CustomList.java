/*
 * Lists events whose date falls in a chosen range, optionally filtered to paid or unpaid. It
 * totals paid and unpaid amounts separately for payables and receivables into a summary panel. The
 * range starts as the first through the last day of the current month. Tapping a date row, its
 * field or its title opens a picker, which stores the date in the start or end fields and updates
 * only the shown text. The list is queried again only when the user taps Go, and once at startup
 * after the date text has been filled in. The same filter text is handed to the Export screen.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomList extends Activity {

    /**
     * Holds the four totals; it is shown only when the query returns rows.
     */
    RelativeLayout summaryLayout;
    Button go, export;
    EditText startDate, endDate;
    TextView startDateTitle, endDateTitle;
    RelativeLayout startDateRow, endDateRow;
    Spinner status;
    Context context;
    ListView listView;

    /**
     * Months are zero-based as in Calendar; showStartDate treats a startYear of 0 as "no start
     * date set".
     */
    int startYear = 0, startMonth = 0, startDay = 0;
    /**
     * Set in onCreate to the last day of the current month and changed only by the end-date
     * picker.
     */
    int endYear, endMonth, endDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list);

        context = this;
        TextView titleView = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(titleView, context);
        titleView.setText(R.string.custom_list);
        Button recursive = (Button) findViewById(R.id.recursive_icon);
        Button more = (Button) findViewById(R.id.add);
        more.setVisibility(View.GONE);
        recursive.setVisibility(View.GONE);

        Button back = (Button) findViewById(R.id.style);
        if (Preferences.getIsShownBackButton(context)) {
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

        startDateRow = (RelativeLayout) findViewById(R.id.start_date_row);
        endDateRow = (RelativeLayout) findViewById(R.id.end_date_row);

        startDateTitle = (TextView) findViewById(R.id.start_date_textview);
        endDateTitle = (TextView) findViewById(R.id.end_date_textview);

        listView = (ListView) findViewById(R.id.event_list);
        startDate = (EditText) findViewById(R.id.start_date);
        endDate = (EditText) findViewById(R.id.end_date);
        go = (Button) findViewById(R.id.go);
        export = (Button) findViewById(R.id.export);

        startDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDate();
            }
        });

        endDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDate();
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field and title forward clicks to their row, so all three open the same
                // picker.
                startDateRow.performClick();
            }
        });

        startDateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateRow.performClick();
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateRow.performClick();
            }
        });

        endDateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateRow.performClick();
            }
        });

        status = (Spinner) findViewById(R.id.task_status);

        // updateList matches the selection by its display text, not by position, so these strings
        // decide the filter.
        ArrayList<String> list = new ArrayList<String>();

        list.add(getString(R.string.all));
        list.add(getString(R.string.unpaid));
        list.add(getString(R.string.paid));


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(dataAdapter);
        // Index 0 is "all", so at first no status filter is applied.
        status.setSelection(0);  // default state

        Calendar c = Calendar.getInstance();

        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        // The last day of the current month, for example 30 in April or 29 in February of a leap
        // year.
        endDay = c.getActualMaximum(Calendar.DATE);

        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        // With day 1 of the same month and year, the default range covers the whole current month.
        startDay = 1;

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateList();

            }
        });

        summaryLayout = (RelativeLayout) findViewById(R.id.summary);
        Theme calendarTheme = Preferences.getCalendarTheme(context);
        summaryLayout.setBackgroundResource(calendarTheme.getSummaryBackground());

        // Fills both date fields before the first query so they match the range used by
        // updateList.
        updateStartDate();
        updateEndDate();

        updateList();
    }

    private void showStartDate() {

        // With no start year yet, the picker opens on the end date instead.
        if (startYear == 0) {
            DatePickerDialog datePicker = new DatePickerDialog(this, startDateSetListener, endYear, endMonth, endDay);
            datePicker.show();

        } else {
            DatePickerDialog datePicker = new DatePickerDialog(this, startDateSetListener, startYear, startMonth, startDay);
            datePicker.show();

        }
    }

    private void showEndDate() {
        DatePickerDialog datePicker = new DatePickerDialog(this, endDateSetListener, endYear, endMonth, endDay);
        datePicker.show();
    }

    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // The picker gives a zero-based month, which is stored as-is, in the same form as the
        // Calendar-based defaults.
        public void onDateSet(DatePicker view, int yr, int mon, int d) {
            startYear = yr;
            startMonth = mon;
            startDay = d;
            updateStartDate();
        }
    };

    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int yr, int mon, int d) {
            endYear = yr;
            endMonth = mon;
            endDay = d;
            updateEndDate();
        }
    };

    private void updateStartDate() {
        // The month is passed one-based, so March, stored as 2, is passed as 3.
        String dateString = Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay);

        startDate.setText(dateString);
    }

    private void updateEndDate() {
        String dateString = Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay);
        endDate.setText(dateString);
    }

    void updateList() {

        // The serializer gets the zero-based month. The times 00:00 and 23:59 make both the start
        // day and the end day part of the range.
        DateSerializer startDateSerializer = new DateSerializer(startYear, startMonth, startDay, 0, 0);
        DateSerializer endDateSerializer = new DateSerializer(endYear, endMonth, endDay, 23, 59);

        // The serialized dates are placed unquoted into the SQL text, so the range check compares
        // the stored event dates with these values directly.
        String where = Event.EVENT_DATE + " >= " + startDateSerializer.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + endDateSerializer.getSerializedDate();
        String statusState = this.status.getSelectedItem().toString();


        // status 1 means paid
        if (!statusState.equals(getString(R.string.all))) {
            // "Paid" keeps rows whose status equals TASK_STATE_PAID; "unpaid" keeps every other
            // status value.
            if (statusState.equals(getString(R.string.paid))) {
                where += " AND " + Event.STATUS + " = " + Utils.TASK_STATE_PAID;
            } else {
                where += " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID;
            }
        }

        // The anonymous export listener can only capture a final variable, so it sends this copy
        // of the filter.
        final String fWhere = where;

        String sortOrder = Event.DEFAULT_SORT_ORDER;

        // Sort preference values 1–4 each pick an ordering. Any other value falls back to the
        // default sort order.
        int orderByValue = Preferences.getSortBy(context);

        if (orderByValue == 1) {
            sortOrder = Event.DEFAULT_SORT_ORDER;
        } else if (orderByValue == 2) {
            sortOrder = Event.TYPE + " ASC ";
        } else if (orderByValue == 3) {
            sortOrder = Event.STATUS + " DESC ";
        } else if (orderByValue == 4) {
            sortOrder = Event.EVENT_DATE + " ASC ";
        } else {
            sortOrder = Event.DEFAULT_SORT_ORDER;
        }

        String[] from = new String[]{Event.TITLE};
        int[] to = new int[]{android.R.id.text1, android.R.id.text2};
        // The summary loop reads AMOUNT, STATUS, TYPE and _id by column name, so
        // CalendarStyle.PROJECTION has to include them.
        Cursor eventsCursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, sortOrder);
        // Each call builds a new adapter over a new managed cursor and replaces the list's
        // previous one.
        SimpleCursorAdapter adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, eventsCursor, true, true, from, to);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(getColor(R.color.background_color));
        ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(list_divider);
        // One raw pixel, not converted from dips.
        listView.setDividerHeight(1);

        // The listener is set again on every update; a tap opens AddEvent with the row id as a
        // string under "_id".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Intent i = new Intent(getBaseContext(), AddEvent.class);
                i.putExtra("_id", id + "");
                startActivity(i);
            }
        });

        listView.setOnCreateContextMenuListener(this);

        TextView pPaidView = (TextView) findViewById(R.id.paid_payable);
        TextView pUnpaidView = (TextView) findViewById(R.id.unpaid_payable);
        TextView rPaidView = (TextView) findViewById(R.id.paid_receivables);
        TextView rUnpaidView = (TextView) findViewById(R.id.unpaid_receivables);
        TextView noEvent = (TextView) findViewById(R.id.no_event);

        // The export button and the summary are shown only when at least one event matches.
        if (eventsCursor.getCount() > 0) {
            export.setVisibility(View.VISIBLE);
            export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, Export.class);
                    // Export receives the same WHERE text and this screen's title, so it works on
                    // the rows listed here.
                    i.putExtra("where", fWhere);
                    i.putExtra("title", getString(R.string.custom_list));
                    startActivity(i);
                }
            });

            // Running totals for payable paid, payable unpaid, receivable paid and receivable
            // unpaid.
            double pPaid = 0, pUnpaid = 0, rPaid = 0, rUnpaid = 0;

            // The list's setAdapter may have moved the cursor (outside touch mode), so iteration
            // starts again before the first row for every event to be counted.
            eventsCursor.moveToPosition(-1);
            while (eventsCursor.moveToNext()) {

                double amount = eventsCursor.getDouble(eventsCursor.getColumnIndex(Event.AMOUNT));

                int status = eventsCursor.getInt(eventsCursor.getColumnIndex(Event.STATUS));

                int type = eventsCursor.getInt(eventsCursor.getColumnIndex(Event.TYPE));

                // type 1 is payable, status 1 is paid
                if (type == Utils.TYPE_PAYABLE) {
                    if (status == Utils.TASK_STATE_PAID) {
                        pPaid += amount;
                    } else {

                        // For an event that is not fully paid, any partial payment counts toward
                        // paid and the remaining balance toward unpaid. For example, an amount of
                        // 100 with 30 paid adds 70 to unpaid and 30 to paid. If the partial
                        // payment is 100 or more, nothing is left to add to unpaid and the partial
                        // sum still goes to paid.
                        double paidAmountValue = DBProvider.getPaidPartialAmount(context, eventsCursor.getLong(eventsCursor.getColumnIndex("_id")));

                        double pendingAmountVal = amount - paidAmountValue;

                        if (pendingAmountVal > 0) {
                            pUnpaid += amount - paidAmountValue;
                        }

                        pPaid += paidAmountValue;
                    }
                } else {
                    // A receivable marked paid adds its full amount to rPaid and skips the
                    // partial-payment lookup.
                    if (status == Utils.TASK_STATE_PAID) {
                        rPaid += amount;
                    } else {
                        // Same partial rule as for payables: a receivable of 50 with 20 paid adds
                        // 30 to rUnpaid and 20 to rPaid.
                        double paidAmountValue = DBProvider.getPaidPartialAmount(context, eventsCursor.getLong(eventsCursor.getColumnIndex("_id")));
                        double pendingAmountVal = amount - paidAmountValue;

                        if (pendingAmountVal > 0) {
                            rUnpaid += amount - paidAmountValue;
                        }

                        rPaid += paidAmountValue;

                    }
                }


            }

            pPaidView.setText(getString(R.string.paid) + ": " + Preferences.getFormattedCurrency(context, pPaid + ""));
            pUnpaidView.setText(getString(R.string.unpaid) + ": " + Preferences.getFormattedCurrency(context, pUnpaid + ""));

            // Labels join type and state, such as payable, paid, then the amount. Each total is
            // turned into text by string concatenation before formatting, so 70 arrives as "70.0".
            pPaidView.setText(getString(R.string.payable) + " " + getString(R.string.paid) + ": " + Preferences.getFormattedCurrency(context, pPaid + ""));
            pUnpaidView.setText(getString(R.string.payable) + " " + getString(R.string.unpaid) + ": " + Preferences.getFormattedCurrency(context, pUnpaid + ""));

            rPaidView.setText(getString(R.string.receivable) + " " + getString(R.string.paid) + ": " + Preferences.getFormattedCurrency(context, rPaid + ""));
            rUnpaidView.setText(getString(R.string.receivable) + " " + getString(R.string.unpaid) + ": " + Preferences.getFormattedCurrency(context, rUnpaid + ""));


            summaryLayout.setVisibility(View.VISIBLE);
            noEvent.setVisibility(View.GONE);


        } else {
            // INVISIBLE keeps the export button's space in the layout, while GONE on the summary
            // removes it.
            summaryLayout.setVisibility(View.GONE);
            noEvent.setVisibility(View.VISIBLE);
            export.setVisibility(View.INVISIBLE);
        }

    }


}
