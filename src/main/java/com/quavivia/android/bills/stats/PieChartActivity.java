package com.quavivia.android.bills.stats;

import android.app.Activity;
import android.os.Bundle;

/**
 * Pie tab of ShowChart: one slice per "label\nvalue" entry of the chart_data extra, with a legend.
 */
public class PieChartActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new ChartView(this, true, getIntent().getStringArrayListExtra("chart_data"),
                null, null, null));
    }
}
