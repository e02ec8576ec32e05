/*
 * Declares what a calendar theme must supply. Boolean has* flags are paired with getters for
 * optional elements, the int results are either drawable resource ids or ARGB color ints, and
 * three methods build Typefaces from a Context. The three implementations return only constants.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Typeface;

public interface Theme {

    /**
     * This flag pairs with getHookImage. The same has/get pairing applies to the date grid
     * background, the grid color and the Sunday color.
     */
    boolean hasHook();

    int getHookImage();

    int getHeaderBackground();

    int getDayHeader();

    boolean hasDateGridBackground();

    boolean hasDateGridBackgroundColor();

    int getDateGridBackground();

    /**
     * Returns a color int, not a resource id. Since both kinds share the int type, mixing them up
     * still compiles.
     */
    int getDateGridBackgroundColor();

    int getDateGridCellBackground();

    int getActiveDateGridCellBackground();

    int getEventIndicator();

    int getPaidEventIndicator();

    int getUnPaidEventIndicator();

    int getPreviousMonthIcon();

    int getNextMonthIcon();

    int getHeaderColor();

    int getDayColor();

    int getActiveDateFontColor();

    int getTodayDateFontColor();

    int getDateFontColor();

    int getDisabledDateFontColor();

    int getHeaderFontSize();

    int getGridFontSize();

    boolean isFillEventIndicator();

    int getSummaryBackground();

    boolean hasSundayColor();

    int getSundayColor();

    int getSummaryTextColor();

    Typeface getDayFontStyle(Context context);

    Typeface getDateFontStyle(Context context);

    Typeface getMonthNameFontStyle(Context context);
}
