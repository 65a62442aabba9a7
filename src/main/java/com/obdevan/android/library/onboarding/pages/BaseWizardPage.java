/*
 * Extends the wizard library's Page with display settings that every onboarding step shares:
 * whether a back arrow appears, whether the page is shown, and an optional display title that
 * falls back to the page title. Each subclass supplies the step fragment it creates and a fixed
 * screen-name string.
 */
package com.obdevan.android.library.onboarding.pages;

import android.text.TextUtils;

import com.obdevan.android.library.fragments.onboarding.BaseOnboardingStepFragment;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;

public abstract class BaseWizardPage<TOnboardingStepFragment extends BaseOnboardingStepFragment> extends Page {

    /**
     * Both flags start as true, so a page is shown with a back arrow unless a setter turns them
     * off.
     */
    private boolean hasBackArrow = true;
    private boolean shouldShow = true;
    private String displayTitle;


    protected BaseWizardPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    protected BaseWizardPage(ModelCallbacks callbacks, String title, String displayTitle) {
        super(callbacks, title);
        this.displayTitle = displayTitle;
    }

    /**
     * Whether to show the back arrow
     *
     * @return <code>true</code> if back arrow is displayed.
     */
    public boolean hasBackArrow() {
        return hasBackArrow;
    }

    /**
     * Returns this so calls can be chained, unlike setShouldShow, which returns nothing.
     */
    public BaseWizardPage setHasBackArrow(boolean hasBackArrow) {
        this.hasBackArrow = hasBackArrow;
        return this;
    }

    /**
     * Whether to show the page
     *
     * @return <code>true</code> if page should be displayed.
     */
    public boolean shouldShow() {
        return shouldShow;
    }

    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public String getDisplayTitle() {
        // A null or empty displayTitle, which is what the two-argument constructor leaves, falls
        // back to getTitle().
        return !TextUtils.isEmpty(displayTitle) ? displayTitle : getTitle();
    }

    public abstract TOnboardingStepFragment getFragment();

    public abstract String getGAScreenName();
}
