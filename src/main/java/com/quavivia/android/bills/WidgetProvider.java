/*
 * Fills the home-screen widget with the count and total of unpaid bills in three windows: before
 * today, today, and after today up to ten days ahead. onReceive passes every intent to the
 * superclass, then looks up all widget ids of this provider and calls onUpdate. This is how the
 * update broadcast sent by the bill list refreshes the numbers. onUpdate runs one content query
 * per window and sums each cursor's AMOUNT column. It writes the counts and formatted totals into
 * a single RemoteViews, and tapping the widget opens Main.
 */
package com.quavivia.android.bills;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.widget.RemoteViews;

import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
		int[] appWidgetIds) {		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 
		R.layout.widget);
		
		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class); 
		remoteViews.setTextViewText(R.id.title, Html.fromHtml("<font color='#ffffff'>Bills</font> <font color='#fdd922'>Monitor</font>"));		 
		
		// querying database to find count and total
		ContentResolver resolver=context.getContentResolver();
		String[] PROJ = {Event._ID, Event.TYPE, Event.AMOUNT};
		// calculating total unpaid amount, for today and before today,
		int month, year, date;
		
		// The two DateSerializer values mark 00:00 and 23:59 of the current local day, and all
		// three queries compare EVENT_DATE against their serialized longs.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		
		month=calendar.get(Calendar.MONTH);
		year=calendar.get(Calendar.YEAR);
		date=calendar.get(Calendar.DATE);
		DateSerializer startDate = new DateSerializer(year, month, date, 0, 0);
		DateSerializer endDate = new DateSerializer(year, month, date, 23, 59);
		
		// status 2 is unpaid
		String where = Event.EVENT_DATE+" >= "+startDate.getSerializedDate()+" AND "+Event.EVENT_DATE+" <= "+endDate.getSerializedDate()+
		" AND "+Event.STATUS+" = "+Utils.TASK_STATE_UNPAID;		
		// Today's window includes both ends, so a bill at exactly 23:59 still counts as today.
		Cursor todayCursor=resolver.query(Event.CONTENT_URI, PROJ, where, null, Event.DEFAULT_SORT_ORDER);
		
		double total=0;
		// The loop runs getCount times after moveToFirst, so an empty cursor leaves the total at 0
		// and the count at 0.
		todayCursor.moveToFirst();
		int todayCursorCount=todayCursor.getCount();
		for(int i=0;i<todayCursorCount;i++){
		  double amount = todayCursor.getDouble(todayCursor.getColumnIndex(Event.AMOUNT));
		  
		  total=total+amount;
		  
		  todayCursor.moveToNext();
		}		
		int todayCount = todayCursor.getCount();
		
		if(todayCursor!=null){
		  try {
		    todayCursor.close();
		  }catch(Exception ex){}
		}		
		
		where=Event.EVENT_DATE+" < "+startDate.getSerializedDate()+" AND "+Event.STATUS+" = "+Utils.TASK_STATE_UNPAID;
		// Overdue means strictly before today's 00:00 value, so it never overlaps the today
		// window.
		Cursor overdueCursor=resolver.query(Event.CONTENT_URI, PROJ, where, null, Event.DEFAULT_SORT_ORDER);
		
		double overDue=0;
		overdueCursor.moveToFirst();
		int overdueCursorCount=overdueCursor.getCount();
		for(int i=0;i<overdueCursorCount;i++){
		  double amount = overdueCursor.getDouble(overdueCursor.getColumnIndex(Event.AMOUNT));
	    
		  overDue=overDue+amount;
	    
		  overdueCursor.moveToNext();
		}		
		int overdueCount = overdueCursor.getCount();
		
		if(overdueCursor!=null){
		  try {
		    overdueCursor.close();
		  }catch(Exception ex){}
		}
		
		// Next 10 days
		long oneDay=1000l*60*60*24;
		// oneDay is 86,400,000, so the bound is endDate's serialized value plus 864,000,000. The
		// query excludes both ends, and the nextSevenDays views receive this ten-day window.
		long next10day=endDate.getSerializedDate()+(10*oneDay);
		where = Event.EVENT_DATE+" > "+endDate.getSerializedDate()+" AND "+Event.EVENT_DATE+" < "+next10day+
		" AND "+Event.STATUS+" = "+Utils.TASK_STATE_UNPAID;		
		Cursor next10DaysCursor=resolver.query(Event.CONTENT_URI, PROJ, where, null, Event.DEFAULT_SORT_ORDER);
		
		double next10DaysTotal=0;
		next10DaysCursor.moveToFirst();
		int next10DaysCursorCount=next10DaysCursor.getCount();
		for(int i=0;i<next10DaysCursorCount;i++){
		  double amount = next10DaysCursor.getDouble(next10DaysCursor.getColumnIndex(Event.AMOUNT));
		  
		  next10DaysTotal=next10DaysTotal+amount;
		  
		  next10DaysCursor.moveToNext();
		}		
		int next10DaysCount = next10DaysCursor.getCount();
		
		if(next10DaysCursor!=null){
		  try {
		    next10DaysCursor.close();
		  }catch(Exception ex){}
		}		
		
		// Set the text
		remoteViews.setTextViewText(R.id.overdueCount, overdueCount+"");
		// Totals are passed as the string form of the double, for example 12.5 becomes "12.5"
		// before currency formatting.
		remoteViews.setTextViewText(R.id.overdueAmount, Preferences.getFormattedCurrency(context,overDue+""));
		
		remoteViews.setTextViewText(R.id.todayCount, todayCount+"");
		remoteViews.setTextViewText(R.id.todayAmount, Preferences.getFormattedCurrency(context,total+""));
		
		remoteViews.setTextViewText(R.id.nextSevenDaysCount, next10DaysCount+"");
		remoteViews.setTextViewText(R.id.nextSevenDaysAmount, Preferences.getFormattedCurrency(context,next10DaysTotal+""));
		
		Intent i=new Intent(context, Main.class);
		
		// Request code 0 with no flags, so each update hands the layout a PendingIntent for the
		// same Main intent.
		PendingIntent pi = PendingIntent.getActivity(
		context, 
		0, 
		i, 
		0); 
		
		remoteViews.setOnClickPendingIntent(R.id.widget_layout, pi); 
	
		// Updating by ComponentName applies the same views to every instance; the appWidgetIds
		// argument is not read.
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}
	
	@Override
		public void onReceive(Context context, Intent intent) {
		  super.onReceive(context, intent);
		  AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		  ComponentName cn = new ComponentName(context, getClass());

		  // Ids are fetched here because a broadcast sent to this class may not carry them.
		  int[] appWidgetIds = mgr.getAppWidgetIds(cn);

		  onUpdate(context, mgr, appWidgetIds);
		}
	
		/**
		 * Returns a new 160 by 84 ARGB_4444 bitmap; the canvas and paint make no draw calls.
		 */
		public Bitmap buildUpdate(String time, Context context) {
			Bitmap myBitmap = Bitmap.createBitmap(160, 84, Bitmap.Config.ARGB_4444);
		  Canvas myCanvas = new Canvas(myBitmap);
		  Paint paint = new Paint(); 
			return myBitmap;
		}
	
}
