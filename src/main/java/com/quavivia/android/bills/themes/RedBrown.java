/*
 * Supplies a brown-and-cream calendar look through the Theme interface, holding no state. Layout
 * elements come back as drawable resource ids and text colors as opaque ARGB ints from hex
 * strings. All three fonts are serif bold italic. The optional hook and Sunday color are switched
 * off, and their paired getters return 0.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class RedBrown implements Theme {
    @Override
    public boolean hasHook() {
        return false;
    }

    @Override
    public int getHookImage() {
        // Returns 0 to match hasHook being false. OrangeCalendar returns a real drawable here even
        // though its flag is also false.
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.red_gradient_bg;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.cream_gradient_bg;
    }

    @Override
    public boolean hasDateGridBackground() {
        return false;
    }

    @Override
    public boolean hasDateGridBackgroundColor() {
        return true;
    }

    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridBackgroundColor() {
        // "#faf7f4" parses to the opaque color int 0xFFFAF7F4. Callers get it together with
        // hasDateGridBackgroundColor being true.
        return Color.parseColor("#faf7f4");
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.brown_selector;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        // This is the same brown_gradient_bg that getSummaryBackground returns, so the active cell
        // and the summary share one drawable.
        return R.drawable.brown_gradient_bg;
    }

    @Override
    public int getEventIndicator() {
        return R.drawable.mark;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_mark;
    }

    @Override
    public int getUnPaidEventIndicator() {
        // Unpaid events and generic events share R.drawable.mark. Only paid events get the
        // separate green_mark.
        return R.drawable.mark;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    @Override
    public int getNextMonthIcon() {
        return R.drawable.next_icon_2;
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#927f6b");
    }

    @Override
    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getTodayDateFontColor() {
        return Color.parseColor("#d46a11");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#907961");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#ccb090");
    }

    @Override
    public int getHeaderFontSize() {
        return 0;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public boolean isFillEventIndicator() {
        return false;
    }

    @Override
    public int getSummaryBackground() {
        return R.drawable.brown_gradient_bg;
    }

    @Override
    public int getSummaryTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        // Typeface.BOLD_ITALIC is the BOLD and ITALIC flags combined (value 3). It is applied to
        // the day, date and month-name fonts alike.
        return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
    }

    /**
     * Java does not care where these two members sit in the class; the Theme contract is the same
     * either way.
     */
    @Override
    public boolean hasSundayColor() {
        return false;
    }

    @Override
    public int getSundayColor() {
        // As a color int, 0 is transparent black (alpha 0). It pairs with hasSundayColor returning
        // false.
        return 0;
    }
}
