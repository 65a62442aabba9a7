/*
 * Callbacks that the onboarding service reports to, as one Successful and Failed pair per read or
 * update. Reads receive a typed response built from the JSON reply, and updates receive the
 * UpdateOnboardingResponse body.
 */
package com.obdevan.android.library.utilities.onboarding;

import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep1Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep2Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep3Response;
import com.obdevan.android.library.model.response.onboarding.GetUserTypesResponse;
import com.obdevan.android.library.model.response.onboarding.UpdateOnboardingResponse;

/**
 * Each onboarding request has a success and a failure callback; every call ends in one of them
 * while the listener is still reachable.
 */
public interface OnboardingServiceListener {
    /**
     * Receives the step-1 data wrapped from the JSON reply of the step-1 read.
     */
    void onGetStep1Successful(GetOnboardingStep1Response response);
    void onGetStep1Failed();
    /**
     * Every update pair receives the same response type, so the pair that fires is the only sign
     * of which update finished.
     */
    void onUpdateInitialStepSuccessful(UpdateOnboardingResponse response);
    void onUpdateInitialStepFailed();
    void onUpdateStep1Successful(UpdateOnboardingResponse response);
    void onUpdateStep1Failed();
    /**
     * Follows getUserTypes, whose result depends on the country code passed in.
     */
    void onGetUserTypesSuccessful(GetUserTypesResponse response);
    void onGetUserTypesFailed();
    void onGetStep2Successful(GetOnboardingStep2Response response);
    void onGetStep2Failed();
    void onUpdatePlaceAndLevelsSuccessful(UpdateOnboardingResponse response);
    void onUpdatePlaceAndLevelsFailed();
    void onUpdateInterestsSuccessful(UpdateOnboardingResponse response);
    void onUpdateInterestsFailed();
    void onGetStep3Successful(GetOnboardingStep3Response response);
    void onGetStep3Failed();
    void onUpdateStep3Successful(UpdateOnboardingResponse response);
    void onUpdateStep3Failed();
}
