/*
 * Callbacks to request a study aid by id and type, or to copy one by id.
 */
package com.obdevan.android.library.interfaces;

public interface OnStudyAidListingSelectedListener {
	public void requestStudyAid(int id, String studyAidType);
	public void copyStudyAid(int id);
}
