package com.quavivia.android.bills.colorchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Dialog to pick a colour with red, green, blue and (optionally) alpha sliders.
 *
 */
public class ColorPickerDialog extends AlertDialog {
	private SeekBar red, green, blue, alpha;
	private View newColorView;

	public ColorPickerDialog(Context context, int initialColor, String title) {
		super(context);
		setTitle(title);
		int height = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout swatches = new LinearLayout(context);
		// The old colour stays on the left, the chosen colour is shown on the right.
		View oldColorView = new View(context);
		oldColorView.setBackgroundColor(initialColor);
		newColorView = new View(context);
		swatches.addView(oldColorView, new LinearLayout.LayoutParams(0, height, 1));
		swatches.addView(newColorView, new LinearLayout.LayoutParams(0, height, 1));
		layout.addView(swatches);
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				newColorView.setBackgroundColor(getColor());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		red = addSlider(layout, Color.red(initialColor), listener);
		green = addSlider(layout, Color.green(initialColor), listener);
		blue = addSlider(layout, Color.blue(initialColor), listener);
		alpha = addSlider(layout, Color.alpha(initialColor), listener);
		alpha.setVisibility(View.GONE);
		newColorView.setBackgroundColor(getColor());
		setView(layout);
	}

	private SeekBar addSlider(LinearLayout layout, int value, SeekBar.OnSeekBarChangeListener listener) {
		SeekBar seekBar = new SeekBar(getContext());
		seekBar.setMax(255);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(listener);
		layout.addView(seekBar);
		return seekBar;
	}

	/**
	 * Public method to show or hide the alpha slider. While hidden, the alpha of the
	 * initial colour is kept.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		alpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Public method to get the chosen ARGB colour.
	 */
	public int getColor() {
		return Color.argb(alpha.getProgress(), red.getProgress(), green.getProgress(),
				blue.getProgress());
	}
}
