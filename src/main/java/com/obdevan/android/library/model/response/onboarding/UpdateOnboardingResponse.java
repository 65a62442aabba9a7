package com.obdevan.android.library.model.response.onboarding;

import com.obdevan.android.library.model.Profile;

/**
 * Reply to an onboarding update, read by Gson through Retrofit: the success flag and the updated
 * profile.
 */
public class UpdateOnboardingResponse {

    /**
     * Gson sets these fields directly; a key missing from the reply leaves false or null.
     */
    private boolean success;
    private Profile profile;

    public boolean isSuccess() {
        return success;
    }

    public Profile getProfile() {
        return profile;
    }
}
