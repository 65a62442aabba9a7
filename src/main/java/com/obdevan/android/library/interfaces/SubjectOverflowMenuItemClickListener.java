/*
 * Callback for an overflow menu action on a subject, passed with the action id and the view.
 */
package com.obdevan.android.library.interfaces;

import android.view.View;

import com.obdevan.android.library.model.Subject;

public interface SubjectOverflowMenuItemClickListener {
	void onMenuItemClick(Subject subject, int actionId, View view);
}
