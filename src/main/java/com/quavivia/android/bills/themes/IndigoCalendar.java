/*
 * Answers the Theme interface for one calendar style with fixed values: drawable ids, opaque
 * colours parsed from hex strings, and SERIF NORMAL typefaces. The class has no fields or side
 * effects, so the getters can be called in any order and repeat the same results. Several getters
 * share a value, such as the transparent drawable for the day header and grid cells, and one
 * colour string for day names and the active date.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class IndigoCalendar implements Theme
{
    /**
     * The hook flag is false; getHookImage still gives R.drawable.hook.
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

        return R.drawable.indigo_dark_gradient_bg;
    }
    /**
     * The day header uses transparent_bg, the same drawable as each grid cell.
     */
    public int getDayHeader()
    {

        return R.drawable.transparent_bg;
    }
    /**
     * No grid drawable, so its getter returns 0; the grid is coloured through
     * getDateGridBackgroundColor instead.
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

        return R.drawable.transparent_bg;
    }

    /**
     * Only the selected day gets a visible cell drawable, red_circle_2, since ordinary cells are
     * transparent_bg.
     */
    public int getActiveDateGridCellBackground()
    {

        return R.drawable.red_circle_2;
    }

    /**
     * The general event and paid marks both use green_dot; unpaid uses red_dot.
     */
    public int getEventIndicator()
    {

        return R.drawable.green_dot;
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

    public int getDayColor()
    {

        return  Color.parseColor("#67536e");
    }

    /**
     * The active date text shares the day-name colour string, "#67536e".
     */
    public int getActiveDateFontColor()
    {

        return Color.parseColor("#67536e");
    }
    public int getTodayDateFontColor()
    {

        return Color.parseColor("#70b319");
    }
    public int getDateFontColor()
    {

        return Color.parseColor("#3e3e3e");
    }
    public int getDisabledDateFontColor()
    {
        return Color.parseColor("#aeaeae");
    }


    /**
     * Both font sizes return 0.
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

        return R.drawable.indigo_light_gradient_bg;
    }
    public int getSummaryTextColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    /**
     * SERIF in NORMAL style is built by each of the three font getters.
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
    /**
     * Sunday takes no special colour: the flag is false and its colour is 0.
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
