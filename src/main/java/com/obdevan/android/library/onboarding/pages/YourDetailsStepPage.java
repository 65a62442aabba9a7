/*
 * Onboarding step for entering a first and last name. It builds its fragment from the page key,
 * adds one review row for each name, and is complete only when both names hold text. The names are
 * read from the page data under the two key constants.
 */
package com.obdevan.android.library.onboarding.pages;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obdevan.android.library.fragments.onboarding.YourDetailsStepFragment;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class YourDetailsStepPage extends BaseWizardPage<YourDetailsStepFragment> {
    public static final String FIRST_NAME_DATA_KEY = "firstName";
    public static final String LAST_NAME_DATA_KEY = "lastName";
    private YourDetailsStepFragment fragment;

    public YourDetailsStepPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public YourDetailsStepFragment getFragment() {
        // Null until createFragment() has run.
        return fragment;
    }

    @Override
    public String getGAScreenName() {
        return "Edit Your Details";
    }

    @Override
    public Fragment createFragment() {
        fragment = YourDetailsStepFragment.create(getKey());
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Rows come in a fixed order, first name before last name, and both point back to this
        // page's key.
        dest.add(new ReviewItem("First name", mData.getString(FIRST_NAME_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Last name", mData.getString(LAST_NAME_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // Both names must be non-empty: for example, first name "A" with an empty or missing last
        // name returns false.
        return !TextUtils.isEmpty(mData.getString(FIRST_NAME_DATA_KEY)) &&
                !TextUtils.isEmpty(mData.getString(LAST_NAME_DATA_KEY));
    }
}
