/*
 * Describes one calendar look for the Theme interface with constants only: drawable ids for
 * header, grid cells, event marks and month arrows, text colours, and one typeface. No field or
 * shared state exists, so every method returns the same value on each call. Colour strings are
 * parsed by Color.parseColor at every call, and typefaces come from Typeface.create with the
 * MONOSPACE family.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class BrownCalendar implements Theme
{
    /**
     * The hook flag is false, yet getHookImage still names R.drawable.hook.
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

        return R.drawable.brown_gradient_bg;
    }
    public int getDayHeader()
    {

        return R.drawable.cream_gradient_bg;
    }
    /**
     * The grid is coloured rather than drawn: this flag is false and the drawable getter returns
     * 0, while the colour flag is true.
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
        return Color.parseColor("#f2f2f2");
    }

    public int getDateGridCellBackground()
    {

        return R.drawable.brown_selector;
    }

    /**
     * The selected cell reuses the same drawable as the month header, brown_gradient_bg.
     */
    public int getActiveDateGridCellBackground()
    {

        return R.drawable.brown_gradient_bg;
    }

    /**
     * This theme uses three different marks: a general event, a paid event and an unpaid event
     * each get their own drawable.
     */
    public int getEventIndicator()
    {

        return R.drawable.mark;
    }
    public int getPaidEventIndicator()
    {

        return R.drawable.green_dot;
    }
    public int getUnPaidEventIndicator()
    {

        return R.drawable.red_dot;
    }
    public int getPreviousMonthIcon()
    {

        return R.drawable.prev_icon;
    }

    public int getNextMonthIcon()
    {

        return R.drawable.next_icon;
    }

    /**
     * parseColor turns "#FFFFFF" into an opaque ARGB int; an unparsable string would make it throw
     * IllegalArgumentException.
     */
    public int getHeaderColor()
    {

        return Color.parseColor("#FFFFFF");
    }

    public int getDayColor()
    {

        return  Color.parseColor("#707684");
    }

    public int getActiveDateFontColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    public int getTodayDateFontColor()
    {

        return Color.parseColor("#c65c05");
    }
    public int getDateFontColor()
    {

        return Color.parseColor("#454545");
    }
    public int getDisabledDateFontColor()
    {
        return Color.parseColor("#aeaeae");
    }


    /**
     * A size of 0 is returned for both header and grid text.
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

        return R.drawable.cream_brown_gradient_bg;
    }
    /**
     * The summary text colour is the one value in these themes other than "#FFFFFF" for that
     * getter.
     */
    public int getSummaryTextColor()
    {

        return Color.parseColor("#885124");
    }
    /**
     * All three font getters create a MONOSPACE BOLD typeface.
     */
    public Typeface getDayFontStyle(Context c)
    {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

    }
    public Typeface getDateFontStyle(Context c)
    {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

    }

    public Typeface getMonthNameFontStyle(Context c)
    {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

    }
    /**
     * Sunday gets no own colour: the flag is false and the colour getter returns 0.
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
