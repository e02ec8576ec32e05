/*
 * Declares the content URI, column names and title ordering for template rows, whose fields
 * largely mirror Event's, such as amount, remind_before and payment_date.
 */
package com.quavivia.android.bills.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Template implements BaseColumns
    {
        public Template()
            {
            }
        
        public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills/template");
        public static String TITLE="title";
        public static String TYPE="type";
        public static String CATERGORY_ID="category_id";
        
        public static String AMOUNT="amount";
        public static String REMINDER_TIME="reminder_time";
        public static String REMIND_BEFORE="remind_before";
        public static String REMINDER_DATE="reminder_date";
        /**
         * RECURSIVE_TYPE maps to reminder_type here, not to status as in RecursiveEvent.
         */
        public static String RECURSIVE_TYPE="reminder_type";
        public static String EVENT_DATE="payment_date";
        public static String PAID_DATE="paid_date";
        /**
         * EVENT_START_TIME and EVENT_END_TIME use start_time and end_time, the same columns Event
         * names INVOICE_EMITTED and INVOICE_DUE.
         */
        public static String EVENT_START_TIME="start_time";
        public static String EVENT_END_TIME="end_time";
        public static String DESCRIPTION="description";
        public static String STATUS="status";
        /**
         * Event's IS_AUTO_PAY names is_deleted, but here it names its own is_autopay column.
         */
        public static String IS_AUTO_PAY="is_autopay";
        public static String CREATED_DATE="created_date";
        public static String PRIORITY_ID="priority_id";
        public static String IS_DELETED="is_deleted";
        public static String MODIFIED_DATE="modified_date";
        public static String SYNC_ID="sync_id";
        
        public static String EXTRA_ONE="extra_one";
		public static String EXTRA_TWO="extra_two";
	    public static String EXTRA_THREE="extra_three";
	
		public static final String DEFAULT_SORT_ORDER = TITLE+" ASC";
    }
