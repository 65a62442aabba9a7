/*
 * Callback for an overflow menu action on a Folder, passed with the action id and the view.
 */
package com.obdevan.android.library.interfaces;

import android.view.View;

import com.obdevan.android.library.model.Folder;

public interface TopicOverflowMenuItemClickListener {
	void onMenuItemClick(Folder topic, int actionId, View view);
}
