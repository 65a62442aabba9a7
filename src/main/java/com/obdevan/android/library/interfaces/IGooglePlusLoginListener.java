/*
 * Callbacks for a failed Google+ login and for Google Play services being outdated, disabled or
 * missing, each given an error code.
 */
package com.obdevan.android.library.interfaces;

public interface IGooglePlusLoginListener {

	void onGooglePlusLoginFailed();
	void onGooglePlayServicesUpdateRequired(int errorCode);
	void onGooglePlayServicesDisabled(int errorCode);
	void onGooglePlayServicesMissing(int errorCode);
}
