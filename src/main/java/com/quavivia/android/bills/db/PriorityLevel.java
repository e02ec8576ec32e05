/*
 * Gives the content URI, column names and default ordering for priority level rows; _ID comes from
 * BaseColumns, and rows sort by priority_name ascending.
 */
package com.quavivia.android.bills.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PriorityLevel implements BaseColumns
    {
        public PriorityLevel()
            {
            }
        
        public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills/priority");
        public static String PRIORITY_NAME="priority_name";
        public static String DESCRIPTION="description";
        public static String COLOR="color";
        public static final String SYNC_ID="sync_id";
        public static final String IS_DELETED="is_deleted";
        public static String CREATED_DATE="created_date";
        public static final String MODIFIED_DATE="modified_date";
      
        
	
		public static final String DEFAULT_SORT_ORDER = PRIORITY_NAME+" ASC";
    }
