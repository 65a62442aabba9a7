package com.obdevan.android.library.fragments.onboarding;

/*
 * Defines a listener that the subject adapter can use to notify the fragment that hosts the subject views (i.e. SubjectsStepFragment) that a subject has
 * been updated or removed from the list
 */
public interface SubjectUpdateListener
{
	/**
	 * position is the subject's index in the hosting fragment's list
	 */
	void onSubjectNameUpdated(int position, String newName);

	void onSubjectExamLevelUpdated(int position, String newExamLevel);

	void onSubjectDeleted(int position);
}
