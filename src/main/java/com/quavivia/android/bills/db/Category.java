/*
 * Defines the content URI, column names and default sort order for category rows, so that queries
 * and inserts share one set of keys; BaseColumns adds the standard _ID and _COUNT names.
 */
package com.quavivia.android.bills.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Category implements BaseColumns
    {
        public Category()
            {
            }
        
        public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills/category");
        public static String CATERGORY_NAME="category_name";
        public static String CATERGORY_TYPE="category_type";
        public static String CATERGORY_DESCRIPTION="description";
        public static String COLOR="color";
        public static final String SYNC_ID="sync_id";
        public static String IS_DELETED="is_deleted";
        public static String CREATED_DATE="created_date";
        public static final String MODIFIED_DATE="modified_date";
        public static String EXTRA_ONE="extra_one";
		public static String EXTRA_TWO="extra_two";
	
		/**
		 * Built when the class loads, so rows sort by category_name ascending; reassigning the
		 * non-final CATERGORY_NAME later would not change this string.
		 */
		public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME+" ASC";
    }
