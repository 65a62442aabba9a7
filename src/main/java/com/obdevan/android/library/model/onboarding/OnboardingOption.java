/*
 * Contract for an onboarding choice that reports its name and whether it is selected.
 */
package com.obdevan.android.library.model.onboarding;

public interface OnboardingOption {
	public String getName();
	public boolean isSelected();
}
