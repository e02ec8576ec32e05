/*
 * Shows a list of nine more features, each with a label and an icon, and opens the matching screen
 * when a row is tapped. onCreate builds two parallel lists of resource ids, hands them to
 * MoreListAdapter, and maps the tapped position to an activity class, so the list order and the
 * switch cases must stay in step. The options menu is rebuilt on each preparation, so the lock
 * item follows whether a password is currently stored. Choosing lock finishes this activity.
 */
package com.quavivia.android.bills;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.bills.calc.Calculator;

import java.util.ArrayList;

public class More extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more);
		
		TextView title = (TextView) findViewById(R.id.title);

		Utils.setTitleFont(title, this);
		
		Button recursiveButton = (Button)findViewById(R.id.recursive_icon);
		Button addButton = (Button)findViewById(R.id.add);
		Button listStyle=(Button)findViewById(R.id.style);
		
		// This screen uses the shared header layout but offers no add, repeat or style action, so
		// all three header buttons are hidden.
		addButton.setVisibility(Button.GONE);
		listStyle.setVisibility(Button.GONE);
		recursiveButton.setVisibility(Button.GONE);
		
		//Creating a list containing strings regarding features offered in dashboard
		ArrayList<Integer> items		=	new ArrayList<Integer>();
		// Holds drawable ids in the same order as items. The adapter pairs entry i of each list,
		// so a new feature must be added to both lists at the same index.
		ArrayList<Integer> item_images	=	new ArrayList<Integer>();
		
		items.add(R.string.custom_list);
		items.add(R.string.calc);
		items.add(R.string.templates);
		items.add(R.string.category);
		items.add(R.string.search);
		items.add(R.string.statistics);
		items.add(R.string.export);
		items.add(R.string.menu_preferences);
		items.add(R.string.help_title);
		

		item_images.add(R.drawable.custom_list);
		item_images.add(R.drawable.calc_icon);
		item_images.add(R.drawable.templates);
		item_images.add(R.drawable.category_icon);
		item_images.add(R.drawable.search_icon);
		item_images.add(R.drawable.stats_icon);
		item_images.add(R.drawable.export);
		item_images.add(R.drawable.settings);
		item_images.add(R.drawable.help);
		
		ListView listView=getListView();
		
		ColorDrawable list_divider = new ColorDrawable(this.getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		// setDividerHeight takes pixels, so the 8 goes through Utils.getPixelsFromDips first.
		listView.setDividerHeight(Utils.getPixelsFromDips(8, getBaseContext()));
    	MoreListAdapter adapter = new MoreListAdapter(this, items, item_images);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// Positions 0 to 8 follow the order of items above. A position with no case does
				// nothing.
				switch(position)
				{
					case 0:
						startActivity(new Intent(getBaseContext(), CustomList.class));
						break;
					case 1:
						startActivity(new Intent(getBaseContext(), Calculator.class));
						break;
					case 2:
						startActivity(new Intent(getBaseContext(), Templates.class));
						break;
					case 3:
						startActivity(new Intent(getBaseContext(), CategoryList.class));
						break;
					case 4:
						startActivity(new Intent(getBaseContext(), Search.class));
						break;
					case 5:
						startActivity(new Intent(getBaseContext(), Statistics.class));
						break;
					case 6:
						startActivity(new Intent(getBaseContext(), Export.class));
						break;
					case 7:
						startActivity(new Intent(getBaseContext(), Preferences.class));
						break;
					case 8:
						startActivity(new Intent(getBaseContext(), Help.class));
						break;	
				}
			}
		});
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Clearing first stops repeated preparations from stacking duplicate items before the menu
		// resource is inflated again.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
		
		// Adds any activities that declare an alternative action for this intent's data, with
		// CalendarStyle given as the calling component.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
		
		// The lock item appears only while a password is stored.
		if(Preferences.getPassword(getBaseContext()) == null)
		{
			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(false);
			lockItem.setVisible(false);
		}
		else
		{
			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(true);
			lockItem.setVisible(true);
		}
		
		// Today and go-to come from the shared menu resource but are always hidden on this screen.
		MenuItem todayItem = menu.findItem(R.id.menu_today);
		todayItem.setEnabled(false);
		todayItem.setVisible(false);
		
		MenuItem goToItem = menu.findItem(R.id.menu_goto);
		goToItem.setEnabled(false);
		goToItem.setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Locking closes this activity and consumes the selection.
			case R.id.menu_lock:
			{
				finish();
				return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
}
