/*
 * Supplies a red-and-gray calendar look through the Theme interface, with no fields and only
 * constant results. Drawables are returned as resource ids and colors as opaque ARGB ints parsed
 * from hex strings. All fonts are bold sans-serif. It differs from the other two themes by asking
 * for filled event indicators.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class RedGrayCalendar implements Theme {
    @Override
    public boolean hasHook() {
        return false;
    }

    @Override
    public int getHookImage() {
        // Returns a drawable id even though hasHook is false, so the flag and the image are set
        // independently of each other.
        return R.drawable.hook;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.red_gradient_bg;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.light_gray_gradient;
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
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.red_gray_selector;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        // R.drawable.red_circle serves both as the active-cell background and, in
        // getEventIndicator, as the generic event indicator.
        return R.drawable.red_circle;
    }

    @Override
    public int getEventIndicator() {
        return R.drawable.red_circle;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_indicator;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_indicator;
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
        return Color.parseColor("#707684");
    }

    @Override
    public int getActiveDateFontColor() {
        // This is the same value as getDateFontColor (0xFF948E8E), so the active date text is
        // colored like ordinary date text.
        return Color.parseColor("#948E8E");
    }

    @Override
    public int getTodayDateFontColor() {
        return Color.parseColor("#b55e5e");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#948E8E");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#cecccc");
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
        // Of the three themes, only this one returns true here.
        return true;
    }

    @Override
    public int getSummaryBackground() {
        // Reuses brown_gradient_bg, the drawable RedBrown uses for its active cell and its
        // summary.
        return R.drawable.brown_gradient_bg;
    }

    @Override
    public int getSummaryTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        // Typeface.create is called with the SANS_SERIF family and BOLD style. The date and
        // month-name fonts below use the same pair.
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    @Override
    public boolean hasSundayColor() {
        return false;
    }

    @Override
    public int getSundayColor() {
        // Returns 0, a transparent color int, which matches hasSundayColor being false.
        return 0;
    }
}
