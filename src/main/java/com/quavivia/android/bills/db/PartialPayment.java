/*
 * Names the content URI, columns and default ordering for partial payment rows; each row carries
 * an event_id column along with its amount and paid_date.
 */
package com.quavivia.android.bills.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PartialPayment implements BaseColumns
    {
        public PartialPayment()
            {
            }
        
        public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills/partial_event");
        
        
        public static String EVENT_ID="event_id";
        
        public static String SYNC_ID="sync_id";
      
        public static String AMOUNT="amount";
        
        public static String PAID_DATE="paid_date";
       
         public static String DESCRIPTION="description";
         
         public static String CREATED_DATE="created_date";
         
        public static String EXTRA_ONE="extra_one";
		public static String EXTRA_TWO="extra_two";
	    public static String EXTRA_THREE="extra_three";
		public static String EXTRA_FOUR="extra_four";
        public static String EXTRA_FIVE="extra_five";
        public static String EXTRA_SIX="extra_six";
		public static String EXTRA_SEVEN="extra_seven";
		public static String EXTRA_EIGHT="extra_eight";
		
		public static String IS_DELETED="is_mark_deleted";
		public static String MODIFIED_DATE="modified_date";
		
        /**
         * Orders by paid_date, then by event_id when dates tie, both ascending; the string is
         * built once at class load.
         */
        public static final String DEFAULT_SORT_ORDER = PAID_DATE+" ASC , " + EVENT_ID +" ASC ";
    }
