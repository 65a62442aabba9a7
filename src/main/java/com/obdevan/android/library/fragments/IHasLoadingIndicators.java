package com.obdevan.android.library.fragments;

/**
 * Implemented by fragments that show progress indicators so callers can stop them all at once.
 */
public interface IHasLoadingIndicators {

	/**
	 * Cancel all loading indicators, e.g. progress bars, and mark the containing
	 * fragment as no longer loading
	 */
	public void cancelLoadingIndicators();
}
