/*
 * Builds a two-tab chart screen from a list of strings that the launching Intent carries under
 * "chart_data". onCreate first sets up the title bar from the "title" extra. It then shows or
 * hides a back button according to Preferences. Finally it creates a pie tab and a bar tab, each
 * hosting its own activity, and both activities receive the same list and an empty title. The tab
 * indicators are inflated from one custom layout and restyled once both tabs exist.
 */
package com.quavivia.android.bills.stats;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.Utils;
import com.quavivia.android.bills.db.Event;

import java.util.ArrayList;

public class ShowChart extends TabActivity
{
    /**
     * Obtained from TabActivity in onCreate; it holds the pie and bar tabs in the order they are
     * added.
     */
    TabHost tabHost;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charts_tab);
        String title;
        ArrayList<String> chartData;
        final Intent intent = getIntent();
        // A missing data URI is replaced with Event.CONTENT_URI, so later readers of this Intent
        // always find a URI set.
        if (intent.getData() == null)
        {
            intent.setData(Event.CONTENT_URI);
        }
        title = intent.getStringExtra("title");
        // finish() only marks the activity to close, so onCreate keeps running and the extra read
        // next comes back null.
        if (!intent.hasExtra("chart_data"))
        {
            finish();
        }
        chartData = intent.getStringArrayListExtra("chart_data");
        TextView t = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(t, this);
        t.setText(title);
        Button recursive = (Button) findViewById(R.id.recursive_icon);
        Button add = (Button) findViewById(R.id.add);
        add.setVisibility(View.GONE);
        recursive.setVisibility(View.GONE);
        // The button with id style serves as the back button; its click just finishes this
        // activity.
        Button back = (Button) findViewById(R.id.style);
        if (Preferences.getIsShownBackButton(getBaseContext()))
        {
            back.setBackgroundResource(R.drawable.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                    finish();
                }
            });
        }
        else
            back.setVisibility(View.GONE);
        getResources();
        tabHost = getTabHost();
        TabHost.TabSpec pieSpec;
        TabHost.TabSpec barSpec;
        Intent tabIntent;
        // Initialize a TabSpec for each tab and add it to the TabHost

        LayoutInflater li = LayoutInflater.from(tabHost.getContext());
        // Each tab inflates its own copy of custom_tab, because one view cannot be the indicator
        // of two tabs at once.
        View piView = li.inflate(R.layout.custom_tab, null);
        TextView piTitleView = (TextView) piView.findViewById(R.id.title);
        View barView = li.inflate(R.layout.custom_tab, null);
        TextView barTitleView = (TextView) barView.findViewById(R.id.title);

        // Both child activities read the same "chart_data" key and get an empty title, so the
        // chart screens carry no title of their own.
        tabIntent = new Intent().setClass(this, PieChartActivity.class);
        tabIntent.putStringArrayListExtra("chart_data", chartData);
        tabIntent.putExtra("title", "");
        pieSpec = tabHost.newTabSpec("Pie").setIndicator(piView)
                .setContent(tabIntent);
        piTitleView.setText("Pie");
        // Do the same for the other tabs
        tabIntent = new Intent().setClass(this, BarChartActivity.class);
        tabIntent.putStringArrayListExtra("chart_data", chartData);
        tabIntent.putExtra("title", "");
        barSpec = tabHost.newTabSpec("Bar").setIndicator(barView)
                .setContent(tabIntent);
        barTitleView.setText("Bar");

        // Pie is added first, so it is tab 0, the tab shown when the screen opens.
        tabHost.addTab(pieSpec);
        tabHost.addTab(barSpec);

        TabWidget tabw = tabHost.getTabWidget();

        // This loop runs after both addTab calls because the widget gains one child per added tab,
        // here two, at indices 0 and 1.
        for (int i = 0; i < tabw.getChildCount(); i++)
        {
            tabw.getChildAt(i).setBackgroundResource(
                    R.drawable.tab_indicator_ab_example);
        }

    }
}
