/*
 * Onboarding step for choosing interests. It creates its fragment keyed by the page key and keeps
 * it for getFragment(). The step counts as done once the page data holds true under INTERESTS_OK.
 */
package com.obdevan.android.library.onboarding.pages;

import android.support.v4.app.Fragment;

import com.obdevan.android.library.fragments.onboarding.InterestsStepFragment;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class InterestsStepPage extends BaseWizardPage<InterestsStepFragment> {
    public static final String INTERESTS_OK = "interestsOk";
    private InterestsStepFragment fragment;

    public InterestsStepPage(ModelCallbacks callbacks, String title, String displayTitle) {
        super(callbacks, title, displayTitle);
    }

    @Override
    public InterestsStepFragment getFragment() {
        // Null until createFragment() has run.
        return fragment;
    }

    @Override
    public String getGAScreenName() {
        return "Choose Interests";
    }

    @Override
    public Fragment createFragment() {
        fragment = InterestsStepFragment.create(getKey());
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Adds one review row built from the value stored under INTERESTS_OK, tied back to this
        // page by its key.
        dest.add(new ReviewItem("Interests OK", mData.getString(INTERESTS_OK), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // A missing key uses the false default, so a fresh page is not completed.
        return mData.getBoolean(INTERESTS_OK, false);
    }
}
