/*
 * Implements an Android content provider that stores bills (events), templates, recurring events,
 * categories, priority levels and partial payments in one SQLite database. Callers select a table
 * by passing one of the exact table uris, or a table uri with a trailing row id for delete and
 * update. Each of these methods resolves that uri to a table name before touching the database.
 * The private open helper creates five tables and seeds the categories. addNewFields runs before
 * every query and insert, adding newer columns and the partial-payment table to older or freshly
 * created databases. The static helpers run aggregate queries back through the resolver, so they
 * also go through query and addNewFields.
 */
package com.quavivia.android.bills.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavivia.android.bills.Utils;

import java.util.HashMap;

/**
 * Routes resolver calls to tables by exact uri equality rather than a UriMatcher. Insert and query
 * fill in defaults and migrate the schema. Delete keeps the other tables consistent before
 * removing rows, and every write notifies observers.
 */
public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quavivia.android.bills";
	
	private final static String DATABASE_NAME = "smbills.db";
	/**
	 * Raising this number makes the helper run onUpgrade, which drops every table, so all stored
	 * data is lost on that upgrade.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String TAG = "BillsProvider";
	
	private static final String EVENT_TABLE = "events";
	private static final String CATEGORIES_TABLE = "categories";
	private static final String TEMPLATE_TABLE = "template";
	private static final String PRIORITY_TABLE = "priority";
	private static final String RECURSIVE_EVENT_TABLE = "recursive_events";
	private static final String PARTIAL_PAYMENT_TABLE = "partial_payment";
	
	/**
	 * Schema for bills. _id is declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid, and
	 * the id returned by insert is the _id. Under SQLite's type-name rules, columns declared LONG
	 * get NUMERIC affinity. Here AMOUNT is TEXT, so sum() converts the text to a number. The
	 * columns is_deleted, extra four and five and modified date are absent here and are added
	 * later by addNewFields.
	 */
	static String DATABASE_CREATE1 = "create table " +EVENT_TABLE+"( "+
										"_id INTEGER PRIMARY KEY  , "+
										Event.TITLE+" TEXT , "+
										Event.RECURSIVE_ID+" LONG  , "+
										Event.TYPE+" INTEGER  , "+
										Event.CATERGORY_ID+" LONG  , "+
										Event.PRIORITY_ID+" LONG  , "+
										Event.SYNC_ID+" TEXT  , "+
										Event.AMOUNT+" TEXT  , "+
										Event.IS_REMIND+" INTEGER  , "+
										Event.REMIND_BEFORE+" INTEGER  , "+
										Event.REMINDER_DATE+" LONG  , "+
										Event.EVENT_DATE+" LONG  , "+
										Event.PAID_DATE+" LONG  , "+
										Event.INVOICE_EMITTED+" LONG  , "+
										Event.INVOICE_DUE+" LONG  , "+
										Event.STATUS+" INTEGER  , "+
										Event.DESCRIPTION+" TEXT  , "+
										Event.REFERENCE_NUMBER+" TEXT  , "+
										Event.HAS_PARTIAL_PAYMENT+" TEXT  , "+
										Event.PAID_AMOUNT+" TEXT  , "+										
										Event.PH_NUMBER+" TEXT  , "+
										Event.IS_AUTO_PAY+" INTEGER  , "+
										Event.CREATED_DATE+" LONG  ); ";
	
	/**
	 * Template schema. Unlike events, AMOUNT is declared LONG here. The sync id, is_deleted and
	 * modified date columns are added afterwards by addNewFields.
	 */
	static String DATABASE_CREATE2 = "create table " +TEMPLATE_TABLE+"( "+	
										"_id INTEGER PRIMARY KEY  , "+
										Template.TITLE+" TEXT , "+
										Template.TYPE+" INTEGER  , "+
										Template.CATERGORY_ID+" LONG  , "+
										Template.PRIORITY_ID+" LONG  , "+
										Template.AMOUNT+" LONG  , "+
										Template.REMIND_BEFORE+" INTEGER  , "+
										Template.REMINDER_DATE+" LONG  , "+
										Template.EVENT_DATE+" LONG  , "+
										Template.PAID_DATE+" LONG  , "+
										Template.EVENT_START_TIME+" LONG  , "+
										Template.EVENT_END_TIME+" LONG  , "+
										Template.STATUS+" INTEGER  , "+
										Template.DESCRIPTION+" TEXT  , "+
										Template.IS_AUTO_PAY+" INTEGER  , "+
										Template.EXTRA_ONE+" TEXT  , "+
										Template.EXTRA_TWO+" TEXT  , "+
										Template.EXTRA_THREE+" TEXT  , "+
										Template.CREATED_DATE+" LONG ); ";
	
	/**
	 * Recurring-event schema. Its _id is what events store in RECURSIVE_ID, which delete relies on
	 * when a recurring event is removed.
	 */
	static String DATABASE_CREATE3 = "create table " +RECURSIVE_EVENT_TABLE+"( "+
										"_id INTEGER PRIMARY KEY  , "+
										RecursiveEvent.TITLE+" TEXT , "+
										RecursiveEvent.RECURSIVE_ID+" LONG  , "+
										RecursiveEvent.TYPE+" INTEGER  , "+
										RecursiveEvent.CATERGORY_ID+" LONG  , "+
										RecursiveEvent.PRIORITY_ID+" LONG  , "+
										RecursiveEvent.AMOUNT+" LONG  , "+
										RecursiveEvent.REMIND_BEFORE+" INTEGER  , "+
										RecursiveEvent.REMINDER_DATE+" LONG  , "+
										RecursiveEvent.EVENT_DATE+" LONG  , "+
										RecursiveEvent.PAID_DATE+" LONG  , "+
										RecursiveEvent.IS_AUTO_PAY+" LONG  , "+
										RecursiveEvent.EVENT_END_TIME+" LONG  , "+
										RecursiveEvent.RECURSIVE_TYPE+" INTEGER  , "+
										RecursiveEvent.DESCRIPTION+" TEXT  , "+
										RecursiveEvent.RECURSIVE_IS_REMIND+" LONG  , "+
										RecursiveEvent.RECURSIVE_END_DATE+" LONG  , "+										
										RecursiveEvent.EXTRA_ONE+" TEXT  , "+
										RecursiveEvent.EXTRA_TWO+" TEXT  , "+
										RecursiveEvent.EXTRA_THREE+" TEXT  , "+
										RecursiveEvent.CREATED_DATE+" LONG  ); ";		
	
	
	/**
	 * Category schema. Its _id is the value stored in the CATERGORY_ID column of events, templates
	 * and recurring events, and delete resets those references to 0.
	 */
	static String DATABASE_CREATE4 = "create table " +CATEGORIES_TABLE+"( "+
										"_id INTEGER PRIMARY KEY  , "+
										Category.CATERGORY_NAME+" TEXT , "+
										Category.CATERGORY_TYPE+" INTEGER , "+										
										Category.CATERGORY_DESCRIPTION+" TEXT , "+
										Category.COLOR+" INTEGER  , "+
										Category.IS_DELETED+" INTEGER  , "+
										Category.EXTRA_ONE+" TEXT  , "+
										Category.EXTRA_TWO+" TEXT  , "+										
										Category.CREATED_DATE+" LONG); ";
	
	
		/**
		 * Priority schema. Its _id is referenced by PRIORITY_ID in events, templates and recurring
		 * events.
		 */
		static String DATABASE_CREATE5 = "create table " +PRIORITY_TABLE+"( "+
										"_id INTEGER PRIMARY KEY  , "+
										PriorityLevel.PRIORITY_NAME+" TEXT , "+										
										PriorityLevel.DESCRIPTION+" TEXT , "+
										PriorityLevel.COLOR+" INTEGER , "+
										PriorityLevel.CREATED_DATE+" LONG ); ";
	
		/**
		 * Partial-payment schema, keyed to a bill by EVENT_ID. It is not in statements: the table
		 * is created only inside addNewFields.
		 */
		static final String DATABASE_CREATE6 = "create table " +PARTIAL_PAYMENT_TABLE+"( "+
													"_id INTEGER PRIMARY KEY  , "+
													PartialPayment.EVENT_ID+" LONG  , "+
													PartialPayment.SYNC_ID+" TEXT  , "+
													PartialPayment.AMOUNT+" TEXT  , "+
													PartialPayment.PAID_DATE+" LONG  , "+
													PartialPayment.DESCRIPTION+" TEXT  , "+
													PartialPayment.CREATED_DATE+" LONG  , "+
													PartialPayment.EXTRA_ONE+" TEXT ,"+
													PartialPayment.EXTRA_TWO+" TEXT ,"+
													PartialPayment.EXTRA_THREE+" TEXT ,"+
													PartialPayment.EXTRA_FOUR+" TEXT ,"+
													PartialPayment.EXTRA_FIVE+" TEXT ,"+
													PartialPayment.EXTRA_SIX+" TEXT ,"+
													PartialPayment.EXTRA_SEVEN+" TEXT ,"+
													PartialPayment.EXTRA_EIGHT+" TEXT ,"+
													PartialPayment.IS_DELETED+" TEXT ,"+
													PartialPayment.MODIFIED_DATE+" TEXT   ); ";
		
		/**
		 * Executed in this order by onCreate. It holds five statements, so a new database starts
		 * without the partial-payment table until addNewFields runs.
		 */
		static String[] statements = {DATABASE_CREATE1, DATABASE_CREATE2,
				DATABASE_CREATE3, DATABASE_CREATE4, DATABASE_CREATE5};
		
		/**
		 * Seed category names inserted by onCreate. Each name is paired by index with
		 * defaultCategoriesColors, and both arrays hold 33 entries.
		 */
		static String[] defaultCategories = {
			"Insurance", "Tax", "Interest", "Fuel", "Loan", "Books/Magazines", "Cell Phone", "Shopping", "Rent",
			"Vacation", "Groceries", "Transportation", "Family", "Electricity", "Gifts", "Charity", "Education",
			"House Repair", "Movies", "Salary", "Friends", "Sport", "Utilities", "Miscellaneous", "Gas", "Internet",
			"Cable/Dish", "Entertainment", "Automobile",
			"Medical", "Air Tickets", "Hotel/Lodging", "Electronic Items"
		};
		
		/**
		 * Parsed once when the class loads. Entry i is the color of defaultCategories[i], so this
		 * array must be at least as long as the name array, or onCreate throws
		 * ArrayIndexOutOfBoundsException.
		 */
		static int[] defaultCategoriesColors = {
				Color.parseColor("#FFD700") , Color.parseColor("#003366") ,	 Color.parseColor("#999966"),  Color.parseColor("#763939") ,	  Color.parseColor("#654529"),
				Color.parseColor("#e05e02") , Color.parseColor("#9195a0") ,	 Color.parseColor("#6e06c9"),    Color.parseColor("#4f60ff"),	  Color.parseColor("#0c68fc"),
				Color.parseColor("#067fdb") , Color.parseColor("#663300") ,	 Color.parseColor("#04bfe0"),    Color.parseColor("#b53b88"),	  Color.parseColor("#06c9bc"),
				Color.parseColor("#00FFCC") , Color.parseColor("#04db9a") ,	 Color.parseColor("#04c966"),    Color.parseColor("#02dd1f"),	  Color.parseColor("#56af08"),
				Color.parseColor("#a122a9") , Color.parseColor("#b8d306") ,	 Color.parseColor("#d3be04"),    Color.parseColor("#b5a942"),	  Color.parseColor("#000000"),
				Color.parseColor("#ff8a73") , Color.parseColor("#d38106") ,	 Color.parseColor("#ed5f07"),    Color.parseColor("#1D83AE"),	  Color.parseColor("#A39A91"),
				Color.parseColor("#69C641") , Color.parseColor("#CB9D00") ,	 Color.parseColor("#a5c930")
		};
		
		static String[] defaultAccounts = {
			 "Personal" 
		};
		
		static String[] defaultDescriptions = {
				"Personal Account" 
		};
		
		
	    /**
	     * Created in onCreate of the provider. Every data method gets its database from this
	     * helper.
	     */
	    private DatabaseHelper mOpenHelper;
	
	    /**
	     * Opens smbills.db at DATABASE_VERSION and builds or rebuilds the schema when SQLite
	     * reports a new or older database.
	     */
	    private static class DatabaseHelper extends SQLiteOpenHelper {
	
	        DatabaseHelper(Context context) {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        }
	
	        /**
	         * Runs the create statements first, because the category inserts below need the
	         * categories table to exist.
	         */
	        @Override
	        public void onCreate(SQLiteDatabase db) {
	        	
	            for (String sql : statements) {
	                db.execSQL(sql);
	            }
	            
	            // Walks the names and colors in step: "Insurance" gets the color at index 0, "Tax"
	            // the one at index 1, and so on up to index 32.
	            int iCounter = 0;
	            for(String category : defaultCategories) {
	            	ContentValues values = new ContentValues();
	            	values.clear();
	            	values.put(Category.CATERGORY_NAME, category);	            	
	            	values.put(Category.COLOR, defaultCategoriesColors[iCounter]); 
	            	db.insert(CATEGORIES_TABLE, null, values);
	            	iCounter++;
	            }
	        }
	        
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            // Drops all six tables, including partial_payment, which onCreate does not
	            // recreate. The next query or insert recreates it, because the fresh events table
	            // lacks is_deleted and addNewFields therefore runs.
	            db.execSQL("DROP TABLE IF EXISTS "+EVENT_TABLE);
	            db.execSQL("DROP TABLE IF EXISTS "+CATEGORIES_TABLE);
	            db.execSQL("DROP TABLE IF EXISTS "+TEMPLATE_TABLE);
	            db.execSQL("DROP TABLE IF EXISTS "+PRIORITY_TABLE);
	            db.execSQL("DROP TABLE IF EXISTS "+RECURSIVE_EVENT_TABLE);
	            db.execSQL("DROP TABLE IF EXISTS "+PARTIAL_PAYMENT_TABLE);
	            // Rebuilds the five base tables and re-seeds the default categories, so the
	            // upgraded database starts like a new install.
	            onCreate(db);
	        }
	
	       @Override
	        public void onOpen(SQLiteDatabase db) {
	            super.onOpen(db);
	            // Runs after the base open on every connection, so the database is always used
	            // outside write-ahead-logging mode.
	            db.disableWriteAheadLogging();
	        }
	    }
	
	    /**
	     * Only constructs the helper, which does not open the file. The database is created or
	     * opened on the first getWritableDatabase call.
	     */
	    @Override
	    public boolean onCreate() {
	        mOpenHelper = new DatabaseHelper(getContext());
	        return true;
	    }
	    
	    /**
	     * Matches the uri with equals against the six table uris, so a uri with a row id appended
	     * throws IllegalArgumentException. Row selection must be done through where and whereArgs.
	     */
	    @Override
	    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();        
	        if(uri.equals(Event.CONTENT_URI))
	        	qb.setTables(EVENT_TABLE);
	        else if(uri.equals(Template.CONTENT_URI))
	        	qb.setTables(TEMPLATE_TABLE);
	        else if(uri.equals(Category.CONTENT_URI))
	        	qb.setTables(CATEGORIES_TABLE);
	        else if(uri.equals(PriorityLevel.CONTENT_URI))
	        	qb.setTables(PRIORITY_TABLE);
	        else if(uri.equals(RecursiveEvent.CONTENT_URI))
	        	qb.setTables(RECURSIVE_EVENT_TABLE);
	        else if(uri.equals(PartialPayment.CONTENT_URI))
	        	qb.setTables(PARTIAL_PAYMENT_TABLE);	        
	        else {
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
	        
	        // Opens the database for writing, even for reads, because addNewFields may alter
	        // tables before the query runs.
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        addNewFields(db);
	        Cursor c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);    
	        // Registers the table uri on the cursor, so observers of that uri see later
	        // notifyChange calls from insert, update and delete.
	        c.setNotificationUri(getContext().getContentResolver(), uri);
	        return c;
	    }
	    
	    /**
	     * Same as the standard query but also passes grouping. Note that the parameters arrive as
	     * having then groupBy, and are handed to the builder in its own groupBy, having order.
	     */
	    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder, String having, String groupBy) {
	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();        
	        if(uri.equals(Event.CONTENT_URI))
	        	qb.setTables(EVENT_TABLE);
	        else if(uri.equals(Template.CONTENT_URI))
	        	qb.setTables(TEMPLATE_TABLE);
	        else if(uri.equals(Category.CONTENT_URI))
	        	qb.setTables(CATEGORIES_TABLE);
	        else if(uri.equals(PriorityLevel.CONTENT_URI))
	        	qb.setTables(PRIORITY_TABLE);
	        else if(uri.equals(RecursiveEvent.CONTENT_URI))
	        	qb.setTables(RECURSIVE_EVENT_TABLE);
	        else if(uri.equals(PartialPayment.CONTENT_URI))
	        	qb.setTables(PARTIAL_PAYMENT_TABLE);	        
	        else {
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
	        
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        addNewFields(db);
	        Cursor c = qb.query(db, projection, where, whereArgs, groupBy, having, sortOrder);    
	        c.setNotificationUri(getContext().getContentResolver(), uri);
	        return c;
	    }
	    
	    /**
	     * Returns no MIME type for any uri.
	     */
	    @Override
	    public String getType(Uri uri) {
	        return null;
	    }
	    
	    /**
	     * Validates and completes the values for one table, inserts a single row and returns the
	     * table uri with the new _id appended. It throws IllegalArgumentException for an unknown
	     * uri or a missing required column, and SQLException when the insert fails.
	     */
	    @Override
	    public Uri insert(Uri uri, ContentValues initialValues) {
	        ContentValues values;
	        if (initialValues != null) {
	            // Copies the caller's values, so the defaults added below do not appear in the
	            // caller's object.
	            values = new ContentValues(initialValues);
	        } else {
	            values = new ContentValues();
	        }
	        
	        Uri resultUri;
	        String table;
	        long rowId;
	        DateSerializer dateSerializer = new DateSerializer();
	        // One timestamp is taken per insert, so a default event date and the created date get
	        // the same value.
	        Long now = dateSerializer.getSerializedDate();
	        
	        if (uri.equals(Event.CONTENT_URI)) {
	           	table = EVENT_TABLE;
	           	resultUri = Event.CONTENT_URI;
	           	
	           	// Title is the only required event column. Category, priority and amount default
	           	// to the string "0", which means none for the ids, and event and created dates
	           	// default to now.
	           	if (values.containsKey(Event.TITLE) == false) { throw new IllegalArgumentException("Event title is missing "); }
	            if (values.containsKey(Event.CATERGORY_ID) == false) {values.put(Event.CATERGORY_ID, "0"); }
	            if (values.containsKey(Event.PRIORITY_ID) == false) { values.put(Event.PRIORITY_ID, "0");}
	            if (values.containsKey(Event.AMOUNT) == false) {values.put(Event.AMOUNT, "0");}
	            if (values.containsKey(Event.EVENT_DATE) == false) {values.put(Event.EVENT_DATE, now);}
	            if (values.containsKey(Event.IS_REMIND) == false) {values.put(Event.IS_REMIND, Utils.REMIND_NO);}
	            if (values.containsKey(Event.CREATED_DATE) == false) {values.put(Event.CREATED_DATE, now);}
	        	        	
	        } else if (uri.equals(Template.CONTENT_URI)) {
	        	table = TEMPLATE_TABLE;
	           	resultUri = Template.CONTENT_URI;
	           		           	
	           	// Templates follow the event rules except that reminder defaults are not set.
	           	if (values.containsKey(Template.TITLE) == false) { throw new IllegalArgumentException("Template title is missing "); }
	            if (values.containsKey(Template.CATERGORY_ID) == false) {values.put(Template.CATERGORY_ID, "0"); }
	            if (values.containsKey(Template.PRIORITY_ID) == false) { values.put(Template.PRIORITY_ID, "0");}
	            if (values.containsKey(Template.AMOUNT) == false) {values.put(Template.AMOUNT, "0");}
	            if (values.containsKey(Template.EVENT_DATE) == false) {values.put(Template.EVENT_DATE, now);}
	            if (values.containsKey(Template.CREATED_DATE) == false) {values.put(Template.CREATED_DATE, now);}
	        	
	        } else if (uri.equals(Category.CONTENT_URI)) {
	        	table = CATEGORIES_TABLE;
	           	resultUri = Category.CONTENT_URI;
	           	
	           	// A category needs a name. The description defaults to an empty string rather than
	           	// NULL.
	           	if (values.containsKey(Category.CATERGORY_NAME) == false) { throw new IllegalArgumentException("Category name is not specified "); }
	            if (values.containsKey(Category.CATERGORY_DESCRIPTION) == false) { values.put(Category.CATERGORY_DESCRIPTION, "");}
	            if (values.containsKey(Category.CREATED_DATE) == false) {values.put(Category.CREATED_DATE, now);}
	                       
	        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
	        	table = PRIORITY_TABLE;
	           	resultUri = PriorityLevel.CONTENT_URI;
	           	
	           	if (values.containsKey(PriorityLevel.PRIORITY_NAME) == false) { throw new IllegalArgumentException("Priority name is not specified "); }
	            if (values.containsKey(PriorityLevel.DESCRIPTION) == false) { values.put(PriorityLevel.DESCRIPTION, "");}
	            if (values.containsKey(PriorityLevel.CREATED_DATE) == false) {values.put(PriorityLevel.CREATED_DATE, now);}
	        	        		        	
	        }  	else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
	        	table = RECURSIVE_EVENT_TABLE;
	           	resultUri = RecursiveEvent.CONTENT_URI;
	           	
	           	if (values.containsKey(RecursiveEvent.TITLE) == false) { throw new IllegalArgumentException("RecursiveEvent title is missing "); }
	            if (values.containsKey(RecursiveEvent.CATERGORY_ID) == false) {values.put(RecursiveEvent.CATERGORY_ID, "0"); }
	            if (values.containsKey(RecursiveEvent.PRIORITY_ID) == false) { values.put(RecursiveEvent.PRIORITY_ID, "0");}
	            if (values.containsKey(RecursiveEvent.AMOUNT) == false) {values.put(RecursiveEvent.AMOUNT, "0");}
	            if (values.containsKey(RecursiveEvent.EVENT_DATE) == false) {values.put(RecursiveEvent.EVENT_DATE, now);}
	            if (values.containsKey(RecursiveEvent.CREATED_DATE) == false) {values.put(RecursiveEvent.CREATED_DATE, now);}
	        	
	        }else if (uri.equals(PartialPayment.CONTENT_URI)) {
	        	table = PARTIAL_PAYMENT_TABLE;
	           	resultUri = PartialPayment.CONTENT_URI;
	           	
	           	// A partial payment must name its event and amount. Only the paid and created
	           	// dates get defaults.
	           	if (values.containsKey(PartialPayment.EVENT_ID) == false) { throw new IllegalArgumentException("Event Id is missing "); }
	            if (values.containsKey(PartialPayment.AMOUNT) == false) { throw new IllegalArgumentException("Amount is missing "); }
	            if (values.containsKey(PartialPayment.PAID_DATE) == false) {values.put(PartialPayment.PAID_DATE, now);}
	            if (values.containsKey(PartialPayment.CREATED_DATE) == false) {values.put(PartialPayment.CREATED_DATE, now);}
	        	
	        }else {
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
				  
	       // Migration runs before the insert, so a partial-payment insert on a database that
	       // still lacks that table creates it first.
	       SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	       addNewFields(db);
	       rowId = db.insert(table, null, values);
	       
	       // SQLiteDatabase.insert returns -1 on failure. Because _id aliases the rowid, a
	       // positive value is the new row's _id, for example 7 yields the table uri with /7
	       // appended.
	       if (rowId > 0) {
	            Uri rowUri = ContentUris.withAppendedId(resultUri, rowId);
	            getContext().getContentResolver().notifyChange(rowUri, null);
	            return rowUri;
	       }
	       
	       throw new SQLException("Failed to insert row into " + uri);
	    }
	    
	    /**
	     * Takes either a table uri, which deletes rows matching where, or a table uri with a row
	     * id, which deletes that row. For an id-bearing uri it first removes or clears the rows in
	     * other tables that refer to it. It returns the number of deleted rows and notifies the
	     * table uri.
	     */
	    @Override
	    public int delete(Uri uri, String where, String[] whereArgs) {
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        
	        String Id = "";
	        
	        try {
	        	// When the table uri has one path segment, segment 1 is the appended id, for
	        	// example 42. A bare table uri has no segment 1, so get throws, the catch leaves
	        	// Id empty and the whole-table path is taken.
	        	Id = uri.getPathSegments().get(1);
	        	String baseUri = uri.toString().replace("/"+Id, "");
	            uri = Uri.parse(baseUri);
	        } catch(Exception e) {
	            // No id segment: the uri addresses the whole table
	        }
	        
	        String table;
	        if (uri.equals(Event.CONTENT_URI)) {
	        	table = EVENT_TABLE;
	           	           	
	           	// Partial payments for the bill are deleted before the bill itself, so none are
	           	// left pointing at a missing event.
	           	if(Id != "") {
	           		db.execSQL("DELETE FROM "+PARTIAL_PAYMENT_TABLE+" "+
    						" where "+PartialPayment.EVENT_ID +" = "+DatabaseUtils.sqlEscapeString(Id));
	           	}
	        	           	
	        } else if (uri.equals(Template.CONTENT_URI)) {
	        	table = TEMPLATE_TABLE;
	           		          	
	        } else if (uri.equals(Category.CONTENT_URI)) {
	        	// Before the category row is deleted, events, templates and recurring events using
	        	// it are moved to category 0, the same value insert uses for no category.
	        	table = CATEGORIES_TABLE;
	           		           	
	           		// Reset the category id of rows that use the deleted category
                   	db.execSQL("UPDATE "+EVENT_TABLE+" "+
                				" SET "+Event.CATERGORY_ID +" = "+0+ "  "+
                				" where "+Event.CATERGORY_ID +" = "+DatabaseUtils.sqlEscapeString(Id));
                
                    db.execSQL("UPDATE "+TEMPLATE_TABLE+" "+
                		       " SET "+Template.CATERGORY_ID +" = "+0+ "  "+
                		       " where "+Template.CATERGORY_ID +" = "+DatabaseUtils.sqlEscapeString(Id));
                  
                    db.execSQL("UPDATE "+RECURSIVE_EVENT_TABLE+" "+
 		       				   " SET "+RecursiveEvent.CATERGORY_ID +" = "+0+ "  "+
 		       				   " where "+RecursiveEvent.CATERGORY_ID +" = "+DatabaseUtils.sqlEscapeString(Id));	           	
	                       
	        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
	        	// Priority deletion mirrors category deletion: references in the three tables are
	        	// set to 0 before the priority row goes.
	        	table = PRIORITY_TABLE;
	           	
	               // Reset the priority id of rows that use the deleted priority
	            	db.execSQL("UPDATE "+EVENT_TABLE+" "+
	                		   " SET "+Event.PRIORITY_ID +" = "+0+ "  "+
	                		   " where "+Event.PRIORITY_ID +" = "+DatabaseUtils.sqlEscapeString(Id));
	        	
	            	db.execSQL("UPDATE "+TEMPLATE_TABLE+" "+
	    		       		   " SET "+Template.PRIORITY_ID +" = "+0+ "  "+
	    		       		   " where "+Template.PRIORITY_ID +" = "+DatabaseUtils.sqlEscapeString(Id));
	              
	            	db.execSQL("UPDATE "+RECURSIVE_EVENT_TABLE+" "+
		       		           " SET "+RecursiveEvent.PRIORITY_ID +" = "+0+ "  "+
		       		           " where "+RecursiveEvent.PRIORITY_ID +" = "+DatabaseUtils.sqlEscapeString(Id));	           			           	
	        	        		        	
	        }  	else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
	        	// Unpaid events generated from this recurring event are deleted first. The
	        	// remaining ones, which are not unpaid, then have RECURSIVE_ID set to 0, so they
	        	// stay in history as standalone bills.
	        	table = RECURSIVE_EVENT_TABLE;
	           	
	            // If auto created events are present then delete it
	           	db.execSQL("DELETE FROM "+EVENT_TABLE+" "+
	        			   " where "+Event.RECURSIVE_ID +" = "+DatabaseUtils.sqlEscapeString(Id)+"  AND  "+Event.STATUS +" = "+Utils.TASK_STATE_UNPAID);	           	           	
	                   
	            // Make recursive Id zero
	            db.execSQL("UPDATE "+EVENT_TABLE+" "+
	            		   " SET "+Event.RECURSIVE_ID +" = "+0+ "  "+
	            		   " where "+Event.RECURSIVE_ID +" = "+DatabaseUtils.sqlEscapeString(Id));
	               
	        }else if (uri.equals(PartialPayment.CONTENT_URI)) {
	        	table = PARTIAL_PAYMENT_TABLE;
	                       
	        } else {
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
	        
	                
	        int count;
	        // With an id the row filter is _id = the quoted id, ANDed with any extra where in
	        // parentheses. For example, id 42 with where "status=1" gives _id='42' AND (status=1).
	        if(Id != "") {
	        	count = db.delete(table, "_id="+DatabaseUtils.sqlEscapeString(Id)+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	        } else {
	        	// Without an id only the caller's where applies. An empty where leaves an empty
	        	// clause, which deletes every row in the table.
	        	count = db.delete(table, (!TextUtils.isEmpty(where) ? "  (" + where + ')' : ""), whereArgs);
	        }
		            
	        getContext().getContentResolver().notifyChange(uri, null);
	        return count;
	    }
	    
	    
	    
	    /**
	     * Updates rows of the table named by a uri that must end with a row id, limited to that
	     * _id plus any extra where. It returns the number of rows changed and notifies the bare
	     * table uri.
	     */
	    @Override
	    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        int count;
	        
	        
	        // There is no catch here, so a uri without an id segment throws
	        // IndexOutOfBoundsException instead of updating the whole table.
	        String Id = uri.getPathSegments().get(1);
	        String baseUri = uri.toString().replace("/"+Id, "");
	        uri = Uri.parse(baseUri);
	        
	        String table;
	        Uri resultUri;
	        	        	        
	        if (uri.equals(Event.CONTENT_URI)) {
	        	table = EVENT_TABLE;
	        	resultUri = Event.CONTENT_URI;	           
	        		        	
	        } else if (uri.equals(Template.CONTENT_URI)) {
	        	table = TEMPLATE_TABLE;
	           	resultUri = Template.CONTENT_URI;
                    
	        } else if (uri.equals(Category.CONTENT_URI)) {
	        	table = CATEGORIES_TABLE;
	           	resultUri = Category.CONTENT_URI;
	            
	        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
	        	table = PRIORITY_TABLE;
	           	resultUri = PriorityLevel.CONTENT_URI;	           
	            
	        }  	else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
	        	table = RECURSIVE_EVENT_TABLE;
	           	resultUri = RecursiveEvent.CONTENT_URI;	           		           	
            
	        }else if (uri.equals(PartialPayment.CONTENT_URI)) {
	        	table = PARTIAL_PAYMENT_TABLE;
	           	resultUri = PartialPayment.CONTENT_URI;	           		           	
	            
	        } else {
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
	        
		        
	        // The id is quoted by sqlEscapeString and combined with an optional where, as in
	        // delete. For example, id 5 with no where gives _id='5'.
	        count = db.update(table, values,("_id="+DatabaseUtils.sqlEscapeString(Id)+(!TextUtils.isEmpty(where) ? 
	        " AND (" + where + ')' : "")), whereArgs);	
	        	        
	        getContext().getContentResolver().notifyChange(resultUri, null);
	        return count;
	    }

	    
	    /**
	     * Sums the amounts of receivable events whose event date lies in the closed range
	     * [StartDate, EndDate]. The dates are concatenated into the selection as numbers, so they
	     * must use the same serialized form stored in EVENT_DATE.
	     */
	    public static double getTotalRevenueFromDateToDate(Context context, long StartDate, long EndDate) {
	    	double total = 0;	        
	        String [] projection = new String [] {"sum("+Event.AMOUNT+")"};
	        
	    	String where = ((Event.TYPE)+" = "+ Utils.TYPE_RECEIVABLE +" AND " +
	    					 (Event.EVENT_DATE)+" >= "+StartDate+" AND "+(Event.EVENT_DATE)+" <= "+EndDate);
	        
	        String[] whereArgs = null;
	        String sortOrder = null;
	       	       	        
	        ContentResolver cr = context.getContentResolver();
	        Cursor cursor = cr.query(Event.CONTENT_URI, projection, where, whereArgs, sortOrder);
	        // An aggregate without grouping returns exactly one row, so moveToFirst succeeds even
	        // when no event matches. In that case the sum column is NULL.
	        if (cursor.moveToFirst()) {
	        	total	= cursor.getDouble(0);
	        }
	        if (cursor != null){
	        	cursor.close();
	        }
	        return total;
	    }
	    
	    
	    /**
	     * Identical to the revenue total except that it filters on payable events.
	     */
	    public static double getTotalExpenditureFromDateToDate(Context context, long StartDate, long EndDate) {
	    	double total = 0;	        
	        String [] projection = new String [] {"sum("+Event.AMOUNT+")"};
	        
	    	String where = ((Event.TYPE)+" = "+ Utils.TYPE_PAYABLE +" AND " +
	    					 (Event.EVENT_DATE)+" >= "+StartDate+" AND "+(Event.EVENT_DATE)+" <= "+EndDate);
	        
	        String[] whereArgs = null;
	        String sortOrder = null;
	       	       	        
	        ContentResolver cr = context.getContentResolver();
	        Cursor cursor = cr.query(Event.CONTENT_URI, projection, where, whereArgs, sortOrder);
	        if (cursor.moveToFirst()) {
	        	total	= cursor.getDouble(0);
	        }
	        if (cursor != null){
	        	cursor.close();
	        }
	        return total;
	    }
	    
	    /**
	     * Returns a map from category id to the summed amount of payable or receivable events in
	     * the date range. Any billType other than TYPE_PAYABLE is treated as receivable, and
	     * categories with no matching events have no key.
	     */
	    public static HashMap<Long, Double> getTotalPaymentOfAllCategories(Context context, long StartDate, long EndDate, int billType) {	    	
	        String [] projection = new String [] {Event.CATERGORY_ID, "sum("+Event.AMOUNT+")"};
	        
	        String where = "";
	        
	        if(billType == Utils.TYPE_PAYABLE) {
	        	where = ((Event.TYPE)+" = "+ Utils.TYPE_PAYABLE +" AND ");
	        } else {
	        	where =  ((Event.TYPE)+" = "+ Utils.TYPE_RECEIVABLE +" AND ");
	        }
	 
	        where += ((Event.EVENT_DATE)+" >= "+StartDate+" AND "+(Event.EVENT_DATE)+" <= "+EndDate);
	    	       	            	
	    	// The builder wraps the selection in parentheses, so this closes it and appends the grouping
	    	where += " ) GROUP BY ( " +(Event.CATERGORY_ID);
	    	                      
	        String[] whereArgs = null;
	        String sortOrder = null; 	        	
	        ContentResolver cr = context.getContentResolver();
	        // For example, payable bills from 100 to 200 end up as WHERE (type = payable AND
	        // event_date >= 100 AND event_date <= 200 ) GROUP BY ( category_id), giving one row
	        // per category.
	        Cursor cursor = cr.query(Event.CONTENT_URI, projection, where, whereArgs, sortOrder);
	        double total	= 0;

	        HashMap<Long, Double> data = new HashMap<>();
	        // Each grouped row has a distinct category id, so put never overwrites an earlier
	        // entry. Uncategorized bills appear under key 0.
	        if (cursor.moveToFirst()) {
	        	do {
	        		long categoryId			= cursor.getLong(0);
	        		total	= cursor.getDouble(1);
	        		data.put(categoryId, total);
	        	} while (cursor.moveToNext());
    		}
	        if (cursor != null){
	        	cursor.close();
	        }
	        return data;
	    }
	    
	    /**
	     * Counts every row in the events table with no filter.
	     */
	    public static int getTotalBillsCount(Context context) {
	    	int count						= 0;
	 
	        String [] projection = new String [] {"COUNT(*)"};
	        String where = null;        
	        String[] whereArgs = null;
	        String sortOrder = null; 	        	
	        ContentResolver cr = context.getContentResolver();
	        Cursor cursor = cr.query(Event.CONTENT_URI, projection, where, whereArgs, sortOrder);
	        // This is the only helper here that checks for a null cursor before moving it.
	        if (cursor != null && cursor.moveToFirst()) {
	        	count								= cursor.getInt(0);	        
    		}	        
	        if (cursor != null){
	        	cursor.close();
	        }
	        return count;
	    }
	    
	    /**
	     * Sums amounts for bills matching both a status and a type, such as unpaid payables, with
	     * no date limit.
	     */
	    public static double getTotalAmount(Context context, int billStatus, int billType) {	    	
	    	double totalBillsAmt						= 0;
	        String [] projection = new String [] {"sum("+Event.AMOUNT+")"};
	        	    	        
	        String where = ((Event.STATUS)+" = "+ billStatus +" AND "+(Event.TYPE) +" = "+billType);
	        String[] whereArgs 					= null;
	        String sortOrder 						= null; 	        	
	        ContentResolver cr 					= context.getContentResolver();
	        Cursor cursor 							= cr.query(Event.CONTENT_URI, projection, where, whereArgs, sortOrder);
	        if (cursor.moveToFirst()) {
	        	totalBillsAmt								= cursor.getDouble(0);	        
    		}    
	        if (cursor != null){
	        	cursor.close();
	        }
	        return totalBillsAmt;
	    }
	    
	    /**
	     * Like the revenue and expenditure totals, but the type is passed in, so either kind can
	     * be summed over a closed date range.
	     */
	    public static double getAmountByDates(Context context, int billType, long startDate, long endDate) {	    	
	    	double totalBillsAmt						= 0;
	        String [] projection = new String [] {"sum("+Event.AMOUNT+")"};
	        
	        String where = ((Event.TYPE)+" = "+billType +" AND "+ 
					 (Event.EVENT_DATE)+" >= "+startDate+" AND "+
					 (Event.EVENT_DATE)+" <= "+endDate);	        
	        String[] whereArgs 					= null;
	        String sortOrder 						= null; 	        	
	        ContentResolver cr 					= context.getContentResolver();
	        Cursor cursor 							= cr.query(Event.CONTENT_URI, projection, where, whereArgs, sortOrder);
	        if (cursor.moveToFirst()) {
	        	totalBillsAmt								= cursor.getDouble(0);	        
    		}    
	        if (cursor != null){
	        	cursor.close();
	        }
	        return totalBillsAmt;
	    }
	    
	    
	    /**
	     * Sums every partial payment recorded for one bill. Because the amounts are TEXT, SQLite
	     * converts them to numbers for sum().
	     */
	    public static double getPaidPartialAmount(Context context, long eventId) {	    	
	        double total						= 0;
	        String [] projection = new String [] {"sum("+PartialPayment.AMOUNT+")"};
        	    	        
	        // The id is concatenated as a number, so only partial payments whose EVENT_ID equals
	        // eventId are summed.
	        String where = ((PartialPayment.EVENT_ID)+" = "+ eventId);
	        String[] whereArgs 					= null;
	        String sortOrder 						= null;
	        
	        ContentResolver cr 					= context.getContentResolver();
	        Cursor cursor 							= cr.query(PartialPayment.CONTENT_URI, projection, where, whereArgs, sortOrder);
	        // The aggregate yields a single row, so the loop runs once and total holds that row's
	        // sum.
	        if (cursor.moveToFirst()) {
	        	do {
	        		total	= cursor.getDouble(0);
	        	} while (cursor.moveToNext());
	        }
	        if (cursor != null){
	        	cursor.close();
	        }
	        return total;
	    }
	    
	    
	    // If fields are added to existing table then
	    // call method from appropriate place
	    static void addNewFields(SQLiteDatabase db) {
	    	// Probes events for the is_deleted column. Only a SQLException from that probe, such
	    	// as a missing column, marks the schema as outdated. It runs before every query and
	    	// insert, and it becomes a no-op once is_deleted exists.
	    	boolean isUpdate = false;
	        Cursor cursor = null;
	        try {
	        	String sql = "select typeof ("+Event.IS_DELETED+") from events";
	        	
	        	cursor = db.rawQuery(sql, null);
	        	
	        	cursor.moveToFirst();
	        	
	        	// With an empty events table moveToFirst fails and reading column 0 throws a
	        	// non-SQL exception. The second catch swallows it, leaving isUpdate false, since
	        	// the column must already exist for the probe to have compiled.
	        	cursor.getString(0);
	        	
	        	
	        } catch (SQLException e) {
	        	// A database built only by onCreate lands here too, because the base events schema
	        	// has no is_deleted column.
	        	isUpdate = true;
	        }
	        catch (Exception e) {
	        	
	        }
	        
	        if(cursor != null) {
	        	try {
	        		cursor.close();
	        		cursor.deactivate();
	        	}
	        	catch (Exception e) {
	        		
	        	}
	        }
	        
	        
	    	// Each ALTER has its own catch, so a column that already exists, which fails with a
	    	// duplicate-column error, does not stop the rest. Events get is_deleted last among its
	    	// six columns, which is what the probe checks on later calls.
	    	if(isUpdate) {	    		
		    	try {	    			
		    		
		    		String tableName = EVENT_TABLE;
		    		String sql1 = "ALTER TABLE "+tableName+" ADD COLUMN "+Event.HAS_PARTIAL_PAYMENT+" TEXT ";
		    		String sql2 = "ALTER TABLE "+tableName+" ADD COLUMN "+Event.PAID_AMOUNT+" TEXT ";
		    		String sql3 = "ALTER TABLE "+tableName+" ADD COLUMN "+Event.EXTRA_FOUR+" TEXT ";
		    		String sql4 = "ALTER TABLE "+tableName+" ADD COLUMN "+Event.EXTRA_FIVE+" TEXT ";
		    		String sql5 = "ALTER TABLE "+tableName+" ADD COLUMN "+Event.IS_DELETED+" TEXT ";
		    		String sql6 = "ALTER TABLE "+tableName+" ADD COLUMN "+Event.MODIFIED_DATE+" TEXT ";
		    		
		    		try {
		    			db.execSQL(sql1);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql2);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql3);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql4);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql5);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql6);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		
		    		Log.i("test", "Executed  Event ");
		    		
		    		// The same column additions are then applied to templates: is_deleted,
		    		// modified date and sync id.
		    		tableName = TEMPLATE_TABLE;
		    		sql1 	= "ALTER TABLE "+tableName+" ADD COLUMN "+Template.IS_DELETED+" TEXT ";
		    		sql2 	= "ALTER TABLE "+tableName+" ADD COLUMN "+Template.MODIFIED_DATE+" TEXT ";
		    		sql3 	= "ALTER TABLE "+tableName+" ADD COLUMN "+Template.SYNC_ID+" TEXT ";
		    		
		    		try {
		    			db.execSQL(sql1);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql2);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql3);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		Log.i("test", "Executed  Templates ");
		    		
		    		// The recurring-event columns are named by literal strings here rather than
		    		// through the column constants.
		    		tableName 	= RECURSIVE_EVENT_TABLE;
		    		sql1 		= "ALTER TABLE "+tableName+" ADD COLUMN is_deleted TEXT ";
		    		sql2 		= "ALTER TABLE "+tableName+" ADD COLUMN modified_date TEXT ";
		    		sql3 		= "ALTER TABLE "+tableName+" ADD COLUMN sync_id TEXT ";
		    		
		    		try {
		    			db.execSQL(sql1);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql2);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql3);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		Log.i("test", "Executed  Recursive Event ");
		    		
		    		// Categories gain only modified date and sync id. Their is_deleted column is
		    		// already in the create statement.
		    		tableName 	= CATEGORIES_TABLE;
		    		sql1 		= "ALTER TABLE "+tableName+" ADD COLUMN modified_date TEXT ";
		    		sql2 		= "ALTER TABLE "+tableName+" ADD COLUMN sync_id TEXT ";
		    		
		    		try {
		    			db.execSQL(sql1);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		try {
		    			db.execSQL(sql2);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		Log.i("test", "Executed  Categries ");
		    		
		    		// Priorities lack all three columns in their create statement, so all three
		    		// are added here.
		    		tableName 	= PRIORITY_TABLE;
		    		sql1 		= "ALTER TABLE "+tableName+" ADD COLUMN modified_date TEXT ";
		    		sql2 		= "ALTER TABLE "+tableName+" ADD COLUMN sync_id TEXT ";
		    		sql3 		= "ALTER TABLE "+tableName+" ADD COLUMN is_deleted TEXT ";
		    		
		    		try {
		    			db.execSQL(sql1);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql2);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    		try {
		    			db.execSQL(sql3);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		Log.i("test", "Executed  Priority ");		    			    		
		    		
		    		Log.i("Tag", "DATABASE CREATED PARTIAL PAYMENTS");		    		
		    		Log.i("Tag", DATABASE_CREATE6);
		    		
		    		// Creates the partial-payment table after the column changes. On a database
		    		// that already has it, the statement fails and the catch ignores the error.
		    		try {
		    			db.execSQL(DATABASE_CREATE6);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    	} catch(Exception e) {
		    	      e.printStackTrace();
		    	}
	    	}
	    }
	    
	    public static void resetDB(Context context) {
	    	context.getContentResolver();
	    }
	    
	    /**
	     * Returns the file name given to the open helper.
	     */
	    public static String getDBName() {
	    	return DATABASE_NAME;
	    }
}
