/*
 * Onboarding screen whose one addition is telling its base class to continue to HomeActivity.
 */
package com.valrevex.android.activities;

import com.obdevan.android.library.onboarding.BaseOnboardingActivity;

public class OnboardingActivity extends BaseOnboardingActivity<HomeActivity> {

    @Override
    protected Class<HomeActivity> getHomeActivityClass() {
        return HomeActivity.class;
    }
}
