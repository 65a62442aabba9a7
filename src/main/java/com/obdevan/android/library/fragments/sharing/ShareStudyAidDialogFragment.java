/*
 * Supplies share options for one study aid, using an id, a type and a description read from the
 * fragment arguments. It tracks the chosen option as a "Share Study Aid" event, with the study aid
 * id as the tracking value.
 */
package com.obdevan.android.library.fragments.sharing;

import android.os.Bundle;

import com.obdevan.android.library.model.ShareOption;
import com.obdevan.android.library.utilities.ShareUtils;

import java.util.List;

/**
 * Dialog shown when a user selects to share a study aid. 
 * 
 * 
 * @see ShareUtils 
 *
 */
public class ShareStudyAidDialogFragment extends BaseShareDialogFragment {
	
	private int studyAidId;

	@Override
	protected List<ShareOption> getShareOptions(Bundle arguments) {
		
		// If the arguments are missing, or any one of the three required keys is absent, this
		// throws IllegalArgumentException while the dialog's view is being created.
		if (arguments == null) {
			throw new IllegalArgumentException(
					String.format("No arguments were passed to %s!", ShareStudyAidDialogFragment.class.getSimpleName()));
		}

		if (!arguments.containsKey("STUDY_AID_ID")) {
			throw new IllegalArgumentException("No study aid ID was passed!");
		}
		// Kept in a field because afterShareOptionSelected sends it as the tracking value after
		// the list click.
		this.studyAidId = arguments.getInt("STUDY_AID_ID");
		
		if (!arguments.containsKey("STUDY_AID_TYPE")) {
			throw new IllegalArgumentException("No study aid type was passed!");
		}
		String type = arguments.getString("STUDY_AID_TYPE");
		
		if (!arguments.containsKey("STUDY_AID_DESCRIPTION")) {
			throw new IllegalArgumentException("No study aid description was passed!");
		}
		String description = arguments.getString("STUDY_AID_DESCRIPTION");

		return ShareUtils.getShareIntentsForStudyAid(getActivity(), getActivity().getPackageManager(), studyAidId, type, description);
	}

	@Override
	protected void afterShareOptionSelected(ShareOption shareOption) {
		
		trackEvent("Share Study Aid", shareOption.getTrackingLabel(), String.valueOf(studyAidId));
	}
}
