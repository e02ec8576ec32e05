package com.quavivia.android.bills.colorchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
		LinearLayout.LayoutParams right = new LinearLayout.LayoutParams(0, height, 1);
		right.leftMargin = 4;
		swatches.addView(newColorView, right);
		// A grey frame keeps white swatches visible on the white dialog and apart.
		swatches.setBackgroundColor(Color.GRAY);
		swatches.setPadding(4, 4, 4, 4);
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
		red = addSlider(layout, Color.red(initialColor), Color.RED, listener);
		green = addSlider(layout, Color.green(initialColor), Color.GREEN, listener);
		blue = addSlider(layout, Color.blue(initialColor), Color.BLUE, listener);
		alpha = addSlider(layout, Color.alpha(initialColor), Color.GRAY, listener);
		alpha.setVisibility(View.GONE);
		newColorView.setBackgroundColor(getColor());
		setView(layout);
	}

	/** Adds a slider whose bar takes the colour of the channel it sets. */
	private SeekBar addSlider(LinearLayout layout, int value, int channel, SeekBar.OnSeekBarChangeListener listener) {
		SeekBar seekBar = new SeekBar(getContext());
		seekBar.getProgressDrawable().mutate().setColorFilter(channel, PorterDuff.Mode.SRC_IN);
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
