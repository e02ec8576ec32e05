package com.quavivia.android.bills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for a list of features: row i shows the drawable at index i of drawableIds beside the
 * string at index i of stringIds.
 */
public class MoreListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Integer> stringIds;
	private ArrayList<Integer> drawableIds;
	private int layout;

	public MoreListAdapter(Context context, ArrayList<Integer> stringIds, ArrayList<Integer> drawableIds) {
		this(context, stringIds, drawableIds, R.layout.more_list_item);
	}

	/**
	 * The layout must hold an ImageView item_icon and a TextView item_title.
	 */
	protected MoreListAdapter(Context context, ArrayList<Integer> stringIds, ArrayList<Integer> drawableIds, int layout) {
		this.context = context;
		this.stringIds = stringIds;
		this.drawableIds = drawableIds;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return stringIds.size();
	}

	@Override
	public Integer getItem(int position) {
		return stringIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflator.inflate(layout, parent, false);
		}
		ImageView icon = (ImageView) row.findViewById(R.id.item_icon);
		TextView text = (TextView) row.findViewById(R.id.item_title);
		icon.setImageResource(drawableIds.get(position));
		text.setText(stringIds.get(position));
		return row;
	}
}
