/*
 * Onboarding step for choosing a place and levels. It creates its fragment keyed by the page key
 * and keeps it for getFragment(). The step is complete only when the page data holds true under
 * LEVELS_OK.
 */
package com.obdevan.android.library.onboarding.pages;

import android.support.v4.app.Fragment;

import com.obdevan.android.library.fragments.onboarding.PlaceAndLevelsStepFragment;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class PlaceAndLevelsStepPage extends BaseWizardPage<PlaceAndLevelsStepFragment> {
    public static final String LEVELS_OK = "levelsOk";
    private PlaceAndLevelsStepFragment fragment;


    public PlaceAndLevelsStepPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public PlaceAndLevelsStepFragment getFragment() {
        // Null until createFragment() has run.
        return fragment;
    }

    @Override
    public String getGAScreenName() {
        return "Choose Levels";
    }

    @Override
    public Fragment createFragment() {
        fragment = PlaceAndLevelsStepFragment.create(getKey());
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Adds one review row built from the value stored under LEVELS_OK.
        dest.add(new ReviewItem("Levels OK", mData.getString(LEVELS_OK), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // A missing key uses the false default, so the step starts out not completed.
        return mData.getBoolean(LEVELS_OK, false);
    }


}
