/*
 * Supplies share options for the app itself and tracks the chosen option as a "Share App" event.
 * The subject and default text come from string resources with the app name formatted in, and the
 * app's own package name is passed along.
 */
package com.obdevan.android.library.fragments.sharing;

import android.os.Bundle;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.ShareOption;
import com.obdevan.android.library.utilities.ShareUtils;

import java.util.List;

/**
 * Dialog shown when a user selects to share the app. 
 * 
 * 
 * @see ShareUtils 
 *
 */
public class ShareAppDialogFragment extends BaseShareDialogFragment {

	@Override
	protected List<ShareOption> getShareOptions(Bundle arguments) {
		
		List<ShareOption> packages = ShareUtils.getShareIntentsForApp(getActivity().getPackageManager(), 
				String.format(getString(R.string.share_subject), getString(R.string.app_name)),
				String.format(getString(R.string.share_default_text), getString(R.string.app_name)),
				getActivity().getPackageName());
		
		return packages;
	}

	@Override
	protected void afterShareOptionSelected(ShareOption shareOption) {
		
		// The tracking value is empty because there is no item id to report here.
		trackEvent("Share App", shareOption.getTrackingLabel(), "");
	}
}
