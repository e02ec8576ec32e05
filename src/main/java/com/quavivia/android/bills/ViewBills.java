package com.quavivia.android.bills;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;
import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.themes.Theme;

import java.util.Calendar;
import java.util.Locale;

/**
 * Lists bills chosen by intent extras (a category id, a recurrence id, or a type and/or status)
 * with paid and unpaid totals. It reuses the calendar_view layout and hides the month navigation
 * and the add and recurrence buttons; the style button is its back button.
 */
public class ViewBills extends Activity {
    
  private static final String tag="ListActivity";
   
  private TextView monthName, paidAmount, unpaidAmount;
  private Button nextMonth, prevMonth;
  private Calendar calendar;
  private int month=-1, year=-1, date=-1;
  Context context;
  Button recursiveButton, listFilter, addButton; 
  ListView listView;
  // The cursor the list shows, let go of when the next one replaces it.
  Cursor listCursor;
  int filterValue;
  Resources resources;
  // query filter built from the intent extras; null lists all events
  String where= null;
   
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.calendar_view);     
     
     Intent intent = getIntent();
     // The context menu builds per-row URIs from the intent data, so it defaults to the event
     // content URI when the caller gives none.
     if (intent.getData() == null) {
       intent.setData(Event.CONTENT_URI);    
     }
     
     resources = getResources();
     context=this;
     TextView title = (TextView) findViewById(R.id.title);
     Utils.setTitleFont(title,context);
     Button backButton = (Button) findViewById(R.id.style);
     // First check preference if back button has to be hidden or shown
     boolean isShow = Preferences.getIsShownBackButton(context);
     if(isShow){
      backButton.setBackgroundResource(R.drawable.back);
      backButton.setVisibility(View.VISIBLE);
      backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) 
      {
         finish();  
      }
    });   
     }else{
      backButton.setVisibility(View.GONE);
     }
   
    filterValue = Preferences.getListTypeVisible(context);
    
    calendar = Calendar.getInstance(Locale.getDefault());
    
    // onResume calls onCreate again on the same instance, and the fields keep their values, so
    // today's date is read only on the first pass.
    if(month==-1)// first run
    {
      month=calendar.get(Calendar.MONTH);
      year=calendar.get(Calendar.YEAR);
      date=calendar.get(Calendar.DATE);
    }
    
    prevMonth=(Button) findViewById(R.id.prevMonth);
    monthName=(TextView) findViewById(R.id.currentMonth);
    nextMonth=(Button) findViewById(R.id.nextMonth);
    
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)monthName.getLayoutParams();
    // These margins are raw pixels, not dp. They are narrowed because the previous and next
    // buttons beside the name are hidden.
    params.leftMargin=2;
    params.rightMargin=2;
    // hiding previous month and next month buttons
    prevMonth.setVisibility(View.GONE);
    nextMonth.setVisibility(View.GONE);
    
    Button recursiveButton=(Button) findViewById(R.id.recursive_icon);
    Button addButton=(Button) findViewById(R.id.add);
    // hiding add button and recursive button
    addButton.setVisibility(View.GONE);
    recursiveButton.setVisibility(View.GONE);
    
    listView=(ListView)findViewById(R.id.event_list);
    
    paidAmount=(TextView) findViewById(R.id.paid);
    unpaidAmount=(TextView) findViewById(R.id.unpaid);
    
    // TYPE can be payable or receivable
    // STATUS can be paid or unpaid
    // CATEGORY_ID can be any user defined category
    
    if(intent.hasExtra(Event.CATERGORY_ID)){
        long categoryID = Long.parseLong(intent.getStringExtra(Event.CATERGORY_ID));
        where = Event.CATERGORY_ID+" = "+categoryID;
        
        // Accessing database to get category name for the title.
        String[] PROJ = {Event._ID, Category.CATERGORY_NAME};
    
        String categoryWhere = Event._ID + " = "+categoryID;
        Cursor categoryCursor = getContentResolver().query(Category.CONTENT_URI, PROJ, categoryWhere, null, Category.DEFAULT_SORT_ORDER);
        // If no category row has this id, there is no title to show, so the screen is closed.
        if(categoryCursor.getCount()>0)
        {
          categoryCursor.moveToFirst();
          monthName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
        }else{
          Log.i("Bills", "Invalid Category");
          finish();
        }
        categoryCursor.close();
      }else if(intent.hasExtra(Event.RECURSIVE_ID)){
        long recursiveID = Long.parseLong(intent.getStringExtra(Event.RECURSIVE_ID));
        where = Event.RECURSIVE_ID+" = "+recursiveID;
        monthName.setText(R.string.recursive_event);
      }else if(intent.hasExtra(Event.STATUS) || intent.hasExtra(Event.TYPE)){
        // The status word is put in front of the type word, so type 1 with status 2 gives "Unpaid
        // Payable Bills". A missing part leaves a leading space, which trim removes.
        String titleText="";
        if(intent.hasExtra(Event.TYPE)){
          int type = Integer.parseInt(intent.getStringExtra(Event.TYPE));
          // Type 1 is payable and 2 is receivable. Any other value logs and finishes.
          if(type==Utils.TYPE_PAYABLE){
            titleText = resources.getString(R.string.payable);
          }else if(type==Utils.TYPE_RECEIVABLE){
            titleText = resources.getString(R.string.receivable);
          }else{
            Log.i("Bills", "Invalid Type");
            finish();
          }
          where = Event.TYPE+" = "+type;
        }
        if(intent.hasExtra(Event.STATUS)){
          int status = Integer.parseInt(intent.getStringExtra(Event.STATUS));
          // Status 1 is paid and 2 is unpaid.
          if(status==Utils.TASK_STATE_PAID){
            titleText = resources.getString(R.string.paid)+" "+titleText;
          }else if(status==Utils.TASK_STATE_UNPAID){
            titleText = resources.getString(R.string.unpaid)+" "+titleText;
          }else{
            Log.i("Bills", "Invalid Status");
            finish();
          }
          // When a type clause already exists, both clauses must hold, e.g. "type = 1 AND status =
          // 2".
          if(where==null){
            where = Event.STATUS+" = "+status;
          }else{
            where = where+" AND "+Event.STATUS+" = "+status;
          }
        }
        monthName.setText(titleText.trim()+" Bills");
      }else{
        Log.i("Bills", "No Data");
        finish();
      } 
      updateList();
      
      Theme calendarTheme = Preferences.getCalendarTheme(context);
      
      RelativeLayout calendarHook= (RelativeLayout)findViewById(R.id.calendar_hook);
      FrameLayout calendarHeader=(FrameLayout)findViewById(R.id.calendar_header);
      RelativeLayout calendarSummary=(RelativeLayout)findViewById(R.id.summary);
      
      // Hiding hook if no hook, If having hook, bringing it to front
        if(!calendarTheme.hasHook()){
          
          // The hook is made INVISIBLE rather than GONE, so it still takes up space, squeezed to
          // 13dp. At a density of 2.0 that is 26 px.
          calendarHook.setVisibility(View.INVISIBLE);
          ViewGroup.LayoutParams hookparam = calendarHook.getLayoutParams();
          int hookheight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,13f, context.getResources().getDisplayMetrics());
          hookparam.height=hookheight;
          
        }else{
          calendarHook.setVisibility(View.VISIBLE);
          // Brought to front so it draws over the header it overlaps.
          calendarHook.bringToFront();
        }
      
      calendarHeader.setBackgroundResource(calendarTheme.getHeaderBackground());
      prevMonth.setBackgroundResource(calendarTheme.getPreviousMonthIcon());
      nextMonth.setBackgroundResource(calendarTheme.getNextMonthIcon());
      monthName.setTextColor(calendarTheme.getHeaderColor());
      if(calendarTheme.getMonthNameFontStyle(context)!=null){
      // Some themes return no month-name typeface; the layout's default font is kept then.
      monthName.setTypeface(calendarTheme.getMonthNameFontStyle(context));
      }
      calendarSummary.setBackgroundResource(calendarTheme.getSummaryBackground());
      paidAmount.setTextColor(calendarTheme.getSummaryTextColor());
      unpaidAmount.setTextColor(calendarTheme.getSummaryTextColor());
      
  }// end onCreate
  
  /**
   * Requeries the filtered events by date, rebinds the list, and recomputes the summary totals
   * from the same cursor the adapter uses.
   */
  void updateList(){
    
    String[] listColumns = {Event.TITLE};
    // Each row in the list stores a title and Amount
    int[] viewIDs = {android.R.id.text1, android.R.id.text2};
    
    String orderBy=Event.EVENT_DATE + " ASC ";
    // List all events matching the filter
    Cursor oldCursor = listCursor;
    listCursor = managedQuery(Event.CONTENT_URI,CalendarStyle.PROJECTION,where,null,orderBy);
    //  Showing "No Events" text
    TextView noEvent= (TextView)findViewById(R.id.no_event);
    // An empty result shows the "No Events" text and blanks both totals below.
    if(listCursor.getCount()==0){
      noEvent.setVisibility(View.VISIBLE);
    }else{
      noEvent.setVisibility(View.GONE);
    }
    // Instantiating an adapter for the event list
    SimpleCursorAdapter listAdapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, listCursor, true, true,listColumns,viewIDs);
    // Forming the list
    listView.setAdapter(listAdapter);
    if(oldCursor!=null){
      stopManagingCursor(oldCursor);
      oldCursor.close();
    }
    listView.setBackgroundColor(Color.rgb(255, 255, 255));    
    ColorDrawable list_divider=new ColorDrawable(getResources().getColor(R.color.list_divider) );
    listView.setDivider(list_divider);
    listView.setDividerHeight(1);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView parent, View view, int position,long id)
      {
         Intent intent = new Intent(getBaseContext(),AddEvent.class);
         // The id is the row's _id, sent as a String extra.
         intent.putExtra(Event._ID,id+"");
         // go to add event activity
         startActivity(intent);
      } 
    });
    // long click on a item in list, shows context menu
    listView.setOnCreateContextMenuListener(this);
    
    if(listCursor.getCount()>0){
      double paidTotal=0,unpaidTotal=0;
      // Rows with status 1 count as paid. Every other status, including values other than 2,
      // counts as unpaid. Example: 10 paid, 5 with status 2 and 3 with status 0 give paid 10,
      // unpaid 8. setAdapter may have moved the cursor, so it starts again before the first row.
      listCursor.moveToPosition(-1);
      while(listCursor.moveToNext()){
        // accessing amount data to calculate total for paid and unpaid
        double amount = listCursor.getDouble(listCursor.getColumnIndex(Event.AMOUNT));
        int status= listCursor.getInt(listCursor.getColumnIndex(Event.STATUS));
        if(status==Utils.TASK_STATE_PAID){
          paidTotal=paidTotal+amount;
        }else{
          if(status==Utils.TASK_STATE_UNPAID){
            unpaidTotal=unpaidTotal+amount;
          }else{
            unpaidTotal=unpaidTotal+amount;
          }
        }
      }
      // The total goes to the formatter as Double's string form, e.g. "12.5".
      paidAmount.setText(resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context,paidTotal+""));
      unpaidAmount.setText(resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context,unpaidTotal+""));
    }else{
      paidAmount.setText("");
      unpaidAmount.setText("");
    }
  }
  
  // Adding options to context menu
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,ContextMenu.ContextMenuInfo menuInfo) 
  {
    AdapterView.AdapterContextMenuInfo info;
    try {
      // Menus raised by views other than an adapter item carry other info types. Those get no
      // menu.
      info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    } 
    catch (ClassCastException e) {
      return;
    }   
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.list_context_menu, menu);  
    // Add alternative actions for the selected event
    Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id) ));
    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
    // Adds an entry for each activity that handles CATEGORY_ALTERNATIVE for that URI.
    menu.addIntentOptions( Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ViewBills.class),null, intent, 0, null);
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) 
  {
    AdapterView.AdapterContextMenuInfo info;
    try {
      info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    } 
    catch (ClassCastException e) {
      return false;
    }
        
    Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
    
    switch (item.getItemId()) {
    case R.id.context_edit:{
      Intent intent = new Intent(getBaseContext(),AddEvent.class);
      intent.putExtra(Event._ID,info.id+"");
      startActivity(intent);
      return true;
        }
    
    case R.id.context_delete:
      // delete the event
      getContentResolver().delete(eventUri, null, null);
      updateWidget();
      updateList();
      return true;
    }
    
    return super.onContextItemSelected(item);
  }

  // Rebuilds the view when resumed
  @Override
  protected void onResume() {
    super.onResume();
    // Reruns the whole setup on each resume, so edits made in AddEvent, theme and preference
    // changes show when returning.
    onCreate(null);
  }

  void updateWidget(){
    // The broadcast is explicit to WidgetProvider. It carries every placed widget id, which may be
    // an empty array.
    Intent intent = new Intent(this,WidgetProvider.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        
        int[] allWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class) );
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
    sendBroadcast(intent);
  }

}
