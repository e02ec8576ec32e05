/*
 * Every key in the calc_keys rows feeds its label's first character to press, which keeps the
 * running state in four fields. accumulator holds the value so far, operator the pending
 * operation, newNumber whether the next digit starts a fresh entry, and error whether a division
 * by zero is showing. calculate folds the shown number into accumulator. returnResult presses '='
 * first so the caller gets a finished value.
 */
package com.quavivia.android.bills.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.db.Event;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Simple pocket calculator. Operations are applied left to right as they are entered. When
 * started with the "calc_call" extra it can hand its result back to the caller as a plain
 * number string with '.' as the decimal point.
 */
public class Calculator extends Activity {

	TextView display;
	BigDecimal accumulator;
	char operator;
	/**
	 * True right after a result or a clear, so the next digit replaces the display instead of
	 * extending it.
	 */
	boolean newNumber = true;
	boolean error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.calc);

		Button back = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		display = (TextView) findViewById(R.id.calc_display);
		String amount = getIntent().getStringExtra(Event.AMOUNT);
		if (amount != null) {
			try {
				// A passed amount is shown in its shortest form, e.g. "12.50" becomes "12.5".
				display.setText(new BigDecimal(amount).stripTrailingZeros().toPlainString());
			} catch (NumberFormatException e) {
				// not a number: start from 0
			}
		}
		// The result key is only kept when CALC_FROM_PAYMENT is 1; otherwise there is no caller to
		// return to.
		if (getIntent().getIntExtra(Utils.CALC_FROM_PAYMENT, 0) != 1) {
			findViewById(R.id.calc_result).setVisibility(View.GONE);
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.calc_result) {
					returnResult();
				} else {
					// Each key's label must begin with the character press expects: a digit, '.',
					// 'C', the left arrow or an operator sign.
					press(((Button) v).getText().charAt(0));
				}
			}
		};
		ViewGroup keys = (ViewGroup) findViewById(R.id.calc_keys);
		for (int i = 0; i < keys.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) keys.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				row.getChildAt(j).setOnClickListener(listener);
			}
		}
	}

	private void press(char key) {
		String text = display.getText().toString();
		if (key >= '0' && key <= '9') {
			// A lone "0" is replaced rather than extended, so pressing 5 shows "5", not "05".
			display.setText(newNumber || text.equals("0") ? String.valueOf(key) : text + key);
			newNumber = false;
			error = false;
		} else if (key == '.') {
			if (newNumber) {
				display.setText("0.");
			} else if (text.indexOf('.') < 0) {
				display.setText(text + ".");
			}
			newNumber = false;
			error = false;
		} else if (key == 'C') {
			clear();
			display.setText("0");
		} else if (key == '\u2190') {
			// Only a number still being typed can be shortened; a computed result stays whole.
			if (!newNumber) {
				text = text.substring(0, text.length() - 1);
				display.setText(text.length() == 0 ? "0" : text);
			}
		} else if (!error) {
			// an operator pressed right after another one only replaces it
			if (operator == 0 || !newNumber) {
				calculate();
			}
			// After a division by zero the operator stays cleared; operator keys are ignored until
			// a digit, '.' or C.
			if (!error) {
				operator = key == '=' ? 0 : key;
			}
		}
	}

	/** Applies the pending operator to the accumulator and the shown number. */
	private void calculate() {
		BigDecimal value = new BigDecimal(display.getText().toString());
		if (operator == '+') {
			value = accumulator.add(value, MathContext.DECIMAL64);
		} else if (operator == '-') {
			value = accumulator.subtract(value, MathContext.DECIMAL64);
		} else if (operator == '\u00d7') {
			value = accumulator.multiply(value, MathContext.DECIMAL64);
		} else if (operator == '\u00f7') {
			if (value.signum() == 0) {
				clear();
				error = true;
				display.setText(R.string.calc_error);
				return;
			}
			// DECIMAL64 keeps 16 significant digits, so 1 ÷ 3 shows 0.3333333333333333.
			value = accumulator.divide(value, MathContext.DECIMAL64);
		}
		accumulator = value;
		newNumber = true;
		display.setText(value.stripTrailingZeros().toPlainString());
	}

	private void clear() {
		accumulator = null;
		operator = 0;
		newNumber = true;
		error = false;
	}

	/** Finishes the pending operation and hands the result back to the caller. */
	private void returnResult() {
		press('=');
		// A division by zero leaves the calculator open with the error showing.
		if (error) {
			return;
		}
		BigDecimal value = new BigDecimal(display.getText().toString());
		Intent data = new Intent();
		data.putExtra(Utils.CALC_VALUE, value.stripTrailingZeros().toPlainString());
		setResult(Utils.CALC_RESPONSE, data);
		finish();
	}
}
