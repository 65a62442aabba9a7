/*
 * Adds selection styling to the shared onboarding option adapter. Each row gets its name from the
 * base class, then a background chosen by whether its option is selected.
 */
package com.obdevan.android.library.fragments.onboarding.adapters;

import android.content.Context;
import android.view.View;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.onboarding.OnboardingOption;

import java.util.ArrayList;

public abstract class LevelAndInterestAdapter<TOnboardingOption extends OnboardingOption> extends OnboardingOptionAdapter<TOnboardingOption> {

    public LevelAndInterestAdapter(Context context, ArrayList<TOnboardingOption> option) {
        super(context, option);
    }

    @Override
    protected void populateRow(View row, TOnboardingOption option) {
        super.populateRow(row, option);
        // The background is chosen on every getView, so toggling an option's selection and
        // redrawing the list changes its background.
        row.setBackgroundResource(option.isSelected() ? R.drawable.onboarding_list_item_selected_selector : R.drawable.onboarding_list_item_unselected_selector);
    }
}
