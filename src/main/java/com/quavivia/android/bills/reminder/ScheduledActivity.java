package com.quavivia.android.bills.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivia.android.bills.R;

/**
 * Shows the reminder text that AlarmReceiver passes in the "alert_message" extra as a dialog.
 * Dismiss closes it; snooze hands over to SnoozeActivity and closes it.
 */
public class ScheduledActivity extends Activity {

	public static final int NOTIFICATION_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_alert);

		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("alert_message"));
		findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.snooze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ScheduledActivity.this, SnoozeActivity.class));
				finish();
			}
		});
	}
}
