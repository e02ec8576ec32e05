/*
 * Builds and delivers the daily bill reminder when the scheduled alarm broadcast arrives.
 * onReceive asks getAlertMessage for text drawn from the event provider: one "Pay" or "Receive"
 * line for each unpaid bill whose reminder falls today, plus an overdue count when that preference
 * is on. A non-blank message goes either to ScheduledActivity or to a status-bar notification,
 * depending on the reminder display preference. On the notification path, and when there is
 * nothing to say, updateAlarmAndData re-arms the alarm and refreshes the widget. The context field
 * is set first in onReceive and every helper reads it, so no helper may run before that.
 */
package com.quavivia.android.bills.reminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quavivia.android.bills.CalendarStyle;
import com.quavivia.android.bills.Main;
import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.WidgetProvider;
import com.quavivia.android.bills.db.DateSerializer;
import com.quavivia.android.bills.db.Event;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
   
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	
	/**
	 * Assigned at the start of each onReceive; getAlertMessage, showNotification and the sound
	 * helpers read it instead of taking a parameter.
	 */
	Context context;
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context=context;
		String message=getAlertMessage();

		// A message that is empty or only whitespace means no bill is due today and none is
		// overdue, so only the alarm and widget are refreshed.
		if (message != null && message.trim().length() > 0){
			// Display mode 1 opens a full-screen activity that receives the text as
			// "alert_message"; any other value posts a notification. updateAlarmAndData is not
			// called on the activity path.
			if (Preferences.getReminderDisplay(context)==1) {
				Intent myIntent = new Intent(context, ScheduledActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK
				// and CLEAR_TOP replace an earlier reminder screen, and NO_HISTORY keeps it off
				// the back stack.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				myIntent.putExtra("alert_message", message);
				context.startActivity(myIntent);
			} else {
				// NoSuchMethodError is caught so that a notification call missing on the device
				// does not skip the alarm reset that follows.
				try {
					showNotification(context.getString(R.string.app_name),message);
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
				updateAlarmAndData();
			}
		}else{
			updateAlarmAndData();
		}
		
	}

	/**
	 * The order matters: SetAlarm with false cancels the pending alarm, then true registers it
	 * again. Reversing the two calls would cancel the alarm that was just set.
	 */
	private void updateAlarmAndData() {
		// reset alarm and refresh data
		Utils.updateAutoPayEvents(context);
		int AlarmHour = Preferences.getAlarmHours(context);
		int AlarmMin = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, AlarmHour,AlarmMin);
		AlarmScheduler.SetAlarm(context, true, AlarmHour,AlarmMin);
		updateWidget(context);
	}

	/**
	 * Returns "" when nothing qualifies. Otherwise it returns one line per bill in provider sort
	 * order, then a separator and a count sentence when overdue bills exist. For example, two
	 * payables and 3 overdue bills give "Pay X to A.\nPay Y to B.\n \n\nYou have 3 overdue
	 * bills.".
	 */
	private String getAlertMessage() {
		String alertMessage = "";
		
		boolean isOverdueRemind = Preferences.getIsOverdueRemind(context);
		
		Cursor eBillsCursor ;
		int totalBills = 0;
		String where ="";
		
		int pendingBillsCount=0;
		Cursor pBillsCursor;

		
		DateSerializer todayDateSerializer=new DateSerializer();
		Calendar calendar=Calendar.getInstance();
		calendar.set(todayDateSerializer.getYear(), todayDateSerializer.getMonth(), todayDateSerializer.getDay());
		
		// The bounds are 00:00 and 23:59 of today, compared directly in the SQL selection. That
		// relies on the serialized form ordering the same way as the dates.
		DateSerializer startDateSerializer = new DateSerializer(todayDateSerializer.getYear(), todayDateSerializer.getMonth(), todayDateSerializer.getDay(),0,0);
		DateSerializer endDateSerializer = new DateSerializer(todayDateSerializer.getYear(), todayDateSerializer.getMonth(), todayDateSerializer.getDay(),23,59);
		
		where = Event.REMINDER_DATE+" >= "+startDateSerializer.getSerializedDate()+" AND "
				+Event.REMINDER_DATE+" <= "+endDateSerializer.getSerializedDate()+" AND "
				+Event.REMIND_BEFORE+" != "+Utils.REMINDER_BEFORE_NO_REMINDER+" AND "
				+Event.STATUS+" != "+Utils.TASK_STATE_PAID;

		// An overdue bill has an event date before the start of today, is not paid, and does not
		// have its reminder turned off. Only the row count is used, and the cursor is closed right
		// away.
		if (isOverdueRemind){
			 // get pending events
			String pendingBillswhere = Event.EVENT_DATE+" < "+startDateSerializer.getSerializedDate()+" AND "
					+Event.REMIND_BEFORE+" != "+Utils.REMINDER_BEFORE_NO_REMINDER+" AND "
					+Event.STATUS+" != "+Utils.TASK_STATE_PAID;
			
			pBillsCursor = context.getContentResolver().query(
					Event.CONTENT_URI, CalendarStyle.PROJECTION,
					pendingBillswhere, null, Event.DEFAULT_SORT_ORDER);
			if (pBillsCursor.getCount() > 0) {
				pendingBillsCount = pBillsCursor.getCount();
			}
			
			try {
				pBillsCursor.close();
			} catch (Exception e) {
			}
		}	
		
		// Columns are read by name below, so CalendarStyle.PROJECTION has to include TITLE, AMOUNT
		// and TYPE.
		eBillsCursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

		//BUILD PAY/RECEIVE MESSAGE
		
		totalBills =eBillsCursor.getCount();
		if (totalBills > 0) {
			String amountString;
			eBillsCursor.moveToFirst();
			for (int i = 0; i < totalBills; i++) {
				String title = eBillsCursor.getString(eBillsCursor.getColumnIndex(Event.TITLE));
				double amount = eBillsCursor.getDouble(eBillsCursor.getColumnIndex(Event.AMOUNT));
				// The amount passes through String.valueOf(double) before formatting, so 12.5
				// reaches the formatter as "12.5".
				amountString = Preferences.getFormattedCurrency(context,String.valueOf(amount));
				final int type = eBillsCursor.getInt(eBillsCursor.getColumnIndex(Event.TYPE));
				// Only TYPE_RECEIVABLE gives "Receive ... from ..."; every other type is worded as
				// a payment.
				if (type == Utils.TYPE_RECEIVABLE)
					alertMessage += "Receive "+amountString+" from "+title+".\n";
				else
					alertMessage += "Pay "+amountString+" to "+title+".\n";

				eBillsCursor.moveToNext();
			}
		}else{
			// With no bills today and none overdue, the method closes the cursor and returns the
			// empty string.
			if (pendingBillsCount==0) {
				eBillsCursor.close();
				return alertMessage;
			}
		}
		eBillsCursor.close();

		// A single overdue bill gives "You have 1 overdue bill.". The " \n\n" separator is added
		// only when bill lines come before it.
		if (pendingBillsCount>0){
			if (alertMessage.length() > 0)
				alertMessage += " \n\n";

			if (pendingBillsCount==1)
				alertMessage += "You have "+pendingBillsCount+" overdue bill.";
			else
				alertMessage += "You have "+pendingBillsCount+" overdue bills.";
		}
		
		return alertMessage;
	}

	/**
	 * Jelly Bean and later use the platform Notification.Builder, with a channel from Oreo; older
	 * devices use NotificationCompat. Both post under ScheduledActivity.NOTIFICATION_ID, so a new
	 * reminder replaces the previous one. Tapping opens Main, and the snooze action opens
	 * SnoozeActivity.
	 */
	@SuppressLint("NewApi")
	private void showNotification(String title, String message) {
		//init
		Notification notification;

		Intent openIntent = new Intent(context, Main.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The request code is the current time truncated to int.
		PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent dismissIntent = new Intent(context, SnoozeActivity.class);
		PendingIntent dIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder ;
			// From Oreo the channel carries high importance, lights and the vibration pattern. The
			// sound profile code at the end of this method runs only before Oreo.
			if (currentVersion >= Build.VERSION_CODES.O) {
				String NOTIFICATION_CHANNEL_ID = "Channel One";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification Channel One", importance);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.BLUE);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				assert notificationManager != null;
				notificationManager.createNotificationChannel(notificationChannel);
				builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
			} else {
				//noinspection deprecation
				builder = new Notification.Builder(context);
			}
			//noinspection deprecation
			builder.setSmallIcon(R.drawable.icon)
					.setAutoCancel(true)
					.setContentIntent(pIntent)
					.setContentTitle(title)
					.setContentText(message)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setAutoCancel(true);
			builder.addAction(R.drawable.ic_action_alarms,context.getString(R.string.snooze), dIntent);
			notification = builder.build();
			// Visibility and the large icon are assigned on the built notification, only on
			// Lollipop and later.
			if (currentVersion >= Build.VERSION_CODES.LOLLIPOP ){
				//noinspection deprecation
				notification.visibility = Notification.VISIBILITY_PRIVATE;
				notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			}
			notificationManager.notify(ScheduledActivity.NOTIFICATION_ID,notification);
		} else {
			Log.i("Tag", "ShowNotification: TESTTTT");
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			// This sits inside the pre-Jelly Bean branch, so only Ice Cream Sandwich releases get
			// the extenders, priority, snooze action and lights.
			if (currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
						.setHintHideIcon(true)
						.setBackground(BitmapFactory.decodeResource(context.getResources(),R.drawable.title_gradient_bg));
				NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender();
				builder.extend(wearableExtender);
				builder.extend(carExtender);
				builder.setSmallIcon(R.drawable.icon);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
				builder.setPriority(Notification.PRIORITY_MAX);
				builder.addAction(R.drawable.ic_action_alarms, context.getString(R.string.snooze), dIntent);
				builder.setLights(Color.BLUE, 100, 300);
			}

			builder.setSmallIcon(R.drawable.icon)
					.setAutoCancel(true)
					.setContentIntent(pIntent)
					.setContentTitle(title)
					.setContentText(message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setAutoCancel(true);
			notification = builder.build();
			notificationManager.notify(ScheduledActivity.NOTIFICATION_ID, notification);
		}

		// Sound profile 1 plays sound and vibrates, 2 plays sound only, and 3 only vibrates; any
		// other value stays silent.
		if (currentVersion < Build.VERSION_CODES.O) {
			int remindSound = Preferences.getReminderSoundProfile(context);
			if (remindSound==1){
				playSoundAndVibrate();
			}else if (remindSound==2){
				playOnlySound();
			}else if (remindSound==3){
				OnlyVibrate();
			}
		}
	}

	/**
	 * The tone falls back from the stored preference to the default alarm URI, then to the
	 * notification URI. It plays once on the alarm stream, and the player is released when
	 * playback completes. If anything throws, the player is released and the reminder only
	 * vibrates.
	 */
	void playSoundAndVibrate(){
		Uri tone = Preferences.getReminderTone(context);
		if (tone==null){
			tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		
			if(tone==null)
				tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		
		final MediaPlayer media = new MediaPlayer();
		try {
			media.setDataSource(context, tone);

			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// A zero alarm-stream volume releases the player without preparing it, so nothing
			// plays.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				media.setAudioStreamType(AudioManager.STREAM_ALARM);
				media.setLooping(false);
				media.prepare();
				media.start();

				media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						media.stop();
					}
				});
				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						media.release();
					}
				});
			} else {
				media.release();
			}
			
			// This runs after both volume branches, so a muted alarm stream still gets the 300 ms
			// vibration.
			Vibrator vibrator ;
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		} catch (Exception e) {
			// A tone that can't play still lets the reminder vibrate.
			media.release();
			OnlyVibrate();
		}
	}

	/**
	 * Picks the tone with the same fallback chain and volume check as playSoundAndVibrate, but
	 * never vibrates. Failures only release the player.
	 */
	void playOnlySound(){ 
		Uri tone = Preferences.getReminderTone(context);
		if (tone==null){
			tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		
			if(tone==null)
				tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		
		final MediaPlayer media = new MediaPlayer();
		try {
			media.setDataSource(context, tone);

			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				media.setAudioStreamType(AudioManager.STREAM_ALARM);
				media.setLooping(false);
				media.prepare();
				media.start();

				media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						media.stop();
					}
				});
				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						media.release();
					}
				});
			} else {
				media.release();
			}

		} catch (Exception e) {
			media.release();
		}
	}
	
	/**
	 * Vibrates for 300 ms; any exception is swallowed so a missing vibrator cannot break the
	 * reminder.
	 */
	void OnlyVibrate(){
		Vibrator vibrator ;
		try {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		} catch (Exception e) {
		}
	}
	
    /**
     * Sends APPWIDGET_UPDATE to WidgetProvider with every widget id currently placed, so each
     * instance redraws.
     */
    void updateWidget(Context context){
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        context.sendBroadcast(intent);
    }
	

}
