/*
 * Provides a fixed set of calendar styling values through the Theme interface: drawable resource
 * ids, colours parsed from hex strings, and SANS_SERIF typefaces in NORMAL style. No method reads
 * or writes state, so any call sequence gives the same answers. Flags such as
 * hasDateGridBackground pair with value getters, and the value getters return 0 where their flag
 * is false.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class DarkBlueCalendar implements Theme
{
    /**
     * No hook for this theme; R.drawable.hook is still what getHookImage returns.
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

        return R.drawable.dark_blue_gradient;
    }
    /* (non-Javadoc)
     * @see com.quavivia.android.bills.themes.Theme#getDayHeader()
     */
    public int getDayHeader()
    {

        return R.drawable.dark_blue_header_gradient;
    }
    /**
     * False here, so getDateGridBackground gives 0; the grid instead has a colour, since
     * hasDateGridBackgroundColor is true.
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
        return Color.parseColor("#f8f9fd");
    }

    public int getDateGridCellBackground()
    {
        return R.drawable.dark_blue_grid_selector;
    }

    public int getActiveDateGridCellBackground()
    {
        return R.drawable.dark_blue_grid_selected;
    }

    /**
     * The general event mark and the paid mark are the same drawable, green_dot_flat; only unpaid
     * events get a distinct mark, red_dot_flat.
     */
    public int getEventIndicator()
    {
        return R.drawable.green_dot_flat;
    }
    public int getPaidEventIndicator()
    {
        return R.drawable.green_dot_flat;
    }
    public int getUnPaidEventIndicator()
    {
        return R.drawable.red_dot_flat;
    }

    public int getPreviousMonthIcon()
    {
        return R.drawable.prev_icon_2;
    }

    public int getNextMonthIcon()
    {
        return R.drawable.next_icon_2;
    }
    /**
     * The header text colour is written in lower case; parseColor accepts either case, so
     * "#ffffff" and "#FFFFFF" give the same int.
     */
    public int getHeaderColor()
    {
            return Color.parseColor("#ffffff");
    }

    public int getDayColor()
    {
        return Color.parseColor("#44505e");
    }

    public int getActiveDateFontColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    public int getTodayDateFontColor()
    {
        return Color.parseColor("#ff6900");
    }
    public int getDateFontColor()
    {
        return Color.parseColor("#3b424c");
    }
    /**
     * Every colour getter parses its string afresh on each call rather than caching an int.
     */
    public int getDisabledDateFontColor()
    {
        return Color.parseColor("#9da0a9");
    }
    /**
     * Font sizes are 0 for both the header and the grid.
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
        return R.drawable.dark_slate_grey_bg;
    }
    public int getSummaryTextColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    /**
     * Day, date and month name all use SANS_SERIF in NORMAL style.
     */
    public Typeface getDayFontStyle(Context c)
    {
         return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
    public Typeface getDateFontStyle(Context c)
    {
         return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    public Typeface getMonthNameFontStyle(Context c)
    {
         return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
    /**
     * No distinct Sunday colour; getSundayColor answers 0.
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
