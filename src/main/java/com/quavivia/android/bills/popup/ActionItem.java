package com.quavivia.android.bills.popup;

import android.graphics.Color;

/**
 * One entry of a QuickAction popup: the id handed back on a tap, the text shown and its colour,
 * white unless set.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private int textColor = Color.WHITE;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}
}
