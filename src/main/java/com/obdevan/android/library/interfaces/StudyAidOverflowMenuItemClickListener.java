/*
 * Callback for an overflow menu item chosen on a study aid listing, with the item id passed in.
 */
package com.obdevan.android.library.interfaces;

import com.obdevan.android.library.model.StudyAidListing;

public interface StudyAidOverflowMenuItemClickListener {
	public void onMenuItemClick(StudyAidListing studyAid, int itemId);
}
