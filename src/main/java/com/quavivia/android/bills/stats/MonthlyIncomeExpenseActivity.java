/*
 * Builds a vertical screen from intent extras: a title line on top and, under it, a ChartView that
 * draws bar_data as bars and line_data as a line over the same slots, with a two-entry legend
 * named by bar_title and line_title.
 */
package com.quavivia.android.bills.stats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.bills.Utils;

/**
 * Monthly two-series chart: bar_data as bars and line_data as a line over the same months, under
 * the title.
 */
public class MonthlyIncomeExpenseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView t = new TextView(this);
        Utils.setTitleFont(t, this);
        t.setText(intent.getStringExtra("title"));
        t.setTextSize(20);
        layout.addView(t);
        // Height 0 with weight 1 gives the chart all the height the title leaves. ChartView parses
        // bar_data itself, so the extra must be present; line point i is placed in bar slot i, so
        // both lists pair entry for entry.
        layout.addView(new ChartView(this, false, intent.getStringArrayListExtra("bar_data"),
                intent.getStringArrayListExtra("line_data"), intent.getStringExtra("bar_title"),
                intent.getStringExtra("line_title")), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
