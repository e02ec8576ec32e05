package com.quavivia.android.bills.stats;

import android.app.Activity;
import android.os.Bundle;

/**
 * Bar tab of ShowChart: one labelled bar per "label\nvalue" entry of the chart_data extra.
 */
public class BarChartActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new ChartView(this, false, getIntent().getStringArrayListExtra("chart_data"),
                null, null, null));
    }
}
