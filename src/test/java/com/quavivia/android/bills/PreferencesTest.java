/*
 * Robolectric tests that reach the Preferences screen the way users do, through Main's tab 4 and
 * row 7 of More, then check each setting's effect. Each choice is checked through the static
 * Preferences getters or a freshly built Main. The tests cover the password flow in AddPassword,
 * the storage-permission flow, local backup and restore through DBExportImport, Dropbox backup and
 * restore through DropBoxLogin, and the feedback mail chooser. Tests share the application's
 * content provider, its shared preferences and DBExportImport.IMPORT_FILE on external storage,
 * which the @Before method clears. Because the main looper is paused, every helper that clicks
 * also idles it so posted work runs before assertions.
 */
package com.quavivia.android.bills;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.quavivia.android.bills.add.AddPassword;
import com.quavivia.android.bills.db.DBExportImport;
import com.quavivia.android.bills.db.Event;
import com.quavivia.android.bills.db.dropbox.DropBoxLogin;
import com.quavivia.android.bills.reminder.AlarmScheduler;
import com.quavivia.android.bills.stubs.DropboxStandIn;
import com.quavivia.android.bills.themes.IndigoCalendar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Preferences as More (Main's tab 4) opens it: its settings, password, backup and restore, Dropbox, feedback. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	/**
	 * The one permission that backup and restore request; tests grant it, deny it or leave it
	 * ungranted to steer the permission flow.
	 */
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Gives each Dropbox test a fresh folder that JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void storage()
	{
		// Reports storage as mounted so the backup and restore paths reach the file instead of
		// stopping at a storage check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// IMPORT_FILE lives at a fixed path, so it is removed before each test; otherwise a file
		// left by an earlier test could satisfy the exists() checks or give restore something to
		// read.
		DBExportImport.IMPORT_FILE.delete();
	}

	private static void idle()
	{
		// With Robolectric's paused looper, posted messages and dialog callbacks run only when the
		// looper is idled.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Inserts a minimal bill and returns its row id, parsed from the URI the provider returns; the
	 * amount 100 is what the currency test expects to see formatted.
	 */
	private long bill(String title)
	{
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.AMOUNT, 100);
		v.put(Event.TYPE, 1);
		v.put(Event.STATUS, 1);
		return ContentUris.parseId(app.getContentResolver().insert(Event.CONTENT_URI, v));
	}

	private String titles()
	{
		// Ordering by title makes the result stable; for example, a single bill "Rent" gives
		// "Rent;" and an empty table gives "".
		Cursor c = app.getContentResolver().query(Event.CONTENT_URI, new String[] { Event.TITLE }, null, null, Event.TITLE);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(0)).append(';');
		c.close();
		return s.toString();
	}

	/**
	 * A new Main reads the current settings at setup, so tests also use it to observe the effect
	 * of a preference (list view, currency, password prompt).
	 */
	private Main main()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	/** Preferences the way More's row opens it. */
	private ActivityController<Preferences> open()
	{
		Main main = main();
		main.getTabHost().setCurrentTab(4);
		idle();
		((More) main.getCurrentActivity()).getListView().performItemClick(null, 7, 7);
		// The start is read from the application's queue; the intent is then used to build
		// Preferences so the screen sees exactly the extras that More sent.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), i.getComponent().getClassName());
		ActivityController<Preferences> c = Robolectric.buildActivity(Preferences.class, i).setup();
		idle();
		return c;
	}

	private static Preference pref(Preferences p, int key)
	{
		// Keys are string resources, so the key text is resolved before lookup.
		return p.findPreference(p.getString(key));
	}

	/** Taps the preference's row in the screen's list. */
	private static void tap(Preferences p, int key)
	{
		// The row is found by identity in the adapter rather than by a fixed position, so
		// reordering or adding preferences does not break the helper; clicking it runs the
		// preference's own click handling.
		Preference pref = pref(p, key);
		ListView lv = p.getListView();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == pref)
			{
				lv.performItemClick(null, i, i);
				idle();
				return;
			}
		// Reached when the preference is missing from the list, for example when it is hidden.
		fail("no row " + pref.getKey());
	}

	/** Taps a list preference and picks an entry in its dialog. */
	private static ListPreference choose(Preferences p, int key, String entry)
	{
		tap(p, key);
		ListPreference lp = (ListPreference) pref(p, key);
		// The entry is located by its displayed label, so callers pass the text a user sees rather
		// than the stored value.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(lp.getEntries()).indexOf(entry));
		idle();
		return lp;
	}

	private Intent next(Activity a, Class<?> expected)
	{
		// Asserts the class of the next activity that a started and returns its intent so the
		// caller can build that activity from it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private void yes(boolean yes)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// Checks that the latest dialog is the restore confirmation before clicking, so a
		// different dialog cannot be answered by mistake.
		assertEquals(app.getString(R.string.restore_alert), ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		d.findViewById(yes ? R.id.bmessageDialogYes : R.id.bmessageDialogNo).performClick();
		idle();
	}

	private String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void preferencesShowTheirValuesAndReachWhatTheAppReads()
	{
		Preferences p = open().get();
		assertEquals(app.getString(R.string.menu_preferences), ((TextView) p.findViewById(R.id.title)).getText().toString());
		// The default currency is the US dollar; the summary joins its name, code, two spaces and
		// the symbol that Preferences reports.
		assertEquals("US Dollar [USD]  " + Preferences.getCurrencySymbol(app), pref(p, R.string.preference_currency).getSummary());
		// The default reminder time is 8:00, shown in 12-hour form.
		assertEquals("8:00 AM", pref(p, R.string.preference_remind_time).getSummary());
		assertEquals(app.getString(R.string.password_set_false), pref(p, R.string.preference_password).getSummary());
		// Overdue reminders start on; the later tap turns them off.
		assertTrue(Preferences.getIsOverdueRemind(app));

		// the choices reach what the app reads
		assertEquals("Indigo", choose(p, R.string.preference_calendar, "Indigo").getSummary());
		assertTrue(Preferences.getCalendarTheme(app) instanceof IndigoCalendar);
		choose(p, R.string.preference_sort_by, app.getString(R.string.status));
		// Each choice below is read back through the getter that the rest of the app uses, for
		// example sorting by status stores 3.
		assertEquals(3, Preferences.getSortBy(app));
		choose(p, R.string.preference_remind_sound, "Vibration only");
		assertEquals(3, Preferences.getReminderSoundProfile(app));
		choose(p, R.string.preference_remind_display, "As a notification");
		assertEquals(2, Preferences.getReminderDisplay(app));
		choose(p, R.string.preference_snooze, "30 minutes");
		assertEquals(30, Preferences.getSnoozeMins(app));
		choose(p, R.string.preference_view, app.getString(R.string.tab_list));
		// Only a newly built Main shows the changed view, so a fresh one is built.
		assertTrue(main().getCurrentActivity() instanceof ListStyle);
		// These three checkboxes start as hide-completed off, phone number off and overdue on, so
		// one tap each flips them all.
		tap(p, R.string.preference_is_completed);
		tap(p, R.string.preference_bill_ph_number);
		tap(p, R.string.preference_remind_overdue);
		assertTrue(Preferences.getIsHideCompleted(app) && Preferences.getIsShowPhNumber(app) && !Preferences.getIsOverdueRemind(app));
		// The style view stays hidden until the back-button preference is enabled; clicking it
		// then finishes the screen.
		assertEquals(View.GONE, p.findViewById(R.id.style).getVisibility());
		tap(p, R.string.preference_back_button);
		assertEquals(View.VISIBLE, p.findViewById(R.id.style).getVisibility());
		assertTrue(Preferences.getIsShownBackButton(app));
		p.findViewById(R.id.style).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void currencyChangesEveryAmount()
	{
		bill("Rent");
		Preferences p = open().get();
		// The symbol comes from java.util.Currency so the expectation follows the JVM's locale
		// rather than a fixed character.
		String euro = Currency.getInstance("EUR").getSymbol();
		assertEquals("Euro [EUR]  " + euro, choose(p, R.string.preference_currency, "Euro [EUR]").getSummary());
		// A new Main formats the existing 100 bill as symbol, space and amount, showing that the
		// currency change reaches amounts already stored.
		assertEquals(euro + " 100", ((TextView) main().getCurrentActivity().findViewById(R.id.paid_payable_amount)).getText().toString());
	}

	@Test
	public void reminderTimeSetsTheAlarmAgain()
	{
		// a zone without daylight saving, so that "tomorrow at 0:30" is 24 hours on
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try
		{
			alarm();
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	private void alarm()
	{
		Preferences p = open().get();
		tap(p, R.string.preference_remind_time);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 0:30 is picked so that the hour is 0, the case where 12-hour display and the stored
		// 24-hour value differ.
		t.updateTime(0, 30);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// midnight shows as 12, not 0
		assertEquals("12:30 AM", pref(p, R.string.preference_remind_time).getSummary());
		assertEquals(0, Preferences.getAlarmHours(app));
		assertEquals(30, Preferences.getAlarmMinutes(app));
		// The preference change starts AlarmScheduler; building it is what schedules the alarm
		// that is inspected next.
		Robolectric.buildActivity(AlarmScheduler.class, next(p, AlarmScheduler.class)).setup();
		ShadowAlarmManager.ScheduledAlarm a = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(a.getTriggerAtMs());
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The alarm repeats once a day from the chosen time.
		assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
	}

	@Test
	public void toneAndBulkDeleteOpenTheirScreens()
	{
		Preferences p = open().get();
		tap(p, R.string.preference_bulk_delete);
		// Bulk delete only starts the BulkDelete screen; nothing is deleted here.
		next(p, BulkDelete.class);
		tap(p, R.string.preference_remind_tone);
		// The tone picker is started for a result, which is fed back below as the system picker
		// would return it.
		ShadowActivity.IntentForResult picker = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// A result carrying EXTRA_RINGTONE_PICKED_URI is stored as the reminder tone.
		shadowOf(p).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone, Preferences.getReminderTone(app));
		// silence (no uri) keeps the tone chosen before
		shadowOf(p).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		assertEquals(tone, Preferences.getReminderTone(app));
	}

	private AddPassword password(ActivityController<Preferences> c)
	{
		tap(c.get(), R.string.preference_password);
		// Builds AddPassword from the intent that the password row started, so it sees the same
		// extras.
		return Robolectric.buildActivity(AddPassword.class, next(c.get(), AddPassword.class)).setup().get();
	}

	/**
	 * Fills old, new and repeated password, then clicks save or cancel; the cancel button acts as
	 * remove when a password is already set.
	 */
	private static void type(AddPassword a, String old, String pass, String again, int button)
	{
		((EditText) a.findViewById(R.id.old_password)).setText(old);
		((EditText) a.findViewById(R.id.new_password)).setText(pass);
		((EditText) a.findViewById(R.id.new_password_again)).setText(again);
		a.findViewById(button).performClick();
	}

	private boolean overviewAsks()
	{
		// Clears earlier dialogs so only a dialog shown by the new Main can be found.
		ShadowDialog.reset();
		main();
		Dialog d = ShadowDialog.getLatestDialog();
		// The password prompt is recognised by its passwordtext view.
		return d != null && d.isShowing() && d.findViewById(R.id.passwordtext) != null;
	}

	@Test
	public void passwordSetRefusesWeakOnes()
	{
		ActivityController<Preferences> c = open();
		AddPassword a = password(c);
		// With no password set, the old-password row is hidden and the save button reads as set.
		assertEquals(View.GONE, a.findViewById(R.id.old_password_row).getVisibility());
		assertEquals(app.getString(R.string.set_password), ((Button) a.findViewById(R.id.save)).getText().toString());
		// Each case is new, repeat and the expected message's resource name: empty, four
		// characters (too short; five are accepted below) and mismatched repeats.
		String[][] refused = { { "", "", "empty_newpassword" }, { "abcd", "abcd", "newpassword_length" }, { "abcde", "abcdf", "newpassword_match" } };
		for (String[] r : refused)
		{
			type(a, "", r[0], r[1], R.id.save);
			// The message resource is looked up by name so the table can hold plain strings.
			assertEquals(app.getString(app.getResources().getIdentifier(r[2], "string", app.getPackageName())), toast());
		}
		// None of the refused attempts stored anything.
		assertNull(Preferences.getPassword(app));
		((EditText) a.findViewById(R.id.hint)).setText("pet");
		type(a, "", "abcde", "abcde", R.id.save);
		assertEquals(app.getString(R.string.newpassword_updated), toast());
		assertTrue(a.isFinishing());
		assertEquals("abcde", Preferences.getPassword(app));
		assertEquals("pet", Preferences.getPasswordHint(app));
		// Pausing and resuming refreshes the password row's summary.
		c.pause().resume();
		assertEquals(app.getString(R.string.password_set_true), pref(c.get(), R.string.preference_password).getSummary());
		assertTrue(overviewAsks());
	}

	@Test
	public void passwordChangeAndRemoveNeedTheOldOne()
	{
		Preferences.savePassword(app, "abcde");
		Preferences.savePasswordHint(app, "pet");
		ActivityController<Preferences> c = open();
		AddPassword a = password(c);
		// With a password set, the old-password row shows and the saved hint is prefilled.
		assertEquals(View.VISIBLE, a.findViewById(R.id.old_password_row).getVisibility());
		assertTrue(a.findViewById(R.id.old_password_row) instanceof TableRow);
		assertEquals("pet", ((EditText) a.findViewById(R.id.hint)).getText().toString());
		// A change needs the old password: empty and wrong ones are refused, and the right one
		// replaces the password.
		type(a, "", "fghij", "fghij", R.id.save);
		assertEquals(app.getString(R.string.empty_oldpassword), toast());
		type(a, "wrong", "fghij", "fghij", R.id.save);
		assertEquals(app.getString(R.string.incorrect_oldpassword), toast());
		type(a, "abcde", "fghij", "fghij", R.id.save);
		assertEquals("fghij", Preferences.getPassword(app));

		a = password(c);
		// The screen is opened again; with a password set, the cancel button becomes remove.
		assertEquals(app.getString(R.string.remove_password), ((Button) a.findViewById(R.id.cancel)).getText().toString());
		// Removal is checked against the current password, so the replaced "abcde" is now refused.
		type(a, "abcde", "", "", R.id.cancel);
		assertEquals(app.getString(R.string.incorrect_oldpassword), toast());
		type(a, "fghij", "", "", R.id.cancel);
		assertEquals(app.getString(R.string.password_removed), toast());
		assertNull(Preferences.getPassword(app));
		// Removing the password also clears its hint.
		assertNull(Preferences.getPasswordHint(app));
		c.pause().resume();
		assertEquals(app.getString(R.string.password_set_false), pref(c.get(), R.string.preference_password).getSummary());
		assertFalse(overviewAsks());
	}

	@Test
	public void backupThenRestoreBringsBackADeletedBill() throws Exception
	{
		long rent = bill("Rent");
		Preferences p = open().get();
		tap(p, R.string.preference_backup);
		// Tapping backup first requests the storage permission, and nothing is written until it is
		// granted.
		ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
		assertArrayEquals(new String[] { WRITE }, asked.requestedPermissions);
		assertFalse(DBExportImport.IMPORT_FILE.exists());
		shadowOf(app).grantPermissions(WRITE);
		// The grant is delivered through the activity's permission callback, which then runs the
		// backup.
		p.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(app.getString(R.string.backup_success), toast());
		// a copy of the database in the app's folder on the storage
		File f = DBExportImport.IMPORT_FILE;
		// The backup goes to "Bills Monitor/Bills Monitor.db" directly under external storage.
		assertEquals(Environment.getExternalStorageDirectory().getName() + "/Bills Monitor/Bills Monitor.db",
				f.getParentFile().getParentFile().getName() + "/" + f.getParentFile().getName() + "/" + f.getName());
		// The backup is a byte-for-byte copy of the app's database file.
		assertArrayEquals(Files.readAllBytes(app.getDatabasePath("smbills.db").toPath()), Files.readAllBytes(f.toPath()));

		app.getContentResolver().delete(Event.CONTENT_URI, Event._ID + " = ?", new String[] { rent + "" });
		// Deleting Rent and adding Later means a real restore must replace the table rather than
		// merge into it.
		bill("Later");
		tap(p, R.string.preference_restore);
		// Declining the confirmation leaves the current data untouched.
		yes(false);
		assertEquals("Later;", titles());
		tap(p, R.string.preference_restore);
		yes(true);
		assertEquals(app.getString(R.string.restore_success), toast());
		// After confirming, Rent is back and Later is gone, as in the backup.
		assertEquals("Rent;", titles());
	}

	@Test
	public void restoreRefusesAMissingOrForeignFile() throws Exception
	{
		// The permission is granted up front so restore goes straight to checking the file.
		shadowOf(app).grantPermissions(WRITE);
		bill("Rent");
		Preferences p = open().get();
		tap(p, R.string.preference_restore);
		assertEquals(app.getString(R.string.no_restore_file), toast());
		DBExportImport.DATABASE_DIRECTORY.mkdirs();
		// A file of plain bytes at the restore path is also refused.
		Files.write(DBExportImport.IMPORT_FILE.toPath(), "not a database".getBytes());
		// Resetting toasts keeps a message from the previous tap from satisfying the next
		// assertion.
		ShadowToast.reset();
		tap(p, R.string.preference_restore);
		assertEquals(app.getString(R.string.no_restore_file), toast());
		DBExportImport.IMPORT_FILE.delete();
		// A valid SQLite file that lacks the app's tables is refused as well.
		SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(DBExportImport.IMPORT_FILE, null);
		other.execSQL("create table notes (_id INTEGER PRIMARY KEY, title TEXT)");
		other.close();
		ShadowToast.reset();
		tap(p, R.string.preference_restore);
		assertEquals(app.getString(R.string.no_restore_file), toast());
		// None of the three cases reached the confirmation dialog, and the bills are unchanged.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("Rent;", titles());
	}

	@Test
	public void deniedStoragePermissionThenAppSettings()
	{
		Preferences p = open().get();
		tap(p, R.string.preference_backup);
		ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
		// A denial produces a toast and no backup file.
		p.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Unable to get Permission", toast());
		// asked once already: the next tap explains and leads to the app's settings
		tap(p, R.string.preference_backup);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.perms_content), ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		d.findViewById(R.id.bmessageDialogYes).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(p).getNextStartedActivityForResult();
		// The dialog leads to the system details page of this package.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
		assertFalse(DBExportImport.IMPORT_FILE.exists());
		shadowOf(app).grantPermissions(WRITE);
		// Returning from settings, even with RESULT_CANCELED, checks the permission again; since
		// it is now granted, the backup runs.
		shadowOf(p).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertTrue(DBExportImport.IMPORT_FILE.exists());
	}

	/** Dropbox as signed in: the stand-in holds the files, and a token is kept as DropboxActivity keeps one. */
	private File dropbox(boolean signedIn) throws Exception
	{
		// The returned folder is where DropboxStandIn.install keeps the files, so tests can read
		// uploads back from it.
		File box = tmp.newFolder("dropbox");
		DropboxStandIn.install(box);
		// Clears any sign-in result left by an earlier test so DropBoxLogin cannot mistake it for
		// a new sign-in.
		AuthActivity.result = null;
		if (signedIn)
			app.getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit().putString("access-token", "local-token").commit();
		shadowOf(app).grantPermissions(WRITE);
		// AsyncTasks run inline on the calling thread, so uploads and downloads finish before the
		// assertions that follow.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return box;
	}

	private DropBoxLogin dropboxRun(Preferences p, int key, String operation)
	{
		// The Dropbox rows start DropBoxLogin with an operation extra ("1" for backup, "2" for
		// restore in these tests); it is built from that intent and idled so its work runs.
		tap(p, key);
		Intent i = next(p, DropBoxLogin.class);
		assertEquals(operation, i.getStringExtra(DropBoxLogin.OPERATION));
		DropBoxLogin d = Robolectric.buildActivity(DropBoxLogin.class, i).setup().get();
		idle();
		return d;
	}

	@Test
	public void dropboxBackupThenRestoreBringsBackADeletedBill() throws Exception
	{
		File box = dropbox(true);
		long rent = bill("Rent");
		Preferences p = open().get();
		DropBoxLogin up = dropboxRun(p, R.string.preference_dropbox_backup, "1");
		assertEquals("Backup successfully uploaded", toast());
		assertTrue(up.isFinishing());
		// The uploaded "Bills Monitor.bak" equals the local export, so a Dropbox backup first
		// writes IMPORT_FILE and then uploads it.
		assertArrayEquals(Files.readAllBytes(DBExportImport.IMPORT_FILE.toPath()), Files.readAllBytes(new File(box, "Bills Monitor.bak").toPath()));

		app.getContentResolver().delete(Event.CONTENT_URI, Event._ID + " = ?", new String[] { rent + "" });
		// The local export is deleted so the restore can only use the downloaded copy.
		DBExportImport.IMPORT_FILE.delete();
		DropBoxLogin down = dropboxRun(p, R.string.preference_dropbox_restore, "2");
		// DropBoxLogin stays open while the restore confirmation shows and finishes only after it
		// is answered.
		assertFalse(down.isFinishing());
		yes(true);
		assertEquals(app.getString(R.string.restore_success), toast());
		assertTrue(down.isFinishing());
		assertEquals("Rent;", titles());
	}

	@Test
	public void dropboxRestoreWithoutBackupOrSignIn() throws Exception
	{
		dropbox(true);
		bill("Rent");
		Preferences p = open().get();
		DropBoxLogin down = dropboxRun(p, R.string.preference_dropbox_restore, "2");
		// With no backup in the Dropbox folder, the download fails: the screen finishes, no
		// confirmation is left showing and the bills stay as they were.
		assertTrue(toast().startsWith("Couldn't download file."));
		assertTrue(down.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Rent;", titles());
		// no token kept: the Dropbox sign-in starts
		app.getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit().clear().commit();
		DropBoxLogin up = dropboxRun(p, R.string.preference_dropbox_backup, "1");
		assertEquals(AuthActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
		// A token that Dropbox refuses starts the sign-in too; the screen waits for it, keeps the new
		// token and backs up with it.
		app.getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit().putString("access-token", "").commit();
		ActivityController<DropBoxLogin> c = Robolectric.buildActivity(DropBoxLogin.class,
				new Intent(app, DropBoxLogin.class).putExtra(DropBoxLogin.OPERATION, "1")).setup();
		idle();
		assertEquals(AuthActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(c.get().isFinishing());
		// This mimics the result that Dropbox sign-in leaves; the token is carried in
		// ACCESS_SECRET.
		AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "new-token").putExtra("UID", "1");
		// Resuming is where DropBoxLogin reads the sign-in result, keeps the token and continues
		// with the backup.
		c.pause().resume();
		idle();
		assertEquals("Backup successfully uploaded", toast());
		assertTrue(c.get().isFinishing());
		assertEquals("new-token", app.getSharedPreferences("dropbox", Context.MODE_PRIVATE).getString("access-token", null));
		// Reset so later tests do not see a finished sign-in.
		AuthActivity.result = null;
	}

	@Test
	public void feedbackOpensAnEmailChooser()
	{
		Preferences p = open().get();
		tap(p, R.string.preference_feedback);
		Intent chooser = shadowOf(p).getNextStartedActivity();
		// The feedback row wraps a send intent in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The message/rfc822 type limits the chooser to mail apps; the recipient comes from the
		// email_addr string resource.
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { app.getString(R.string.email_addr) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
