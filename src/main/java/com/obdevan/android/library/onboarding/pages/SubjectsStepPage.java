/*
 * Onboarding step for choosing subjects. It builds its fragment from the page key and keeps it for
 * getFragment(). Completion is read from the boolean stored under SUBJECTS_OK in the page data.
 */
package com.obdevan.android.library.onboarding.pages;

import android.support.v4.app.Fragment;

import com.obdevan.android.library.fragments.onboarding.SubjectsStepFragment;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class SubjectsStepPage extends BaseWizardPage<SubjectsStepFragment> {
    public static final String SUBJECTS_OK = "subjectsOk";
    private SubjectsStepFragment fragment;

    public SubjectsStepPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public SubjectsStepFragment getFragment() {
        // Null until createFragment() has run.
        return fragment;
    }

    @Override
    public String getGAScreenName() {
        return "Choose Subjects";
    }

    @Override
    public Fragment createFragment() {
        fragment = SubjectsStepFragment.create(getKey());
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Adds one review row built from the value stored under SUBJECTS_OK.
        dest.add(new ReviewItem("Subjects OK", mData.getString(SUBJECTS_OK), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // Defaults to false when the key has not been written yet.
        return mData.getBoolean(SUBJECTS_OK, false);
    }
}
