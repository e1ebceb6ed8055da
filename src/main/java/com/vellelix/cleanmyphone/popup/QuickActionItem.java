/*
 * Holds the icon, title and click listener for one QuickActionPopup row. Each may stay null; the
 * popup then hides the icon, keeps the layout's default text, or sets no click listener.
 */
package com.vellelix.cleanmyphone.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class QuickActionItem {
	private Drawable icon = null;
	private String title = null;
	private View.OnClickListener listener;
	
	public QuickActionItem() {
		
	}
	
	public QuickActionItem(Drawable icon) {
		this.icon = icon;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Resolves the drawable immediately from the given context's resources.
	 */
	public void setIconResource(int res, Context context) {
		this.icon = context.getResources().getDrawable(res);
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}
	
	public View.OnClickListener getListener() {
		return listener;
	}
}
