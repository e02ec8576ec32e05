package com.quavivia.android.bills;

import android.content.Context;

import java.util.ArrayList;

/**
 * The same items as MoreListAdapter, drawn as grid tiles with the icon above the label.
 */
public class GridListAdapter extends MoreListAdapter {

	public GridListAdapter(Context context, ArrayList<Integer> stringIds, ArrayList<Integer> drawableIds) {
		super(context, stringIds, drawableIds, R.layout.grid_list_item);
	}
}
