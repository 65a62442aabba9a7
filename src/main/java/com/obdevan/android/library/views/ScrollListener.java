/*
 * A callback that receives the new and previous horizontal and vertical scroll offsets.
 */
package com.obdevan.android.library.views;

public interface ScrollListener {
	public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
