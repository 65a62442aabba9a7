/*
 * Declares liking and unliking, with no arguments or results.
 */
package com.obdevan.android.library.interfaces;

public interface Likeable {
	public void like();

	public void unlike();
}
