/*
 * Receives the total number of updates and a running update counter.
 */
package com.obdevan.android.library.interfaces;

public interface OnUpdatePostedListener {
	public void setTotalToUpdate(int totalToUpdate);

	public void setUpdateCounter(int updateCounter);
}
