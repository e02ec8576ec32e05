/*
 * Builds the data for an expandable list of bills with overdue, today and next-ten-days groups,
 * and draws its header and bill rows. The constructor reads every category to map ids to names and
 * colors, then walks the event cursor once. It turns each event into a tab-separated record and
 * puts it in a group by comparing its serialized date with today's. The records go into a
 * rectangular array with one row per group, and getGroupView and getChildView split them again on
 * tabs to show totals, dates and due-day counts. The mark-as-paid button on an unpaid row writes
 * the paid date and status back through the content resolver.
 */
package com.quavivia.android.bills;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Groups are fixed and each child is a string of nine tab-separated fields in this order: id,
 * title, category name, date as year-month-day, amount, type, status, category color and
 * description. The constructor writes them, and getChildId, getChildView and getGroupView read
 * them by these indexes, so any change to the order must be made in all four places.
 */
public class SimpleCursorOverviewList extends BaseExpandableListAdapter {

    private Context context;

    /**
     * The three group titles, always in the order overdue, today, next ten days, whatever order
     * the events arrived in; getChildView and getGroupView compare them with the resource strings
     * to pick styling.
     */
    String[] arrGroupelements;
    /**
     * One row per group, each as wide as the largest group; slots past a group's records stay
     * null, and an empty group holds a single empty string in slot 0, and getChildView hides both.
     */
    String[][] arrChildelements;
    /**
     * Set by the click handler and read later by the date listener, so a date that is set updates
     * the event of the most recent mark-as-paid click.
     */
    Long eventId;
    ContentResolver cr;
    /**
     * The adapter itself, kept so the anonymous date listener can call notifyDataSetChanged.
     */
    BaseExpandableListAdapter adapter;
    Resources resources;
    /**
     * Requeried after a bill is marked paid; the records in the arrays are built from it only in
     * the constructor.
     */
    Cursor cursor;
    int orderType;

    /**
     * Reads all rows synchronously and runs one partial-payment lookup per event that is not paid;
     * the cursor must provide the _id, title, category id, date, amount, status, type and
     * description columns.
     */
    public SimpleCursorOverviewList(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.cr = context.getContentResolver();
        adapter = SimpleCursorOverviewList.this;

        List<String> headerlist = new ArrayList<String>();
        this.resources = context.getResources();
        int maxchildCount = 0;
        HashMap<Long, String> categories = new HashMap<Long, String>();
        HashMap<Long, Integer> categoriesColors = new HashMap<Long, Integer>();
        // Category names and colors are copied into maps so each event below is resolved in memory
        // instead of by another query.
        Cursor allCategoriesCursor = context.getContentResolver().query(Category.CONTENT_URI,
                CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
        int count = 0;
        // Steps through exactly getCount rows from the first, so an empty category table leaves
        // both maps empty without reading a row.
        for (allCategoriesCursor.moveToFirst(); count < allCategoriesCursor.getCount(); count++) {
            long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
            String categoryName = allCategoriesCursor.getString(allCategoriesCursor
                    .getColumnIndex(Category.CATERGORY_NAME));
            int color = allCategoriesCursor.getInt(allCategoriesCursor
                    .getColumnIndex(Category.COLOR));
            categories.put(catId, categoryName);
            categoriesColors.put(catId, color);
            allCategoriesCursor.moveToNext();
        }
        if (allCategoriesCursor != null) {
            allCategoriesCursor.close();
        }
        // Today is serialized with hour and minute zero, and events are grouped by comparing these
        // long values.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayYear = calendar.get(Calendar.YEAR);
        int todayDay = calendar.get(Calendar.DATE);
        DateSerializer todayDateSerializer = new DateSerializer(todayYear, todayMonth, todayDay, 0, 0);
        int childCount = 0;
        HashMap<String, String> headerData = new HashMap<String, String>();
        String overdueString = resources.getString(R.string.overdue);
        String todayString = resources.getString(R.string.today);
        String nextTenDaysString = resources.getString(R.string.next_ten_days);
        // getCount is checked first so an empty cursor skips the loop; all three groups are still
        // created after it.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {

            do {
                String eventName = cursor.getString(cursor.getColumnIndex(Event.TITLE));
                long categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
                String categoryName = categories.get(categoryId);
                // Events without a known category get -1, which is Color.WHITE as an ARGB int; a
                // stored color of 0 is also turned into -1, so both kinds of row get a white
                // stripe.
                int categoryColor = -1;
                if (categoryName == null) {
                    categoryName = context.getResources().getString(R.string.no_category);
                } else {
                    categoryColor = categoriesColors.get(categoryId);
                    if (categoryColor == 0) {
                        categoryColor = -1;
                    }
                }
                long eventDate = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
                DateSerializer dateSerializer = new DateSerializer(eventDate);
                int year = dateSerializer.getYear();
                int month = dateSerializer.getMonth();
                int day = dateSerializer.getDay();
                // The month is kept as DateSerializer returns it; getChildView builds the same
                // serializer from these parts and adds one only when formatting the date.
                String dateString = year + "-" + month + "-" + day;
                double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
                int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                String amountString = amount + "";
                // Bills that are not paid show what is still due: with an amount of 100 and 40
                // already paid, the string becomes 60.0; if partial payments reach or exceed the
                // amount, 100.0 is kept.
                if (status != Utils.TASK_STATE_PAID) {
                    double paidAmountValue = DBProvider.getPaidPartialAmount(context,
                            cursor.getLong(cursor.getColumnIndex("_id")));
                    double pendingAmountVal = amount - paidAmountValue;
                    if (pendingAmountVal < 0) {
                        amountString = amount + "";
                    } else if (pendingAmountVal > 0) {
                        amountString = pendingAmountVal + "";
                    } else {
                        amountString = amount + "";
                    }
                }
                int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
                String description = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
                if (description == null) {
                    description = "";
                }
                String headerValue;
                // A date before today is overdue, a value equal to today's is today, and every
                // later date the cursor returns goes to the next-ten-days group.
                if (dateSerializer.getSerializedDate() < todayDateSerializer.getSerializedDate()) {
                    headerValue = overdueString;
                } else if (dateSerializer.getSerializedDate() == todayDateSerializer
                        .getSerializedDate()) {
                    headerValue = todayString;
                } else if (dateSerializer.getSerializedDate() > todayDateSerializer
                        .getSerializedDate()) {
                    headerValue = nextTenDaysString;
                } else {
                    headerValue = overdueString;
                }
                // Tabs and line breaks are replaced before joining, because a tab inside a field
                // would shift every later index when the record is split on "\t", and a line break
                // would split the record when the group is split on "\n".
                eventName = eventName.replace("\t", " ").replace("\n", " ").trim();
                categoryName = categoryName.replace("\t", " ").replace("\n", " ").trim();
                dateString = dateString.replace("\t", " ").trim();
                description = description.replace("\t", " ").replace("\n", " ").trim();

                // Each child is stored as one tab-separated record
                String data = cursor.getLong(cursor.getColumnIndex("_id")) + "\t" + eventName
                        + "\t" + categoryName + "\t" + dateString + "\t" + amountString + "\t"
                        + type + "\t" + status + "\t" + categoryColor + "\t" + description;

                // headerlist records which groups have been seen; childCount counts rows since the
                // last new group and maxchildCount keeps the largest such run, which equals the
                // largest group when the cursor delivers each group's rows together, as a date
                // order does.
                if (!headerlist.contains(headerValue)) {
                    headerlist.add(headerValue);
                    headerData.put(headerValue, data);
                    maxchildCount = Math.max(maxchildCount, childCount);
                    childCount = 1;
                } else {
                    String dataValue = "";
                    if (headerData.get(headerValue) != null) {
                        // Records of one group are joined with line breaks and split again after
                        // the loop.
                        dataValue = headerData.get(headerValue) + "\n";
                    }
                    dataValue += data;
                    headerData.put(headerValue, dataValue);
                    childCount++;
                }
            } while (cursor.moveToNext());
        }

        // Takes in the run of the last group, which no later new header closed.
        maxchildCount = Math.max(maxchildCount, childCount);
        // The list is rebuilt in a fixed order so all three groups exist even when no event fell
        // into them.
        headerlist.clear();
        headerlist.add(overdueString);
        headerlist.add(todayString);
        headerlist.add(nextTenDaysString);
        arrGroupelements = headerlist.toArray(new String[headerlist.size()]);
        // Example: two overdue events, one today and none upcoming give maxchildCount 2 and a 3x2
        // array holding [r1, r2], [r3, null] and ["", null]; with no events at all every row has
        // length 0.
        arrChildelements = new String[arrGroupelements.length][maxchildCount];
        int headerIndex = 0;
        for (String value : arrGroupelements) {
            String data = headerData.get(value);
            if (data == null) {
                data = "";
            }
            String[] childData = data.split("\n");
            // Records beyond the row width are not copied.
            for (int i = 0; i < childData.length && i < arrChildelements[headerIndex].length; i++) {
                arrChildelements[headerIndex][i] = childData[i];
            }
            headerIndex++;
        }
    }

    /**
     * Returns the raw record, which is null or empty for padding slots.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return arrChildelements[groupPosition][childPosition];
    }

    /**
     * Parses the id from the first field; padding slots and parse failures yield 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        long id = 0;
        try {
            String childData = arrChildelements[groupPosition][childPosition];
            if (childData != null && childData != "") {
                id = Long.parseLong(childData.split("\t")[0].trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given, so each branch below must reset every view an
        // earlier use may have changed.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.list_item, null);

        }

        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        TextView priorityColor = (TextView) convertView.findViewById(R.id.priority_color);
        View bottomLine = convertView.findViewById(R.id.bottom_line);
        TextView dueDays = (TextView) convertView.findViewById(R.id.due_days);
        // Made visible first because the today case and the empty-row case hide it on an earlier
        // use of the same view.
        dueDays.setVisibility(View.VISIBLE);

        try {
            String childData = arrChildelements[groupPosition][childPosition];
            // A null or empty record is a padding slot and is hidden in the else branch.
            if (childData != null && childData.length() != 0) {
                String data[] = childData.split("\t");

                title.setText(data[1]);

                String eventName = data[1];
                title.setText(eventName);

                double money = 0;
                try {
                    // An amount field that is not a number shows as zero.
                    money = Double.parseDouble(data[4].trim());
                } catch (Exception e) {
                }
                amount.setText(Preferences.getFormattedCurrency(context, money + ""));

                int statusState = Integer.parseInt(data[6]);
                if (statusState == Utils.TASK_STATE_UNPAID) {
                    String statusStr = resources.getString(R.string.mark_as_paid);
                    status.setTextColor(Color.WHITE);
                    status.setText(statusStr);
                    status.setBackgroundResource(R.drawable.paid_buton_selector);
                    // The event id is stored in the tag so the click handler can read it from the
                    // view it receives.
                    long tagId = Long.parseLong(data[0]);
                    status.setTag(tagId + "");
                } else if (statusState == Utils.TASK_STATE_PAID) {
                    String statusStr = resources.getString(R.string.status_paid);
                    int color = resources.getColor(R.color.paid);
                    status.setTextColor(color);
                    status.setText(statusStr);
                    status.setBackgroundColor(Color.TRANSPARENT);
                    // A recycled row may still carry the mark-as-paid handler of an unpaid bill.
                    status.setOnClickListener(null);
                    status.setClickable(false);
                }

                if (statusState == Utils.TASK_STATE_UNPAID) {
                    // On click the handler loads the event, opens a date picker at its due date
                    // and waits; nothing is written until a date is set.
                    status.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                if (view.getTag() != null) {
                                    String IdString = view.getTag().toString();
                                    eventId = Long.parseLong(IdString);
                                    if (eventId != 0) {
                                        String condition = "_id = " + eventId;
                                        Cursor eventCursor = cr.query(Event.CONTENT_URI,
                                                CalendarStyle.PROJECTION, condition, null,
                                                Event.DEFAULT_SORT_ORDER);
                                        // If no row matches the id, no dialog opens and the cursor
                                        // is just closed.
                                        if (eventCursor.getCount() != 0) {
                                            eventCursor.moveToFirst();
                                            DateSerializer dateSerializer = new DateSerializer(
                                                    eventCursor.getLong(eventCursor
                                                            .getColumnIndex(Event.EVENT_DATE)));
                                            int year = dateSerializer.getYear();
                                            int month = dateSerializer.getMonth();
                                            int day = dateSerializer.getDay();
                                            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int yr,
                                                        int mon, int d) {
                                                    // The chosen date is stored with hour and minute
                                                    // zero, like the dates the constructor compares.
                                                    DateSerializer dateSerializer = new DateSerializer(
                                                            yr, mon, d, 0, 0);
                                                    Uri uri = ContentUris.withAppendedId(
                                                            Event.CONTENT_URI, eventId);
                                                    ContentValues values = new ContentValues();
                                                    values.put(Event.PAID_DATE,
                                                            dateSerializer.getSerializedDate());
                                                    values.put(Event.STATUS, Utils.TASK_STATE_PAID);
                                                    cr.update(uri, values, null, null);
                                                    // The arrays are filled only in the constructor, so
                                                    // requery and notifyDataSetChanged leave the stored
                                                    // records unchanged; the context must be a Summary
                                                    // or the cast that follows throws.
                                                    cursor.requery();
                                                    adapter.notifyDataSetChanged();
                                                    ((Summary) context).loadContent();
                                                }
                                            };
                                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                                    context, dateSetListener, year, month, day);
                                            datePickerDialog.setTitle(R.string.event_done_date);
                                            datePickerDialog.show();
                                        }
                                        // Closed right after the dialog is shown, because the date
                                        // was already copied out of it.
                                        if (eventCursor != null) {
                                            try {
                                                eventCursor.close();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Rebuilds the date from the year-month-day field; a malformed field throws and
                // the catch hides the row.
                String dateString = data[3];
                String dateArray[] = dateString.split("-");
                int year = Integer.parseInt(dateArray[0].trim());
                int month = Integer.parseInt(dateArray[1].trim());
                int day = Integer.parseInt(dateArray[2].trim());
                String formattedDate = Preferences.getFormattedDate(context, year, month + 1, day) + "  ";
                String categoryName = data[2];
                int type = Integer.parseInt(data[5]);
                String typeString = "";
                if (type == Utils.TYPE_PAYABLE) {
                    typeString = resources.getString(R.string.payable);
                    amount.setTextColor(context.getResources().getColor(R.color.payable));
                } else if (type == Utils.TYPE_RECEIVABLE) {
                    typeString = resources.getString(R.string.receivable);
                    amount.setTextColor(context.getResources().getColor(R.color.receivable));
                }
                description.setText(formattedDate + categoryName + "  " + typeString);

                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                DateSerializer todayDateSerializer = new DateSerializer(
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                                .get(Calendar.DATE), 0, 0);
                // Built from the same parts and month form as today's serializer, so
                // Utils.getDateDifference gets two comparable values.
                DateSerializer paymentDateSerializer = new DateSerializer(year, month, day, 0, 0);
                String dueDayString = "";

                String headerValue = arrGroupelements[groupPosition];
                // Overdue rows count from the due date to today with an ago suffix, today rows
                // hide the count, and upcoming rows count from today to the due date with a more
                // suffix.
                if (headerValue.equals(resources.getString(R.string.overdue))) {
                    dueDayString = Utils.getDateDifference(paymentDateSerializer
                            .getSerializedDate(), todayDateSerializer.getSerializedDate());
                    dueDayString = dueDayString + " ago ";
                    priorityColor.setTextSize(54);
                } else if (headerValue.equals(resources.getString(R.string.today))) {
                    dueDays.setVisibility(View.GONE);
                    priorityColor.setTextSize(38);
                } else if (headerValue.equals(resources.getString(R.string.next_ten_days))) {
                    dueDayString = Utils.getDateDifference(todayDateSerializer.getSerializedDate(),
                            paymentDateSerializer.getSerializedDate());
                    dueDayString = dueDayString + " more ";
                    priorityColor.setTextSize(54);
                }
                dueDays.setText(dueDayString);

                // The constructor never stores 0 here, so rows without a color carry -1, which
                // already paints white.
                int categoryColor = Integer.parseInt(data[7]);
                if (categoryColor != 0) {
                    priorityColor.setBackgroundColor(categoryColor);
                } else {
                    priorityColor.setBackgroundColor(Color.WHITE);
                }

                title.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                priorityColor.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                convertView.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                amount.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                priorityColor.setVisibility(View.GONE);
                dueDays.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                convertView.setVisibility(View.GONE);
            }

            if (childPosition % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.list_selector);
            }
        } catch (Exception e) {
            // Any missing field or failed parse lands here and hides the whole row instead of
            // showing partial data.
            title.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            amount.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            priorityColor.setVisibility(View.GONE);
            dueDays.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Every group reports the same count, the row width, so the list also asks for padding slots,
     * which getChildView draws hidden.
     */
    public int getChildrenCount(int groupPosition) {
        return arrChildelements[groupPosition].length;
    }

    /**
     * Returns the group's array of records, not its title.
     */
    public Object getGroup(int groupPosition) {
        return arrChildelements[groupPosition];
    }

    public int getGroupCount() {
        return arrGroupelements.length;
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Recomputes the totals on every call by splitting each record of the group.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.list_header, null);

        }

        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        TextView no_bills = (TextView) convertView.findViewById(R.id.no_bills);

        LinearLayout payable_receivable = (LinearLayout) convertView
                .findViewById(R.id.payable_receivable);
        boolean nochild = true;
        double pTotal = 0;
        double rTotal = 0;
        double total = 0;
        int childCount = 0;
        for (int i = 0; i < arrChildelements[groupPosition].length; i++) {
            if (arrChildelements[groupPosition][i] != null) {
                String separator = "\t";
                String[] childData = arrChildelements[groupPosition][i].split(separator);
                // Records with one field, such as the empty string of an empty group, are skipped;
                // a record whose amount or type fails to parse still counts as a child.
                if (childData.length > 1) {
                    try {
                        double money = Double.parseDouble(childData[4].trim());
                        total += money;
                        int type = Integer.parseInt(childData[5].trim());
                        if (type == Utils.TYPE_PAYABLE) {
                            // Amounts are the strings the constructor stored, so bills that are
                            // not paid add only what is still due.
                            pTotal += money;
                        } else if (type == Utils.TYPE_RECEIVABLE) {
                            rTotal += money;
                        }
                    } catch (Exception e) {
                    }
                    nochild = false;
                    childCount++;
                }
            }
        }
        // With children the no-bills label is shrunk to zero size so it takes no space, and the
        // totals are shown; without them the label is placed below the hidden totals.
        if (!nochild) {
            int width = 0;
            int height = 0;
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, height);
            no_bills.setLayoutParams(parms);
            no_bills.setText("");

            payable_receivable.setVisibility(View.VISIBLE);
            TextView payable = (TextView) convertView.findViewById(R.id.payable);
            payable.setText("" + Preferences.getFormattedCurrency(context, pTotal + ""));
            TextView receivable = (TextView) convertView.findViewById(R.id.receivable);
            receivable.setText("" + Preferences.getFormattedCurrency(context, rTotal + ""));

        } else {
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parms.addRule(RelativeLayout.BELOW, R.id.payable_receivable);
            no_bills.setLayoutParams(parms);
            no_bills.setText(resources.getString(R.string.no_events));
            payable_receivable.setVisibility(View.GONE);
        }
        String headerValue = arrGroupelements[groupPosition];
        // Example: a group with three records is titled with its name followed by - 3.
        if (childCount > 0) {
            title.setText(headerValue + " - " + childCount);
        } else {
            title.setText(headerValue + "");
        }
        if (headerValue.equals(resources.getString(R.string.overdue))) {
            title.setBackgroundResource(R.drawable.red_gradient_bg);
        } else if (headerValue.equals(resources.getString(R.string.today))) {
            title.setBackgroundResource(R.drawable.blue_gradient_bg);
        } else if (headerValue.equals(resources.getString(R.string.next_ten_days))) {
            title.setBackgroundResource(R.drawable.voilet_gradient_bg);
        } else {
            title.setBackgroundResource(R.drawable.title_gradient_bg);
        }

        // The parent must be an ExpandableListView; each time a header is drawn its group is
        // expanded, so groups reopen whenever they are redrawn.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the adapter's own array, so a caller writing into it changes what the adapter shows.
     */
    public String[] getGroupArray() {
        return arrGroupelements;
    }

    /**
     * Also the adapter's own array, with the null and empty padding slots described above.
     */
    public String[][] getChildArray() {
        return arrChildelements;
    }
}
