/*
 * Runs the app's settings screen and gives the rest of the app static getters and setters for
 * values kept in the default SharedPreferences, each looked up by a key read from string
 * resources. onCreate finds each preference, sets its summary from the stored value and attaches
 * listeners. Most list choices go through onPreferenceChange, which refreshes the summary; the
 * time, tone and password items open dialogs or other activities. Storage actions first record the
 * chosen action in the operation field, then pass through a runtime permission flow
 * (CheckPermissions, the dialog, the permission result and return from app settings). That flow
 * ends in proceedAfterPermission, which runs the recorded action.
 */
package com.quavivia.android.bills;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavivia.android.bills.add.AddPassword;
import com.quavivia.android.bills.db.DBExportImport;
import com.quavivia.android.bills.db.dropbox.DropBoxLogin;
import com.quavivia.android.bills.reminder.AlarmScheduler;
import com.quavivia.android.bills.themes.BlackCalendar;
import com.quavivia.android.bills.themes.BrownCalendar;
import com.quavivia.android.bills.themes.DarkBlueCalendar;
import com.quavivia.android.bills.themes.GrayBlueCalendar;
import com.quavivia.android.bills.themes.GreenCreamCalendar;
import com.quavivia.android.bills.themes.IndigoCalendar;
import com.quavivia.android.bills.themes.OrangeCalendar;
import com.quavivia.android.bills.themes.RedBrown;
import com.quavivia.android.bills.themes.RedGrayCalendar;
import com.quavivia.android.bills.themes.Theme;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

/**
 * Also serves as its own change listener for the list preferences, so every list wired with this
 * gets its summary refreshed to the chosen label.
 */
public class Preferences extends PreferenceActivity implements
		OnPreferenceChangeListener {

	private Context context;
	private Resources resources;
	Preference password;
	/**
	 * Currently selected reminder tone: loaded in onCreate, passed to the picker as the existing
	 * choice, and replaced when the picker returns a new URI.
	 */
	Uri tone;
	/**
	 * Kept as fields so the time listener and onActivityResult can update these summaries after
	 * onCreate returns.
	 */
	Preference reminderTime;
	Preference reminderSound;

	private String APP_PLAY_URL;
	/**
	 * Codes for the four storage actions; a click stores one in operation so
	 * proceedAfterPermission can run it after the permission flow, which may finish in a later
	 * callback.
	 */
	final int OPERATION_BACKUP_SD = 1;
	final int OPERATION_RESTORE_SD = 2;
	final int OPERATION_BACKUP_DROPBOX = 3;
	final int OPERATION_RESTORE_DROPBOX = 4;
	/**
	 * Zero matches no case in proceedAfterPermission, so nothing runs until a storage item has
	 * been clicked.
	 */
	int operation = 0;
	Button backButton;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	/**
	 * Request code for the app-details settings screen, matched in onActivityResult to resume the
	 * pending action on return.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private boolean sentToSettings = false;

	/**
	 * Sets up the shared title bar and then wires each preference in turn; summaries are filled
	 * from stored values so they are correct before any change.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
		setContentView(R.layout.preferences_layout);
		context = this;
		TextView title = (TextView) this.findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.menu_preferences);
		// The title bar layout has add and recursive buttons that are hidden here, and its style
		// button is reused as a back button.
		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.style);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Initial visibility follows the stored back-button flag, which defaults to false, so the
		// button starts hidden on a fresh install.
		boolean isBack = getIsShownBackButton(context);
		if (isBack) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}

		resources = getResources();
		// Play Store link built from the package name; tellAFriend uses it.
		APP_PLAY_URL = "https://play.google.com/store/apps/details?id="
				+ this.getPackageName();

		Preference preference;
		// Set the currency
		Preference currency = findPreference(resources
				.getString(R.string.preference_currency));
		ListPreference currencyListPref = (ListPreference) currency;
		// With the default stored value "US Dollar [USD]", the summary reads the entry label, two
		// spaces, then the symbol returned for USD.
		currencyListPref.setSummary(currencyListPref.getEntry() + "  "
				+ getCurrencySymbol(context));
		currencyListPref.setOnPreferenceChangeListener(this);

		// Set the calendar
		preference = findPreference(resources
				.getString(R.string.preference_calendar));
		ListPreference calendarListPref = (ListPreference) preference;
		// getEntry returns null when the stored value matches no entry, and the summary is then
		// left empty.
		calendarListPref.setSummary(calendarListPref.getEntry());
		calendarListPref.setOnPreferenceChangeListener(this);

		preference = findPreference(resources
				.getString(R.string.preference_sort_by));
		ListPreference sortByListPref = (ListPreference) preference;
		sortByListPref.setSummary(sortByListPref.getEntry());
		sortByListPref.setOnPreferenceChangeListener(this);

		reminderTime = findPreference(resources
				.getString(R.string.preference_remind_time));
		// Defaults of hour 8 and minute 0 give an 8:00 summary when no time has been saved.
		reminderTime.setSummary(Utils.buildTimeString(
				getAlarmHours(context), getAlarmMinutes(context)));
		reminderTime
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						// Opens a 12-hour picker starting at the stored time; the chosen time goes
						// to reminderTimeListener.
						TimePickerDialog timePicker = new TimePickerDialog(context,
								reminderTimeListener, getAlarmHours(context),
								getAlarmMinutes(context), false);
						timePicker.show();
						return true;
					}
				});

		// List Preferences (Reminder Sound)
		preference = findPreference(resources
				.getString(R.string.preference_remind_sound));
		ListPreference remindSoundPref = (ListPreference) preference;
		remindSoundPref.setSummary(remindSoundPref.getEntry());
		remindSoundPref.setOnPreferenceChangeListener(this);

		// List Preferences (Reminder Display)
		preference = findPreference(resources
				.getString(R.string.preference_remind_display));
		ListPreference remindDisplayPref = (ListPreference) preference;
		remindDisplayPref.setSummary(remindDisplayPref.getEntry());
		remindDisplayPref.setOnPreferenceChangeListener(this);

		// List Preferences (Snooze)
		preference = findPreference(resources
				.getString(R.string.preference_snooze));
		ListPreference snoozeListPref = (ListPreference) preference;
		snoozeListPref.setSummary(snoozeListPref.getEntry());
		snoozeListPref.setOnPreferenceChangeListener(this);

		// Set the Back button Condition
		CheckBoxPreference backbuttonPref = (CheckBoxPreference) findPreference(resources
				.getString(R.string.preference_back_button));
		// Toggles the current visibility rather than reading newValue, so it stays correct only
		// while visibility matches the stored flag, as set above.
		backbuttonPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (backButton.getVisibility() == View.VISIBLE)
					backButton.setVisibility(View.GONE);
				else 
					backButton.setVisibility(View.VISIBLE);
				return true;
			}
		});

		preference = findPreference(resources
				.getString(R.string.preference_bulk_delete));
		preference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						Intent i = new Intent(context, BulkDelete.class);
						startActivity(i);
						return true;
					}
				});

		password = findPreference(resources
				.getString(R.string.preference_password));
		password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(context, AddPassword.class);
				startActivity(i);
				return true;
			}
		});

		reminderSound = findPreference(resources
				.getString(R.string.preference_remind_tone));
		// Tone is read before the click listener is attached, since the listener passes it to the
		// picker as the existing selection.
		tone = getReminderTone(context);
		reminderSound
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						Intent intent = new Intent(
								RingtoneManager.ACTION_RINGTONE_PICKER);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
								RingtoneManager.TYPE_NOTIFICATION);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
								"Reminder Sound");
						intent.putExtra(
								RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
								tone);
						// Request code 5 is matched in onActivityResult to handle the picked tone.
						startActivityForResult(intent, 5);
						return true;
					}
				});

		// Any exception here, for example when no ringtone can be built for the URI, is swallowed
		// and the summary keeps its layout text.
		try {
			Ringtone ring = RingtoneManager.getRingtone(this, tone);
			reminderSound.setSummary(ring.getTitle(this));
		} catch (Exception e) {

		}
		// The summary only reports whether a password is stored; onResume repeats this so it
		// updates after returning from AddPassword.
		if (getPassword(context) == null) {
			password.setSummary(R.string.password_set_false);
		} else {
			password.setSummary(R.string.password_set_true);
		}

		preference = findPreference(resources
				.getString(R.string.preference_backup));
		preference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						// The action is recorded before CheckPermissions because the permission
						// result may come back through a callback after this click returns.
						operation = OPERATION_BACKUP_SD;
						CheckPermissions();
						return true;
					}
				});

		preference = findPreference(resources
				.getString(R.string.preference_restore));
		preference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						operation = OPERATION_RESTORE_SD;
						CheckPermissions();
						return true;
					}
				});

		preference = findPreference(resources
				.getString(R.string.preference_dropbox_backup));
		preference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						operation = OPERATION_BACKUP_DROPBOX;
						CheckPermissions();
						return true;
					}
				});

		preference = findPreference(resources
				.getString(R.string.preference_dropbox_restore));
		preference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						operation = OPERATION_RESTORE_DROPBOX;
						CheckPermissions();
						return true;
					}
				});

		preference = findPreference(resources
				.getString(R.string.preference_feedback));
		preference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference pref) {
						sendFeedback();
						return true;
					}
				});

	}

	/**
	 * Builds a send intent typed message/rfc822 so the chooser offers mail apps, addressed to the
	 * email resource.
	 */
	public void sendFeedback() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources
				.getString(R.string.app_name) + " Feedback");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { resources.getString(R.string.email_addr) });

		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Sending Feedback..."));
	}

	/**
	 * Shares a plain-text message with the Play Store link through the system chooser.
	 */
	public void tellAFriend() {
		String message = "Hey,\n  I've been using "
				+ resources.getString(R.string.app_name) + " on my Android and"
				+ " I think you might like it. Check it out from your android"
				+ " phone : \n" + APP_PLAY_URL;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, resources
				.getString(R.string.app_name) + " App");
		share.putExtra(Intent.EXTRA_TEXT, message);
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, "Tell A Friend..."));
	}

	/**
	 * Saves hour and minute and refreshes the summary before starting AlarmScheduler, so that
	 * activity starts only after both values are committed.
	 */
	private TimePickerDialog.OnTimeSetListener reminderTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Set the alarm time and save it
			saveAlarmHours(context, hour);
			saveAlarmMinutes(context, minute);
			reminderTime.setSummary(Utils.buildTimeString(hour,
					minute));
			Intent alarmIntent = new Intent(context,
					AlarmScheduler.class);
			startActivity(alarmIntent);
		}
	};

	/**
	 * commit writes synchronously; per the SharedPreferences contract, a null password removes the
	 * key, so getPassword returns null again.
	 */
	public static void savePassword(Context context, String password) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = settings.edit();
		String key = context.getResources().getString(
				R.string.preference_password);
		ed.putString(key, password);
		ed.commit();
	}

	/**
	 * A null result means no password is stored; onCreate and onResume use it to choose the
	 * summary text.
	 */
	public static String getPassword(Context context) {
		// Restore preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_password);
		return settings.getString(key, null);
	}

	public static void savePasswordHint(Context context, String hint) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = settings.edit();
		String key = context.getResources().getString(
				R.string.preference_password_hint);
		ed.putString(key, hint);
		ed.commit();
	}

	public static String getPasswordHint(Context context) {
		// Restore preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_password_hint);
		return settings.getString(key, null);
	}

	/**
	 * Hours and minutes are stored as separate int keys; the picker listener saves both.
	 */
	public static void saveAlarmHours(Context context, int hours) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = settings.edit();
		String key = context.getResources().getString(
				R.string.preference_alarm_hours);
		ed.putInt(key, hours);
		ed.commit();
	}

	public static void saveAlarmMinutes(Context context, int minutes) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = settings.edit();
		String key = context.getResources().getString(
				R.string.preference_alarm_minutes);
		ed.putInt(key, minutes);
		ed.commit();
	}

	public static int getAlarmHours(Context context) {
		// Restore preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_alarm_hours);
		// Default 8, paired with the minutes default of 0, gives a reminder time of 8:00.
		return settings.getInt(key, 8);
	}

	public static int getAlarmMinutes(Context context) {
		// Restore preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_alarm_minutes);
		return settings.getInt(key, 0);
	}

	/**
	 * List values are stored as strings and parsed here; a missing value gives 1, and a
	 * non-numeric one makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getDefaultView(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources()
				.getString(R.string.preference_view);
		String defaultView = settings.getString(key, null);
		if (defaultView == null)
			return 1;
		else
			return Integer.valueOf(defaultView);
	}

	public static int getSortBy(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_sort_by);
		String sortBy = settings.getString(key, null);
		if (sortBy == null)
			return 1;
		else
			return Integer.valueOf(sortBy);
	}

	/**
	 * Maps stored numbers 1 to 9 onto theme classes; a missing value or any number outside 1 to 9
	 * falls back to RedBrown, the same as 1.
	 */
	public static Theme getCalendarTheme(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_calendar);
		String storedTheme = settings.getString(key, null);
		int themeNumber;
		if (storedTheme == null)
			themeNumber = 1;
		else
			themeNumber = Integer.valueOf(storedTheme);
		Theme calendarTheme = null;
		if (themeNumber == 1) {
			calendarTheme = new RedBrown();
		} else if (themeNumber == 2) {
			calendarTheme = new RedGrayCalendar();
		} else if (themeNumber == 3) {
			calendarTheme = new BrownCalendar();
		} else if (themeNumber == 4) {
			calendarTheme = new BlackCalendar();
		} else if (themeNumber == 5) {
			calendarTheme = new DarkBlueCalendar();
		} else if (themeNumber == 6) {
			calendarTheme = new GrayBlueCalendar();
		} else if (themeNumber == 7) {
			calendarTheme = new OrangeCalendar();
		} else if (themeNumber == 8) {
			calendarTheme = new GreenCreamCalendar();
		} else if (themeNumber == 9) {
			calendarTheme = new IndigoCalendar();
		} else
			calendarTheme = new RedBrown(); // Default
		return calendarTheme;
	}

	public static boolean getIsHideCompleted(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_is_completed);
		return settings.getBoolean(key, false);
	}

	/**
	 * The code between the brackets is taken, e.g. "US Dollar [USD]" gives "USD", and Currency
	 * returns its symbol for the default locale. An unknown code is caught and "$" remains. The
	 * value must contain both brackets, because the substring runs outside the try.
	 */
	public static String getCurrencySymbol(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_currency);
		String currency = settings.getString(key, "US Dollar [USD]");
		currency = currency.substring(currency.indexOf('[') + 1,
				currency.indexOf(']'));
		String symbol = "$";
		try {
			symbol = Currency.getInstance(currency).getSymbol();
		} catch (Exception e) {
		}
		return symbol;
	}

	/**
	 * Converts the locale decimal separator to a dot, parses, and reformats with at most three
	 * decimals, e.g. "1234.5" gives "$ 1234.5" and "1.23456" gives "$ 1.235". Any parse failure
	 * returns the input unchanged behind the symbol.
	 */
	public static String getFormattedCurrency(Context context,
			String AmountString) {
		String symbol = getCurrencySymbol(context);
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		String decimalSeparator = otherSymbols.getDecimalSeparator() + "";
		try {
			AmountString = AmountString
					.replace(decimalSeparator, ".");
			double am = Double.parseDouble(AmountString);
			DecimalFormat df = new DecimalFormat("##0.###");
			AmountString = df.format(am) + "";
			// DecimalFormat already uses the locale separator, so this replace only matters if the
			// output contains a dot.
			AmountString = AmountString.replace(".", decimalSeparator);
		} catch (Exception e) {
		}
		return symbol + " " + AmountString;
	}

	/**
	 * Month is 1-based here and converted to 0-based for Utils, e.g. day 7, month 3 looks up index
	 * 2 and yields "7 <short name> <year>".
	 */
	public static String getFormattedDate(Context context, int year, int month,
			int day) {
		String monthName = Utils.getMonthShortName(month - 1, context);
		return day + " " + monthName + " " + year;
	}

	/**
	 * Both a missing key and a stored 0 map to CalendarStyle.ID_ALL.
	 */
	public static int getListTypeVisible(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_list_type_visible);
		int listType = settings.getInt(key, CalendarStyle.ID_ALL);
		return listType == 0 ? CalendarStyle.ID_ALL : listType;
	}

	public static void setListTypeVisible(Context context, int filterValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = settings.edit();
		String key = context.getResources().getString(
				R.string.preference_list_type_visible);
		ed.putInt(key, filterValue);
		ed.commit();
	}

	/**
	 * Stored as a list string; 1 when unset, parsed as in getDefaultView.
	 */
	public static int getReminderSoundProfile(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_remind_sound);
		String soundPref = settings.getString(key, null);
		if (soundPref == null)
			return 1;
		else
			return Integer.valueOf(soundPref);
	}

	public static int getReminderDisplay(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_remind_display);
		String displayPref = settings.getString(key, null);
		if (displayPref == null)
			return 1;
		else
			return Integer.valueOf(displayPref);
	}

	/**
	 * An unset tone falls back to the system default notification sound URI; otherwise the stored
	 * string is parsed back into a Uri.
	 */
	public static Uri getReminderTone(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_remind_tone);
		String tone = settings.getString(key, null);
		if (tone == null)
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		else
			return Uri.parse(tone);
	}

	/**
	 * Defaults to true, so overdue reminders are on until the user turns them off.
	 */
	public static boolean getIsOverdueRemind(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_remind_overdue);
		return settings.getBoolean(key, true);
	}

	/**
	 * Stored as minutes in a list string, with 15 when unset.
	 */
	public static int getSnoozeMins(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_snooze);
		String snoozePref = settings.getString(key, null);
		if (snoozePref == null)
			return 15; // 15 is Default
		else
			return Integer.valueOf(snoozePref);
	}
	
	public static boolean getIsShownBackButton(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_back_button);
		return settings.getBoolean(key, false);
	}
	
	public static boolean getIsShowPhNumber(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_bill_ph_number);
		return settings.getBoolean(key, false);
	}

	/**
	 * Runs before the new value is saved, so the summary is built from newValue rather than from
	 * the stored value. Returning true lets the change persist. Only list preferences are handled;
	 * other types pass through unchanged.
	 */
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			if (listPref.getKey().equals(
					resources.getString(R.string.preference_currency))) {
				// The currency code is parsed from the chosen entry label, not the value, in the
				// same bracket format that getCurrencySymbol expects; a code Currency rejects
				// leaves "$".
				int indexVal = listPref.findIndexOfValue(newValue
						.toString());
				CharSequence[] entries = listPref.getEntries();
				String entry = (String) entries[indexVal];
				String currency = entry.substring(entry.indexOf('[') + 1,
						entry.indexOf(']'));
				String symbol = "$";
				try {
					symbol = Currency.getInstance(currency).getSymbol();
				} catch (Exception e) {
				}
				pref.setSummary(entry + "  " + symbol);
			} else {
				int indexVal = listPref.findIndexOfValue(newValue
						.toString());
				CharSequence[] entries = listPref.getEntries();
				String entry = (String) entries[indexVal];
				pref.setSummary(entry);
			}
		}
		return true;
	}

	/**
	 * Refreshes the password summary, which may have changed in AddPassword while this screen was
	 * paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (getPassword(context) == null) {
			password.setSummary(R.string.password_set_false);
		} else {
			password.setSummary(R.string.password_set_true);
		}
	}

	/**
	 * Handles the tone picker (code 5) and the return from app settings. A null picked URI, which
	 * the picker uses for a silent choice, leaves the stored tone unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if ((resultCode == RESULT_OK) && (requestCode == 5)) {
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			if (uri != null) {

				Log.i("Tag", uri.toString());
				tone = uri;

				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor ed = settings.edit();
				String key = context.getResources().getString(
						R.string.preference_remind_tone);
				// Stored as the URI string, which getReminderTone parses back.
				ed.putString(key, uri.toString());
				ed.commit();

				// Same lookup as in onCreate, so the summary shows the new tone's title or keeps
				// its old text on failure.
				try {
					Ringtone ring = RingtoneManager.getRingtone(this, tone);
					reminderSound.setSummary(ring.getTitle(this));
				} catch (Exception e) {
				}
			}
		} else if (requestCode == REQUEST_PERMISSION_SETTING) {
			// returning from the app settings screen: go on if storage was granted there
			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		}
	}

	/**
	 * Records whether storage permission has been requested before. Together with the rationale
	 * check, this tells a first request apart from a later state where the system shows no
	 * rationale.
	 */
	public static boolean getWritePermission(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(
				R.string.preference_write_perms);
		return settings.getBoolean(key, false);
	}

	public static void saveWritePermission(Context context, boolean alreadyReqd) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = settings.edit();
		String key = context.getResources().getString(
				R.string.preference_write_perms);
		ed.putBoolean(key, alreadyReqd);
		ed.commit();
	}

	/**
	 * Below API 23 permission counts as granted and the action runs at once. Otherwise the code
	 * shows the rationale dialog if the system asks for one. If the flag says permission was asked
	 * before, it sends the user to settings; on a first attempt it requests directly. Any
	 * exception is shown as a toast.
	 */
	void CheckPermissions() {
		try {
			// check whether we have already asked for permissions
			int permissionStorage = Build.VERSION.SDK_INT < 23 ? PackageManager.PERMISSION_GRANTED
					: ActivityCompat.checkSelfPermission(context,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// check whether we have the permissions required
			if (Build.VERSION.SDK_INT >= 23
					&& (permissionStorage != PackageManager.PERMISSION_GRANTED)) {
				// check if there is need to show permission rationale
				if (ActivityCompat
						.shouldShowRequestPermissionRationale(
								this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showPermissionsDialog(true);
				} else {
					// when permission is not given
					if (getWritePermission(context)) {
						showPermissionsDialog(false);
					} else
						// otherwise request permissions
						ActivityCompat
								.requestPermissions(
										this,
										new String[] {
												Manifest.permission.WRITE_EXTERNAL_STORAGE },
										EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}

				// Set after any path where permission was missing, so the next denial without
				// rationale leads to the settings dialog instead of a new request.
				saveWritePermission(context, true);
			} else {
				proceedAfterPermission();
			}
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * With showPrompt true, OK asks for the permission again. With false, it opens this app's
	 * details settings for a result, and onActivityResult resumes the action once permission is
	 * granted. Cancel only dismisses, so the recorded operation stays pending until the next
	 * attempt.
	 */
	void showPermissionsDialog(final boolean showPrompt) {

		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources resources = context.getResources();
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView content = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);
		Button okButton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button cancelButton = (Button) dialog
				.findViewById(R.id.bmessageDialogNo);

		title.setText(R.string.perms_title);
		content.setText(resources.getString(R.string.perms_content));
		okButton.setText(resources.getString(R.string.grant));
		cancelButton.setText(resources.getString(R.string.cancel));

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (showPrompt) {
					ActivityCompat
							.requestPermissions(
									Preferences.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				} else {
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent,
							REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(),
							"Go to Permissions to Grant Storage",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Runs the action recorded by the last storage click; the two Dropbox cases pass their
	 * operation to DropBoxLogin as a string extra.
	 */
	private void proceedAfterPermission() {
		switch (operation) {
		case OPERATION_BACKUP_SD:
			DBExportImport.exportDb(context, true);
			break;
		case OPERATION_RESTORE_SD:
			DBExportImport.restoreDb(context);
			break;
		case OPERATION_BACKUP_DROPBOX:
			Intent intent = new Intent(context, DropBoxLogin.class);
			intent.putExtra(DropBoxLogin.OPERATION, DropBoxLogin.BACKUP + "");
			startActivity(intent);
			break;
		case OPERATION_RESTORE_DROPBOX:
			Intent restoreIntent = new Intent(context, DropBoxLogin.class);
			restoreIntent.putExtra(DropBoxLogin.OPERATION, DropBoxLogin.RESTORE + "");
			startActivity(restoreIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first result is checked because a single permission is requested. If denied, the
	 * dialog is shown again when a rationale is due; otherwise a toast reports the failure and the
	 * action does not run.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionsDialog(true);
			} else {
				Toast.makeText(getBaseContext(), "Unable to get Permission",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
