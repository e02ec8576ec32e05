/*
 * Lists the content URI, column names and default sort order for bill event rows, with _ID from
 * BaseColumns. Several constants name a column that differs from the constant's own name, so code
 * must go through the constant rather than the column string.
 */
package com.quavivia.android.bills.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Event implements BaseColumns
    {
        public Event()
            {
            }
        
        public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills/event");
        public static String TITLE="title";
        public static String RECURSIVE_ID="recursive_id";
        public static String TYPE="type";
        public static String CATERGORY_ID="category_id";
        public static String SYNC_ID="sync_id";
      
        public static String AMOUNT="amount";
        public static String IS_REMIND="is_remind";
        public static String REMIND_BEFORE="remind_before";
        public static String REMINDER_DATE="reminder_date";
        public static String EVENT_DATE="payment_date";
        public static String PAID_DATE="paid_date";
        /**
         * INVOICE_EMITTED and INVOICE_DUE are stored in the start_time and end_time columns.
         */
        public static String INVOICE_EMITTED="start_time";
        public static String INVOICE_DUE="end_time";
         public static String DESCRIPTION="description";
        public static String REFERENCE_NUMBER="ref_no";
        public static String STATUS="status";
        /**
         * IS_AUTO_PAY uses the is_deleted column, while IS_DELETED below uses is_mark_deleted.
         */
        public static String IS_AUTO_PAY="is_deleted";
        public static String CREATED_DATE="created_date";
        public static String PRIORITY_ID="priority_id";
        /**
         * PH_NUMBER is stored in the extra_three column.
         */
        public static String PH_NUMBER="extra_three";
		public static String IS_DELETED="is_mark_deleted";
		public static String MODIFIED_DATE="modified_date";
		public static String HAS_PARTIAL_PAYMENT="is_partial";
		public static String PAID_AMOUNT="paid_amount";
		public static String EXTRA_FOUR="extra_four";
        public static String EXTRA_FIVE="extra_five";
        
        
        
        
        
        /**
         * Built at class load from the value TITLE has at that moment.
         */
        public static final String DEFAULT_SORT_ORDER = TITLE+" ASC ";
    }
