/*
 * Declares an add action plus checking whether the add/edit view is visible and hiding it.
 */
package com.obdevan.android.library.interfaces;

public interface HasAddEditOption {
	public void onAddOptionSelected();
	
	public boolean isAddEditViewVisible();
	
	public void hideAddEditView();
}
