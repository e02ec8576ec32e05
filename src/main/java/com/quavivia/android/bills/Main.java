package com.quavivia.android.bills;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavivia.android.bills.add.AddEvent;

/**
 * The app's start: a tab screen holding Overview, Summary, CalendarStyle, ListStyle and More, in
 * that order. The tab shown first is the default view preference (1 = the first tab); Overview is
 * always created first so that its password check runs.
 */
public class Main extends TabActivity
{
	// True while a tab's own menu methods run, since their unhandled calls come back here.
	private boolean inTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		TabHost tabHost = getTabHost();
		LayoutInflater li = LayoutInflater.from(tabHost.getContext());
		int[] titles = { R.string.tab_overview, R.string.tab_bills, R.string.tab_calendar, R.string.tab_list, R.string.tab_more };
		Class<?>[] tabs = { Overview.class, Summary.class, CalendarStyle.class, ListStyle.class, More.class };
		for (int i = 0; i < tabs.length; i++)
		{
			View indicator = li.inflate(R.layout.custom_tab, null);
			((TextView) indicator.findViewById(R.id.title)).setText(titles[i]);
			tabHost.addTab(tabHost.newTabSpec(tabs[i].getSimpleName()).setIndicator(indicator)
					.setContent(new Intent(this, tabs[i])));
		}
		TabWidget tabw = tabHost.getTabWidget();
		for (int i = 0; i < tabw.getChildCount(); i++)
		{
			tabw.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_example);
		}
		tabHost.setCurrentTab(Preferences.getDefaultView(getBaseContext()) - 1);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (inTab)
			return true;
		inTab = true;
		try
		{
			return getCurrentActivity().onPrepareOptionsMenu(menu);
		}
		finally
		{
			inTab = false;
		}
	}

	/**
	 * The shown tab handles the item first; what it leaves to its parent is handled here the way
	 * CalendarStyle handles its own menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (!inTab)
		{
			inTab = true;
			try
			{
				return getCurrentActivity().onOptionsItemSelected(item);
			}
			finally
			{
				inTab = false;
			}
		}
		Class<?> screen;
		switch (item.getItemId())
		{
		case R.id.menu_add_event:
			screen = AddEvent.class;
			break;
		case R.id.menu_templates:
			screen = Templates.class;
			break;
		case R.id.menu_categories:
			screen = CategoryList.class;
			break;
		case R.id.menu_statistics:
			screen = Statistics.class;
			break;
		case R.id.menu_search:
			screen = Search.class;
			break;
		case R.id.menu_export:
			screen = Export.class;
			break;
		case R.id.menu_preferences:
			screen = Preferences.class;
			break;
		default:
			return false;
		}
		startActivity(new Intent(this, screen));
		return true;
	}
}
