/*
 * Defines a calendar look for the Theme interface as a set of constants: header and cell
 * drawables, dot marks, arrow icons, hex colours turned into ints by Color.parseColor, and SERIF
 * NORMAL typefaces. Nothing is stored between calls, so every getter gives the same value each
 * time, in any order. Where an optional element is off, its flag returns false and the paired
 * value getter returns 0.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class GreenCreamCalendar implements Theme
{
    /**
     * Hook flag off; getHookImage still returns R.drawable.hook.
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

        return R.drawable.light_green_gradient_bg_1;
    }
    public int getDayHeader()
    {

        return R.drawable.dark_green_gradient_bg_1;
    }
    /**
     * The grid uses a colour, not a drawable: this flag is false with 0 from
     * getDateGridBackground, and the colour flag is true.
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
        return Color.parseColor("#FFFFFF");
    }

    public int getDateGridCellBackground()
    {

        return R.drawable.green_cream_selector;
    }

    /**
     * The selected day gets green_circle_1 while the other cells use green_cream_selector.
     */
    public int getActiveDateGridCellBackground()
    {

        return R.drawable.green_circle_1;
    }

    /**
     * The general event mark and the paid mark are both green_dot_flat; unpaid is red_dot_flat.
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

    public int getHeaderColor()
    {

        return Color.parseColor("#ffffff");
    }

    /**
     * The day-name colour string matches the header's, "#ffffff".
     */
    public int getDayColor()
    {

        return  Color.parseColor("#ffffff");
    }

    /**
     * The active date font colour equals the ordinary date colour, "#3d3d3d".
     */
    public int getActiveDateFontColor()
    {

        return Color.parseColor("#3d3d3d");
    }
    public int getTodayDateFontColor()
    {

        return Color.parseColor("#d46a11");
    }
    public int getDateFontColor()
    {

        return Color.parseColor("#3d3d3d");
    }
    public int getDisabledDateFontColor()
    {
        return Color.parseColor("#b1b1b1");
    }


    /**
     * Header and grid font sizes are 0.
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

    /**
     * The summary strip reuses the day header drawable, dark_green_gradient_bg_1.
     */
    public int getSummaryBackground()
    {

        return R.drawable.dark_green_gradient_bg_1;
    }

    /**
     * No own Sunday colour; getSundayColor returns 0.
     */
    @Override
    public boolean hasSundayColor() {
        return false;
    }
    @Override
    public int getSundayColor() {
        return 0;
    }

    public int getSummaryTextColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    /**
     * Day, date and month name all share SERIF NORMAL.
     */
    public Typeface getDayFontStyle(Context c)
    {
         return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    }
    public Typeface getDateFontStyle(Context c)
    {
         return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    }

    public Typeface getMonthNameFontStyle(Context c)
    {
         return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    }

}
