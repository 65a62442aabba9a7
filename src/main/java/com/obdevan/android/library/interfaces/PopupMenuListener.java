package com.obdevan.android.library.interfaces;

import android.widget.PopupMenu;

/**
 * getPopupMenu may return null, so callers must check before using the menu.
 */
public interface PopupMenuListener {
	
	/**
	 * @return the popup menu instance if one exists, otherwise null
	 */
	public PopupMenu getPopupMenu();
	
	/**
	 * Set the popup menu instance
	 */
	public void setPopupMenu(PopupMenu popupMenu);

	/**
	 * Safely dismiss the popup menu instance if it is shown
	 */
	public void dismissPopupMenu();
}
