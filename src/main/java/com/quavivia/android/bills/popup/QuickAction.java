package com.quavivia.android.bills.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small popup listing action items under its anchor. The orientation is a LinearLayout one, so 1
 * stacks the items vertically. A tap calls the item listener and then dismisses the popup.
 */
public class QuickAction {

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
		// Focusable with a background, so a touch outside the popup closes it.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void addActionItem(final ActionItem action) {
		// The position is the item's index in the order of adding.
		final int pos = actionItems.size();
		actionItems.add(action);

		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(action.getTextColor());
		item.setTextSize(20);
		item.setPadding(10, 10, 10, 10);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				window.dismiss();
			}
		});
		track.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
