/*
 * Lets the user pick a date range and a statistics type, turns totals from DBProvider into
 * labelled chart entries, and opens a chart screen to show them. onCreate wires the views, sets
 * the default range and fills the two date fields. The date pickers write the shared
 * startYear/Month/Day and endYear/Month/Day fields and refresh the text shown. showGraphs reads
 * those fields and the checked radio button, then builds a list of "label\nvalue" strings and
 * sends it by Intent to ShowChart or MonthlyIncomeExpenseActivity. The monthly types ignore the
 * picked range and cover January through the current month.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DBProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.stats.MonthlyIncomeExpenseActivity;
import com.quavivia.android.bills.stats.ShowChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Statistics extends Activity{
	RelativeLayout startDateRow;	
	TextView startDateTitle;
	EditText startDate;
	RelativeLayout  endDateRow;
	TextView endDateTitle;
	EditText endDate;
	/**
	 * Holds this activity itself; it is used as the Context for pickers, preferences, resources
	 * and toasts.
	 */
	Context context;
	Button go;
	RadioGroup radioGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);		
		context = this;
		
		TextView title = (TextView)findViewById(R.id.title);
		Utils.setTitleFont(title,context);
		title.setText(R.string.statistics);
		Button recursiveButton = (Button)findViewById(R.id.recursive_icon);
		// The shared title bar has add and recursive buttons that have no use on this screen, so
		// both are hidden.
		Button addButton = (Button)findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);		
		Button backButton = (Button)findViewById(R.id.style);		
		// The back button appears only when the preference asks for it, and it simply finishes
		// this activity.
		if(Preferences.getIsShownBackButton(context)){
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {						
					finish();
				}
			});
		}else{
			backButton.setVisibility(View.GONE);	
		}	
		
		startDateRow = (RelativeLayout)findViewById(R.id.start_date_row);
		endDateRow = (RelativeLayout)findViewById(R.id.end_date_row);
		go = (Button)findViewById(R.id.go);
		startDateTitle = (TextView)findViewById(R.id.start_date_textview);	
		endDateTitle = (TextView)findViewById(R.id.end_date_textview);
		startDate = (EditText)findViewById(R.id.start_date);	
		endDate = (EditText)findViewById(R.id.end_date);			
		
		// Each date row opens its own picker; the field and label taps below are routed here.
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
		
		// Tapping the text field or its label forwards to the row's listener through performClick,
		// so one handler serves all three views.
		startDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		// The default range runs from the first day of the current month to today. Months are
		// zero-based Calendar values, so on 15 March the start is (year, 2, 1) and the end is
		// (year, 2, 15).
		Calendar calendar = Calendar.getInstance();
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DAY_OF_MONTH);		
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = 1;
		radioGroup = (RadioGroup)findViewById(R.id.radio_group);
		go.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showGraphs();
			}
		});		
		// Shows the defaults in the two fields before any picker has been used.
		updateStartDate();
		updateEndDate();
		
	}
	
	/**
	 * These fields are written by onCreate and the pickers and read by showStartDate and
	 * showGraphs; months stay zero-based throughout.
	 */
	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;
	int endYear;
	int endMonth;
	int endDay;	
	boolean isCustom = false;
	private void showStartDate() {
		// While startYear is still 0, the picker opens on the end date; otherwise it opens on the
		// current start date.
		if(startYear == 0){
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					context, startDateSetListener,
					endYear, endMonth, endDay);
			datePickerDialog.setTitle(R.string.start_date);
			datePickerDialog.show();
		}else{
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					context, startDateSetListener,
					startYear, startMonth, startDay);
			datePickerDialog.setTitle(R.string.start_date);
			datePickerDialog.show();
		}
	}
	
	/**
	 * The picker always opens on the current end date.
	 */
	private void showEndDate() {	
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				context, endDateSetListener,
				endYear, endMonth, endDay);
		datePickerDialog.setTitle(R.string.end_date);
		datePickerDialog.show();
	}
	
	

	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// DatePicker reports a zero-based month, which is stored as given, and then the shown text
		// is refreshed.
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
	
	private void updateStartDate(){
		// getFormattedDate is given a one-based month, so 1 is added here; for example, startMonth
		// 2 is passed as 3 for March.
		String dateString = Preferences.getFormattedDate(context,startYear,startMonth + 1,startDay);
		startDate.setText(dateString);
	}
	
	private void updateEndDate(){
		String dateString = Preferences.getFormattedDate(context,endYear,endMonth + 1,endDay);
		endDate.setText(dateString);
	}
	
	/**
	 * Builds chart entries for the checked statistics type and launches the matching chart screen.
	 * It shows a toast instead when no type is checked or when no entries were produced.
	 */
	void showGraphs(){
		String title = "";
		String barTitle = "";
		String lineTitle = "";
		ArrayList<String> chartData = new ArrayList<String>();
		ArrayList<String> barchartData = new ArrayList<String>();
		int id = radioGroup.getCheckedRadioButtonId();
		// RadioGroup returns -1 when no button is checked.
		if(id == -1){
			Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT).show();
		}else{
			if(id == R.id.payable_radio){
				// The start is set at 00:00 and the end at 23:59, so both picked days fall wholly
				// inside the range.
				DateSerializer startDateSerializer = new DateSerializer(startYear, startMonth, startDay, 0, 0);
				DateSerializer endDateSerializer = new DateSerializer(endYear, endMonth, endDay, 23, 59);
				// The last argument is the only difference from the receivable branch, which
				// passes TYPE_RECEIVABLE.
				HashMap<Long, Double> data = DBProvider.getTotalPaymentOfAllCategories(getBaseContext(),
						startDateSerializer.getSerializedDate(),
						endDateSerializer.getSerializedDate(), 
						Utils.TYPE_PAYABLE);
				// Maps each category id to its name so that the totals, which are keyed by id, can
				// be labelled.
				HashMap<Long, String> categories = new HashMap<Long, String>();
				Cursor allCategoriesCursor = context.getContentResolver().query(Category.CONTENT_URI,
						CategoryList.PROJECTION, null, null,
						Category.DEFAULT_SORT_ORDER);
				// The cursor is walked by getCount steps from the first row; with zero rows the
				// loop body never runs.
				allCategoriesCursor.moveToFirst();
				for(int i = 0;i < allCategoriesCursor.getCount();i++){
					long catId = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex("_id"));
					String categoryName = allCategoriesCursor.getString(allCategoriesCursor
							.getColumnIndex(Category.CATERGORY_NAME));
					categories.put(catId, categoryName);
					allCategoriesCursor.moveToNext();
				}
				// The cursor is closed only after every name has been copied into the map.
				if(allCategoriesCursor != null){
					allCategoriesCursor.close();
				}
				// Adds one entry per id in the totals map, in HashMap order rather than category
				// sort order. An id with no matching category row is labelled no_category.
				Iterator<Map.Entry<Long, Double>>  iter = data.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<Long, Double> entry = iter.next();
					long cat_id = entry.getKey();
					double value = entry.getValue();
					String categoryName = categories.get(cat_id);
					if(categoryName == null){
						categoryName =  context.getResources().getString(R.string.no_category);
					}
					// Each entry has the form "name\nvalue", such as "Food\n120.5"; the chart
					// screen receives it in this form.
					chartData.add(categoryName + "\n" + value);
				}
				title = getResources().getString(R.string.payable);
			}else if(id == R.id.receivable_radio){
				DateSerializer startDateSerializer = new DateSerializer(startYear, startMonth, startDay, 0, 0);
				DateSerializer endDateSerializer = new DateSerializer(endYear, endMonth, endDay, 23, 59);
				HashMap<Long, Double> data = DBProvider.getTotalPaymentOfAllCategories(getBaseContext(),
						startDateSerializer.getSerializedDate(),
						endDateSerializer.getSerializedDate(), 
						Utils.TYPE_RECEIVABLE);
				HashMap<Long, String> categories = new HashMap<Long, String>();
				Cursor allCategoriesCursor = context.getContentResolver().query(Category.CONTENT_URI,
						CategoryList.PROJECTION, null, null,
						Category.DEFAULT_SORT_ORDER);
				allCategoriesCursor.moveToFirst();
				for(int i = 0;i < allCategoriesCursor.getCount();i++){
					long catId = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex("_id"));
					String categoryName = allCategoriesCursor.getString(allCategoriesCursor
							.getColumnIndex(Category.CATERGORY_NAME));
					categories.put(catId, categoryName);
					allCategoriesCursor.moveToNext();
				}
				if(allCategoriesCursor != null){
					allCategoriesCursor.close();
				}
				Iterator<Map.Entry<Long, Double>>  iter = data.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<Long, Double> entry = iter.next();
					long cat_id = entry.getKey();
					double value = entry.getValue();
					String categoryName = categories.get(cat_id);
					if(categoryName == null){
						categoryName =  context.getResources().getString(R.string.no_category);
					}
					chartData.add(categoryName + "\n" + value);
				}
				title = getResources().getString(R.string.receivable);
			}else if(id == R.id.payable_receivable_radio){
				DateSerializer startDateSerializer = new DateSerializer(startYear, startMonth, startDay, 0, 0);
				DateSerializer endDateSerializer = new DateSerializer(endYear, endMonth, endDay, 23, 59);
				// Two totals are taken over the picked range: revenue is labelled receivable and
				// expenditure is labelled payable.
				double revenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
						startDateSerializer.getSerializedDate(),
						endDateSerializer.getSerializedDate());
				double expenditure = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
						startDateSerializer.getSerializedDate(),
						endDateSerializer.getSerializedDate());
				// When both totals are exactly 0.0, nothing is added, so the no-data toast below
				// is shown instead of a chart.
				if(revenue != 0.0 || expenditure != 0.0){
					Resources resources =   getResources();
					chartData.add(resources.getString(R.string.receivable) + " \n" +   revenue);		
					chartData.add(resources.getString(R.string.payable) + " \n" +  expenditure);
				}
				title = getResources().getString(R.string.payable_receivable);
			}else if(id == R.id.monthly_expense){
				// The year and month come from a no-argument DateSerializer, not from the pickers.
				// Months 0 through presentMonth are included, so a presentMonth of 2 gives three
				// entries.
				DateSerializer dateSerializer = new DateSerializer();
				int year = dateSerializer.getYear();
				int presentMonth = dateSerializer.getMonth();
				for(int i =0;i <= presentMonth;i++){
					Calendar calendar = Calendar.getInstance();
					// Calendar.set takes a zero-based month, which matches i. getActualMaximum
					// then gives that month's last day, such as 29 for February in a leap year.
					calendar.set(year, i, 1);
					int numberOfDays= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					DateSerializer startDateSerializer = new DateSerializer(year, i, 1, 0, 0);
					// Each month runs from day 1 at 00:00 to its last day at 23:59.
					DateSerializer endDateSerializer = new DateSerializer(year, i, numberOfDays, 23, 59);
					double expenditure = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
							startDateSerializer.getSerializedDate(),
							endDateSerializer.getSerializedDate());
					// Every month in the loop adds an entry, even when its total is 0.
					chartData.add(Utils.getMonthShortName(i, context) + "\n" +  expenditure);
				}
				title = getResources().getString(R.string.monthly_expenditure);
			}else if(id == R.id.monthly_revenue){
				// This is the same month-by-month walk as the expense case, summing revenue
				// instead.
				DateSerializer dateSerializer = new DateSerializer();
				int year = dateSerializer.getYear();
				int presentMonth = dateSerializer.getMonth();
				for(int i =0;i <= presentMonth;i++){
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, i, 1);
					int numberOfDays= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					DateSerializer startDateSerializer = new DateSerializer(year, i, 1, 0, 0);
					DateSerializer endDateSerializer = new DateSerializer(year, i, numberOfDays, 23, 59);
					double revenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
							startDateSerializer.getSerializedDate(),
							endDateSerializer.getSerializedDate());
					chartData.add(Utils.getMonthShortName(i, context) + "\n" +  revenue);
				}
				title = getResources().getString(R.string.monthly_revenue);
			}else if(id == R.id.monthly_revenue_vs_expense){
				DateSerializer dateSerializer = new DateSerializer();
				int year = dateSerializer.getYear();
				int presentMonth = dateSerializer.getMonth();
				// Expenditure goes into chartData and revenue into barchartData, one of each per
				// month with the same short month label. The two lists therefore line up by index.
				for(int i =0;i <= presentMonth;i++){
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, i, 1);
					int numberOfDays= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					DateSerializer startDateSerializer = new DateSerializer(year, i, 1, 0, 0);
					DateSerializer endDateSerializer = new DateSerializer(year, i, numberOfDays, 23, 59);
					double expenditure = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
							startDateSerializer.getSerializedDate(),
							endDateSerializer.getSerializedDate());
					chartData.add(Utils.getMonthShortName(i, context) + "\n" +  expenditure);
					double revenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
							startDateSerializer.getSerializedDate(),
							endDateSerializer.getSerializedDate());
					barchartData.add(Utils.getMonthShortName(i, context) + "\n" +  revenue);
				}
				// The bar series is labelled receivable and the line series payable, matching
				// which list each total went into.
				barTitle = getResources().getString(R.string.receivable);
				lineTitle = getResources().getString(R.string.payable);
				title = getResources().getString(R.string.monthly_revenue_vs_expense);
			}
			// Only chartData is checked, so in the combined monthly case the decision rests on the
			// expenditure list.
			if(chartData.size() == 0){
				Toast.makeText(getBaseContext(), R.string.stats_no_data, Toast.LENGTH_LONG).show();
			}else{
				// The combined monthly type needs two series, so it goes to
				// MonthlyIncomeExpenseActivity with bar and line extras. Every other type sends
				// one list to ShowChart.
				if(id == R.id.monthly_revenue_vs_expense){					
					Intent intent = new Intent(getBaseContext(), MonthlyIncomeExpenseActivity.class);
					// The extra keys "bar_data", "line_data", "bar_title", "line_title" and
					// "title" must match what the receiving activity reads.
					intent.putStringArrayListExtra("bar_data", barchartData);
					intent.putStringArrayListExtra("line_data", chartData);
					intent.putExtra("bar_title", barTitle);
					intent.putExtra("line_title", lineTitle);
					intent.putExtra("title", title);
					startActivity(intent);
				}else{					
					Intent intent = new Intent(getBaseContext(), ShowChart.class);
					// ShowChart receives the entries under "chart_data" and the heading under
					// "title".
					intent.putStringArrayListExtra("chart_data", chartData);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				
			}
		}
	}

}
