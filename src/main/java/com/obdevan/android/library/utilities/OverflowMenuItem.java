/*
 * Plain holder that pairs a menu item id with the string resource id of its title. With the
 * no-argument constructor both start at 0 and are set later.
 */
package com.obdevan.android.library.utilities;

public class OverflowMenuItem {

	private int menuItemId;
	private int titleResourceId;

	public OverflowMenuItem() {
		super();
	}

	public OverflowMenuItem(int menuItemId, int titleResourceId) {
		super();
		this.menuItemId = menuItemId;
		this.titleResourceId = titleResourceId;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(int menuItemId) {
		this.menuItemId = menuItemId;
	}

	public int getTitleResourceId() {
		return titleResourceId;
	}

	public void setTitleResourceId(int titleResourceId) {
		this.titleResourceId = titleResourceId;
	}
}
