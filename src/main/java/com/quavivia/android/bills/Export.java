/*
 * Exports the app's bill events to a CSV or HTML file chosen from a two-item grid. onCreate
 * queries the events into one managed cursor kept in a field, optionally filtered by a where
 * clause passed in the intent and sorted by event date ascending. A tap stores the grid position
 * and starts the storage permission check. The paths that end with the permission held lead to
 * proceedAfterPermission, which picks the exporter by the stored position, so gridClickedPosition
 * must be set before CheckPermissions runs. Each exporter builds the whole file as a string in
 * memory, maps category ids to names and hands the text to Utils.SaveToFile under fileName plus an
 * extension.
 */
package com.quavivia.android.bills;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.db.Category;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.ArrayList;
import java.util.HashMap;

public class Export extends Activity {

	/**
	 * File name without extension: the app name by default, replaced in onCreate by the intent's
	 * title extra when a where filter is passed.
	 */
	String fileName = "";
	Context context;

	/**
	 * Events to export, read by both exporters; each exporter rewinds it with moveToFirst, so a
	 * repeated export starts again from the first row.
	 */
	Cursor cursor;

	Resources resources;

	/**
	 * True when the screen was opened with a where filter; the activity then closes itself after
	 * one export.
	 */
	boolean hasWhereCondition = false;

	/**
	 * Grid position of the last tap, -1 until a tap happens; it is read only once permission is
	 * settled, since the grant may arrive in a later callback.
	 */
	int gridClickedPosition = -1 ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);


		TextView title   = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.export);

		Intent intent = getIntent();
		resources = getResources();
		context = this;

		// The shared title bar's add and recurrence buttons have no use on this screen and are
		// hidden.
		final Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		final Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);

		Button backButton = (Button) findViewById(R.id.style);
		// The back button is shown only when the user preference asks for it.
		if(Preferences.getIsShownBackButton(context)){
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});}
		else{backButton.setVisibility(View.GONE);}


		fileName = resources.getString(R.string.app_name);

		// names and images are parallel lists: index 0 is CSV and index 1 is HTML, matching the
		// cases in proceedAfterPermission.
		ArrayList<Integer> names = new ArrayList<Integer>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		names.add(R.string.export_csv);
		names.add(R.string.export_html);

		images.add(R.drawable.csv_icon);
		images.add(R.drawable.html_icon);

		String where = null;
		// A where extra both restricts the events and supplies the file name from the title extra;
		// without it every event is exported under the app name.
		if(intent.hasExtra("where")){
			where = intent.getStringExtra("where");
			fileName = intent.getStringExtra("title");
			hasWhereCondition = true;
		}

		// Ascending date order makes both files list the oldest event first.
		String orderBy = Event.EVENT_DATE + " ASC " ;
		cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, orderBy);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new GridListAdapter(this, names, images));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The position is stored first because the export may run only later, after a
				// permission dialog or the settings screen returns.
				gridClickedPosition = position;
				CheckPermissions();
			}
		});	    
	}


	/**
	 * Export in  CSV Format
	 * @param cursor the events to export
	 */
	void exportCSV(Cursor cursor){
		HashMap<Long, String> categories = new HashMap<Long, String>();
		String fileContent = "";

		// Categories are loaded once into a map, so each event row costs a map lookup instead of a
		// query.
		Cursor allCategoriesCursor = getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
			long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
			String categoryName = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME));
			categories.put(catId, categoryName);
			allCategoriesCursor.moveToNext();
		}
		if(allCategoriesCursor != null){
			allCategoriesCursor.close();
		}


		// The header cells come straight from string resources and are not passed through
		// csvField.
		fileContent += resources.getString(R.string.event_title) + "," + 
				resources.getString(R.string.event_date) + "," +
				resources.getString(R.string.category)  + "," + 
				resources.getString(R.string.amount)  + "," +
				resources.getString(R.string.status)  + "," + 
				resources.getString(R.string.event_done_date) + "," +
				resources.getString(R.string.type) + "," +
				resources.getString(R.string.description) + "\n";


		// An empty result writes no file and only shows a toast.
		if (cursor.getCount() > 0 ){
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				String eventName = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				long categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
				String categoryName = categories.get(categoryId);
				// An event whose category id is not in the map gets an empty category cell.
				if(categoryName == null)
					categoryName = "";
				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
				int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				String typeString = "";
				// Any type other than payable or receivable leaves the type cell empty.
				if(type == Utils.TYPE_PAYABLE)
					typeString = resources.getString(R.string.payable);
				else if(type == Utils.TYPE_RECEIVABLE)
					typeString = resources.getString(R.string.receivable);

				int statusState = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				String status;
				// Any status other than paid is written as unpaid.
				if(statusState == Utils.TASK_STATE_UNPAID){
					status =  resources.getString(R.string.status_unpaid);
				}else if(statusState == Utils.TASK_STATE_PAID){
					status =  resources.getString(R.string.status_paid);
				}
				else{
					status =  resources.getString(R.string.status_unpaid);
				}

				DateSerializer dateSerializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
				int year = dateSerializer.getYear();
				int month = dateSerializer.getMonth();
				int day = dateSerializer.getDay();
				// The formatter gets the month one higher than getMonth returns, so a getMonth of
				// 0 reaches it as 1.
				String date = Preferences.getFormattedDate(context,  year, month + 1, day);

				String paidDate = "";
				// The paid date is read and formatted only for paid events; other rows keep an
				// empty cell.
				if(statusState == Utils.TASK_STATE_PAID){
					DateSerializer doneDateSerializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE)));
					int paidYear = doneDateSerializer.getYear();
					int paidMonth = doneDateSerializer.getMonth();
					int paidDay = doneDateSerializer.getDay();
					paidDate = Preferences.getFormattedDate(context,  paidYear, paidMonth + 1, paidDay);

				}
				String itemDescription = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
				// amount + "" is Java's own text for the double, for example 12.5 becomes "12.5",
				// before currency formatting.
				String amountString = Preferences.getFormattedCurrency(context, amount +"");

				// Every data cell goes through csvField, so a title such as Rent, May is written
				// as "Rent, May" and stays one column.
				fileContent += csvField(eventName) + "," + 
						csvField(date)  + "," +
						csvField(categoryName)  + "," + 
						csvField(amountString)  + "," +
						csvField(status)  + "," + 
						csvField(paidDate) + "," +
						csvField(typeString) + "," +
						csvField(itemDescription) + "\n";

				cursor.moveToNext();
			}

			Utils.SaveToFile (getBaseContext(), resources, fileName + ".csv", fileContent);

		} else
			Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Quotes a CSV field that holds a comma, a quote or a line break, doubling its quotes, so it
	 * stays one cell.
	 */
	static String csvField(String value) {
		// The (?s) flag lets the dot match line breaks, so a break anywhere in the value triggers
		// quoting; for example say "hi" becomes "say ""hi""". A null value is returned unchanged,
		// and string concatenation in exportCSV then writes it as null.
		if (value == null || !value.matches("(?s).*[,\"\r\n].*"))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Export in  HTML Format
	 * @param cursor the events to export
	 */
	void exportHTML(Cursor cursor){  

		// Builds the same category map and the same eight columns as exportCSV, but as a styled
		// HTML table.
		HashMap<Long, String> categories = new HashMap<Long, String>();

		Cursor allCategoriesCursor = getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
			long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
			String categoryName = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME));
			categories.put(catId, categoryName);
			allCategoriesCursor.moveToNext();
		}
		if(allCategoriesCursor != null){
			allCategoriesCursor.close();
		}


		String fileContent = "<html><body><center>";
		fileContent += "<h1 style='color:#168da5;'>" + resources.getString(R.string.app_name) + "</h1><br/><br/>";
		fileContent  += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
		fileContent  += "<tr  bgcolor='#168da5' style='color: white;'>";
		fileContent += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.event_title) + "</b></td>"  + 						
				"<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.event_date) + "</b></td>" + 
				"<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.category)  + "</b></td>" + 
				"<td style='border:1px solid #e3e3e3;'><b>" +  resources.getString(R.string.amount)  + "</b></td>" +
				"<td style='border:1px solid #e3e3e3;'><b>" +  resources.getString(R.string.status)  + "</b></td>" + 
				"<td style='border:1px solid #e3e3e3;'><b>" +  resources.getString(R.string.event_done_date) + "</b></td>" +
				"<td style='border:1px solid #e3e3e3;'><b>" +  resources.getString(R.string.type) + "</b></td>" +
				"<td style='border:1px solid #e3e3e3;'><b>" +  resources.getString(R.string.description) + "</b></td>";
		fileContent += "</tr>";

		// As in exportCSV, no events means no file, only a toast; the closing table and page tags
		// are appended only when rows exist.
		if (cursor.getCount() > 0 ){
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				String eventName = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				long categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
				String categoryName = categories.get(categoryId);
				if(categoryName == null)
					categoryName = "";
				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));

				int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				String typeString = "";
				if(type == Utils.TYPE_PAYABLE)
					typeString = resources.getString(R.string.payable);
				else if(type == Utils.TYPE_RECEIVABLE)
					typeString = resources.getString(R.string.receivable);

				int statusState = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				String status;
				if(statusState == Utils.TASK_STATE_UNPAID){
					status =  resources.getString(R.string.status_unpaid);
				}else if(statusState == Utils.TASK_STATE_PAID){
					status =  resources.getString(R.string.status_paid);
				}
				else{
					status =  resources.getString(R.string.status_unpaid);
				}

				DateSerializer dateSerializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
				int year = dateSerializer.getYear();
				int month = dateSerializer.getMonth();
				int day = dateSerializer.getDay();
				String date = Preferences.getFormattedDate(context,  year, month + 1, day);

				String paidDate = "";
				if(statusState == Utils.TASK_STATE_PAID){
					DateSerializer doneDateSerializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE)));
					int paidYear = doneDateSerializer.getYear();
					int paidMonth = doneDateSerializer.getMonth();
					int paidDay = doneDateSerializer.getDay();
					paidDate = Preferences.getFormattedDate(context,  paidYear, paidMonth + 1, paidDay);

				}
				String itemDescription = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));

				// Rows alternate background by index: row 0 is white, row 1 light grey, row 2
				// white again.
				if(i % 2==0 )
					fileContent  += "<tr bgcolor='#ffffff'>";
				else 
					fileContent  += "<tr bgcolor='#f6f6f6'>";



				// The formatted currency is parsed as HTML and written back out with Html.toHtml,
				// so it enters the cell as markup rather than as raw text.
				String amountString = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, amount +"")));   				


				// Title and category are HTML-encoded; String.valueOf turns a null description
				// into the text null before encoding.
				fileContent  += "<td style='border:1px solid #e3e3e3;'>" + TextUtils.htmlEncode(eventName) + "</td>"  + 						
						"<td style='border:1px solid #e3e3e3;'>" + date + "</td>" + 
						"<td style='border:1px solid #e3e3e3;'>" + TextUtils.htmlEncode(categoryName)  + "</td>" + 
						"<td style='border:1px solid #e3e3e3;'>" + amountString  + "</td>" +
						"<td style='border:1px solid #e3e3e3;'>" + status  + "</td>" + 
						"<td style='border:1px solid #e3e3e3;'>" + paidDate + "</td>" +
						"<td style='border:1px solid #e3e3e3;'>" + typeString + "</td>" +
						"<td style='border:1px solid #e3e3e3;'>" + TextUtils.htmlEncode(String.valueOf(itemDescription)) + "</td>";
				fileContent += "</tr>";

				cursor.moveToNext();
			}

			fileContent += "</table>";
			fileContent += "</center></body></html>";
			Utils.SaveToFile (getBaseContext(), resources, fileName + ".html", fileContent);

		} else
			Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
	}



	void exportPDF(Cursor cursor) {


	}


	/**
	 * On Android 6 and later WRITE_EXTERNAL_STORAGE is granted at run time; older versions export
	 * at once. When it is missing, a pending rationale shows the dialog that asks again; no
	 * rationale after an earlier request, recorded by the saved flag, is taken to mean the system
	 * will not ask, so the dialog leads to settings; otherwise the first request goes straight to
	 * the system.
	 */
	void CheckPermissions() {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(context,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(Export.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showPermissionsDialog(true);
					} else {
						if (Preferences.getWritePermission(context)) {
							showPermissionsDialog(false);
						}
						else{
							ActivityCompat.requestPermissions(Export.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									EXTERNAL_STORAGE_PERMISSION_CONSTANT);
						}
					}

					// The flag is set after any of the three branches, so the next refusal without
					// a rationale is treated as a permanent one.
					Preferences.saveWritePermission(context, true);


				} else {
					proceedAfterPermission();
				}
			} else {
				proceedAfterPermission();
			}


		} catch (Exception e) {
			// Any exception from the check or the export is shown as its message in a toast.
			Toast.makeText(getBaseContext(),e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}



	/**
	 * Request codes that tie the system's permission reply and the settings screen's return to the
	 * handlers below.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	private static final int REQUEST_PERMISSION_SETTING = 101;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the settings screen the permission is checked again; if it is still
		// missing nothing happens.
		if (requestCode == REQUEST_PERMISSION_SETTING) {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		}
	}

	/**
	 * With isFistCall true, Grant asks for the permission again; with false it opens this app's
	 * settings page for a result with REQUEST_PERMISSION_SETTING, so onActivityResult checks again
	 * on return. Cancel only closes the dialog.
	 */
	void showPermissionsDialog(final boolean isFistCall) {
		Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources resources = context.getResources();


		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView message = (TextView)dialog.findViewById(R.id.tvmessagedialogtext);
		Button yes = (Button)dialog.findViewById(R.id.bmessageDialogYes);
		Button no = (Button)dialog.findViewById(R.id.bmessageDialogNo);

		title.setText(R.string.perms_title);
		message.setText (resources.getString(R.string.perms_content));
		yes.setText(resources.getString(R.string.grant));
		no.setText(resources.getString(R.string.cancel));


		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(isFistCall){
					ActivityCompat.requestPermissions(Export.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}else{
					/* Takes to App's settings :
					 * To manually enable permissions of Storage here.
					 */
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The package URI points the settings intent at this app's own details page.
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		dialog.show();

	}

	private boolean sentToSettings = false;

	/**
	 * We call proceedAfterPermission() after we get storage permissions.
	 */
	private void proceedAfterPermission() {
		Toast.makeText(getBaseContext(),R.string.reading_data,Toast.LENGTH_LONG).show();
		// 0 runs the CSV export and 1 the HTML export; -1 or any other value does nothing.
		switch (gridClickedPosition) {
		case 0:
			exportCSV(cursor);
			if(hasWhereCondition){finish();}
			break;
		case 1:
			exportHTML(cursor);
			if(hasWhereCondition){finish();}
			break;
		case 2:
			exportPDF(cursor);
			if(hasWhereCondition){finish();
			}
			break;
		default:
			break;
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults, as when the request is interrupted, counts as a refusal. A
		// refusal with a rationale pending shows the dialog to ask again; one without it only
		// shows a toast.
		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionsDialog(true);
			}
			else{
				Toast.makeText(getBaseContext(),"Unable to get Permission",Toast.LENGTH_LONG).show();
			}
		}
	}
}
