/*
 * Callbacks for a loaded profile, for a failed load, and for the end of loading.
 */
package com.obdevan.android.library.interfaces;

import com.obdevan.android.library.model.Profile;

public interface ProfileRequester {

	void onProfileLoaded(Profile profile);
	void onLoadProfileFailed();
	void onProfileLoadFinished();
}
