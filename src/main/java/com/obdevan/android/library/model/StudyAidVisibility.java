/*
 * Three visibility levels, which StudyAidListing.getVisibility derives from its private and
 * published flags.
 */
package com.obdevan.android.library.model;

public enum StudyAidVisibility {
	ONLY_ME,
	GO_CONQR_USERS,
	WWW;
}
