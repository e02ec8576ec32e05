/*
 * Exposes one calendar theme as constant answers to the Theme interface: drawable ids, opaque
 * colours parsed from hex strings, and MONOSPACE ITALIC typefaces. The class holds no fields, so
 * each method is independent and may be called in any order. Boolean getters tell which optional
 * elements apply: a hook, a grid background drawable, a grid background colour and a Sunday
 * colour.
 */
package com.quavivia.android.bills.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.R;

public class GrayBlueCalendar implements Theme
{
    /**
     * This is the only theme here whose hook flag is true, so getHookImage's R.drawable.hook is
     * meant to be shown for it.
     */
    public boolean hasHook()
    {
        
        return true;
    }
    public int getHookImage()
    {

        return R.drawable.hook;
    }
    public int getHeaderBackground()
    {

        return R.drawable.gray_gradient;
    }
    public int getDayHeader()
    {

        return R.drawable.light_blue_gradient;
    }
    /**
     * No grid drawable: this flag is false and its getter returns 0, while a grid colour is
     * supplied.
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

        return R.drawable.gray_blue_selector;
    }

    /**
     * The selected day is drawn with gray_circle over the cell background from gray_blue_selector.
     */
    public int getActiveDateGridCellBackground()
    {

        return R.drawable.gray_circle;
    }

    /**
     * Event and paid marks share green_dot_flat; unpaid uses red_dot_flat.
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

        return R.drawable.prev_icon;
    }

    public int getNextMonthIcon()
    {

        return R.drawable.next_icon;
    }

    public int getHeaderColor()
    {

        return Color.parseColor("#FFFFFF");
    }

    /**
     * Day names use the same colour string as the header, "#FFFFFF".
     */
    public int getDayColor()
    {

        return  Color.parseColor("#FFFFFF");
    }

    /**
     * The active date and an ordinary date use the same font colour string, so only the cell
     * drawable sets the selected day apart.
     */
    public int getActiveDateFontColor()
    {

        return Color.parseColor("#767c83");
    }
    public int getTodayDateFontColor()
    {

        return Color.parseColor("#12a2f1");
    }
    public int getDateFontColor()
    {

        return Color.parseColor("#767c83");
    }
    public int getDisabledDateFontColor()
    {
        return Color.parseColor("#c8c9cb");
    }


    /**
     * Both font sizes are 0 in this theme.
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

        return R.drawable.blue_gradient_bg;
    }

    public int getSummaryTextColor()
    {

        return Color.parseColor("#FFFFFF");
    }
    /**
     * Each font getter builds a MONOSPACE ITALIC typeface via Typeface.create.
     */
    public Typeface getDayFontStyle(Context c)
    {
         return Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);

    }
    public Typeface getDateFontStyle(Context c)
    {
         return Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);

    }

    public Typeface getMonthNameFontStyle(Context c)
    {
         return Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);

    }
    /**
     * Sunday has no special colour here; the colour getter returns 0.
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
