/*
 * Supplies one fixed calendar look through the Theme interface. Each method returns a constant: a
 * drawable resource id, a color int parsed from a hex string, a boolean switch, or a serif
 * Typeface. The class holds no fields, so any instance gives the same answers and the methods can
 * be called in any order.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class OrangeCalendar implements Theme {
    @Override
    public boolean hasHook() {
        return false;
    }

    @Override
    public int getHookImage() {
        return R.drawable.hook;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.dark_orange_bg;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.transparent_bg;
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
        // No grid drawable is set, which agrees with hasDateGridBackground returning false. The
        // value 0 equals Resources.ID_NULL, which never names a resource.
        return 0;
    }

    @Override
    public int getDateGridBackgroundColor() {
        // Color.parseColor reads #RRGGBB as fully opaque, so this yields 0xFFFFFFFF (int -1). The
        // result is a color int, not a drawable id, even though both are typed int.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.transparent_bg;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.dark_gray_circle;
    }

    @Override
    public int getEventIndicator() {
        return R.drawable.green_dot_flat;
    }

    @Override
    public int getPaidEventIndicator() {
        // Returns the same drawable as getEventIndicator, so plain and paid events get the same
        // indicator in this theme.
        return R.drawable.green_dot_flat;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_dot_flat;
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
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#344850");
    }

    @Override
    public int getActiveDateFontColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getTodayDateFontColor() {
        return Color.parseColor("#2294ff");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#344850");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#80898d");
    }

    @Override
    public int getHeaderFontSize() {
        // Both font sizes return 0 here, as they do in RedBrown and RedGrayCalendar.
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
        return R.drawable.dark_orange_bg;
    }

    @Override
    public boolean hasSundayColor() {
        // This is the only one of the three themes that returns true here, pairing with the color
        // from getSundayColor.
        return true;
    }

    @Override
    public int getSundayColor() {
        // "#ff5722" parses to the ARGB int 0xFFFF5722, with the alpha forced to 0xFF.
        return Color.parseColor("#ff5722");
    }

    @Override
    public int getSummaryTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        // Typeface.create is called on each invocation with the SERIF family and NORMAL style. All
        // three font getters here return that same combination.
        return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    }
}
