/*
 * Supplies one calendar look through the Theme interface as fixed values: drawable resource ids,
 * colour ints and typefaces. Every getter returns a constant and keeps no state, so callers may
 * query them in any order and as often as needed. Colours come from Color.parseColor on hex
 * strings at each call. Typefaces are built by Typeface.create from a stock family and a style.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class BlackCalendar implements Theme
{
    /**
     * Reports no hook, even though getHookImage still returns R.drawable.hook.
     */
    public boolean hasHook()
    {
        
        return false;
    }
    public int getHookImage()
    {

        return R.drawable.hook;
    }
    public int getHeaderBackground()
    {

        return R.drawable.black_gradient_bg;
    }
    public int getDayHeader()
    {

        return R.drawable.light_cream_brown_gradient_bg;
    }
    /**
     * The grid has no background drawable here: this flag is false and getDateGridBackground
     * returns 0, while hasDateGridBackgroundColor is true and a colour is given.
     */
    public boolean hasDateGridBackground()
    {

        return false;
    }

    public boolean hasDateGridBackgroundColor()
    {
        
        return true;
    }
    public int getDateGridBackground()
    {

        return 0;
    }

    public int getDateGridBackgroundColor()
    {
        // parseColor reads a six-digit "#rrggbb" string as fully opaque, so the alpha byte of the
        // result is 0xFF.
        return Color.parseColor("#fdfdfd");
    }

    public int getDateGridCellBackground()
    {

        return R.drawable.black_selector;
    }

    public int getActiveDateGridCellBackground()
    {

        return R.drawable.title_gradient_bg;
    }

    public int getEventIndicator()
    {

        return R.drawable.yellow_mark;
    }
    public int getPaidEventIndicator()
    {

        return R.drawable.green_mark;
    }
    public int getUnPaidEventIndicator()
    {

        return R.drawable.mark;
    }
    public int getPreviousMonthIcon()
    {

        return R.drawable.prev_icon_2;
    }

    public int getNextMonthIcon()
    {

        return R.drawable.next_icon_2;
    }

    public int getHeaderColor()
    {

        // The header text and the active date text use the same colour string, "#FFFFFF".
        return Color.parseColor("#FFFFFF");
    }

    public int getDayColor()
    {

        return  Color.parseColor("#929292");
    }

    public int getActiveDateFontColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    public int getTodayDateFontColor()
    {

        return Color.parseColor("#0d91e4");
    }
    public int getDateFontColor()
    {

        return Color.parseColor("#7e7d7d");
    }
    public int getDisabledDateFontColor()
    {
        return Color.parseColor("#aeaeae");
    }


    /**
     * Both font sizes are 0 in this theme, as are the grid background drawable and the Sunday
     * colour.
     */
    public int getHeaderFontSize()
    {

        return 0;
    }
    public int getGridFontSize()
    {

        return 0;
    }
    public boolean isFillEventIndicator()
    {
        return false;
    }

    public int getSummaryBackground()
    {

        return R.drawable.blue_gradient_header;

    }
    public int getSummaryTextColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    /**
     * Day names, dates and the month name all share the SANS_SERIF family with BOLD_ITALIC style,
     * created anew by each call.
     */
    public Typeface getDayFontStyle(Context c)
    {
         return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }
    public Typeface getDateFontStyle(Context c)
    {
         return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }

    public Typeface getMonthNameFontStyle(Context c)
    {
         return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }
    /**
     * No separate Sunday colour; getSundayColor returns 0 alongside this false flag.
     */
    @Override
    public boolean hasSundayColor() {
        return false;
    }
    @Override
    public int getSundayColor() {
        return 0;
    }


}
