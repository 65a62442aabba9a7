/*
 * Onboarding step for choosing a user type. It extends the base page without a type argument and
 * narrows getFragment's return type to its own fragment. It contributes no review rows, and it is
 * complete once a positive user type is stored.
 */
package com.obdevan.android.library.onboarding.pages;

import android.support.v4.app.Fragment;

import com.obdevan.android.library.fragments.onboarding.UserTypeStepFragment;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class UserTypeStepPage extends BaseWizardPage {
    public static final String USER_TYPE_DATA_KEY = "usertype";
    public static final String CLASSIFICATION_DATA_KEY = "classification";
    private UserTypeStepFragment fragment;


    public UserTypeStepPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public UserTypeStepFragment getFragment() {
        // Null until createFragment() has run.
        return fragment;
    }

    @Override
    public String getGAScreenName() {
        return "Choose User Type";
    }

    @Override
    public Fragment createFragment() {
        fragment = UserTypeStepFragment.newInstance(getKey());
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
    }

    @Override
    public boolean isCompleted() {
        // Bundle.getInt returns 0 for a missing key, so the step stays incomplete until some value
        // above 0, for example 1, is stored.
        return mData.getInt(USER_TYPE_DATA_KEY) > 0;
    }


}
