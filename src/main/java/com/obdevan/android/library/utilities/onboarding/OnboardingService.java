/*
 * Starts the onboarding requests and routes each reply to one method of an
 * OnboardingServiceListener. Reads of step data and user types go through ApiClient with a Handler
 * picked by getHandler, whose callbacks wrap the JSON reply in the matching response type. Updates
 * post an UpdateOnboardingRequest through the Retrofit service from ServiceGenerator and enqueue a
 * Callback. In both paths, an integer request code fixed when the call starts is carried to shared
 * handle methods whose switches choose the listener method. The listener is held only through a
 * WeakReference, so a listener collected before its reply arrives gets no callback.
 */
package com.obdevan.android.library.utilities.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.request.onboarding.UpdateOnboardingRequest;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep1Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep2Response;
import com.obdevan.android.library.model.response.onboarding.GetOnboardingStep3Response;
import com.obdevan.android.library.model.response.onboarding.GetUserTypesResponse;
import com.obdevan.android.library.model.response.onboarding.UpdateOnboardingResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service for the onboarding wizard: reads each step's options through the API client and sends
 * the user's choices through Retrofit, reporting to an OnboardingServiceListener.
 */
public class OnboardingService {

    /**
     * Log tag used for both failed and refused updates.
     */
    private static final String TAG = "OnboardingService";

    /**
     * Codes route the shared handlers and callbacks to the right listener method; they must stay
     * distinct.
     */
    private static final int GET_STEP_1_REQUEST_CODE = 0;
    private static final int GET_STEP_2_REQUEST_CODE = 1;
    private static final int GET_STEP_3_REQUEST_CODE = 2;
    private static final int GET_USER_TYPES_REQUEST_CODE = 3;
    /**
     * Codes 4 to 7 belong to updates and end in handleSuccessfulUpdate or
     * handleUnsuccessfulResponse, while codes 0 to 3 belong to reads and end in
     * handleSuccessfulResponse or handleUnsuccessfulResponse.
     */
    private static final int UPDATE_INITIAL_STEP_REQUEST_CODE = 4;
    private static final int UPDATE_STEP_1_REQUEST_CODE = 5;
    private static final int UPDATE_PLACE_AND_LEVELS_REQUEST_CODE = 6;
    private static final int UPDATE_INTERESTS_REQUEST_CODE = 7;

    //***********************************************************************************************
    // Reads
    //***********************************************************************************************

    public static void getStep1(Context context, OnboardingServiceListener listener) {
        // The step number picks the URL and the request code picks the callback, so the two must
        // agree: step 2 paired with code 1 ends in onGetStep2Successful.
        getStep(context, 1, GET_STEP_1_REQUEST_CODE, listener);
    }

    public static void getStep2(Context context, OnboardingServiceListener listener) {
        getStep(context, 2, GET_STEP_2_REQUEST_CODE, listener);
    }

    public static void getStep3(Context context, OnboardingServiceListener listener) {
        getStep(context, 3, GET_STEP_3_REQUEST_CODE, listener);
    }

    public static void getUserTypes(Context context, String countryCode, OnboardingServiceListener listener) {
        // The country code is passed into the URL that EnvironmentHelper builds.
        String urlString = EnvironmentHelper.getUserTypesUrl(countryCode);
        // Every outcome ApiClient reports to this handler ends in a user-types callback, because
        // the handler carries GET_USER_TYPES_REQUEST_CODE.
        ApiClient.getInstance().doCallWithNoBody(context, urlString, "GET", true, null,
                getHandler(GET_USER_TYPES_REQUEST_CODE, listener));
    }

    private static void getStep(Context context, int step, int requestCode, OnboardingServiceListener listener) {
        // Each step has its own URL from EnvironmentHelper, but all steps share this GET call
        // shape.
        String urlString = EnvironmentHelper.getOnboardingStepUrl(step);
        ApiClient.getInstance().doCallWithNoBody(context, urlString, "GET", true, null,
                getHandler(requestCode, listener));
    }

    //***********************************************************************************************
    // Updates
    //***********************************************************************************************

    public static void updateInitialStep(Context context, UpdateOnboardingRequest request, OnboardingServiceListener listener) {
        // All four update methods post the same request type through the same Retrofit method;
        // only the request code differs, and it alone decides which callback fires.
        update(context, request, UPDATE_INITIAL_STEP_REQUEST_CODE, listener);
    }

    public static void updateStep1(Context context, UpdateOnboardingRequest request, OnboardingServiceListener listener) {
        update(context, request, UPDATE_STEP_1_REQUEST_CODE, listener);
    }

    public static void updatePlaceAndLevels(Context context, UpdateOnboardingRequest request, OnboardingServiceListener listener) {
        update(context, request, UPDATE_PLACE_AND_LEVELS_REQUEST_CODE, listener);
    }

    public static void updateInterests(Context context, UpdateOnboardingRequest request, OnboardingServiceListener listener) {
        update(context, request, UPDATE_INTERESTS_REQUEST_CODE, listener);
    }

    /**
     * Only a 2xx reply whose body says success counts; anything else, and a failed call, goes to
     * the failure callback.
     */
    private static void update(Context context, UpdateOnboardingRequest request, final int requestCode,
                               OnboardingServiceListener listener) {
        // Held weakly, so the enqueued callback does not keep the listener reachable; if get()
        // returns null when the reply comes, the handle methods do nothing.
        final WeakReference<OnboardingServiceListener> listenerReference = new WeakReference<>(listener);
        Call<UpdateOnboardingResponse> call = ServiceGenerator.getObdeVanService(context).updateOnboardingStep(request);
        // enqueue returns at once, and the callback runs when Retrofit has a reply or an error.
        call.enqueue(new Callback<UpdateOnboardingResponse>() {
            @Override
            public void onResponse(Call<UpdateOnboardingResponse> call, Response<UpdateOnboardingResponse> response) {
                UpdateOnboardingResponse body = response.body();
                // All three checks must pass. A 200 reply whose body says not successful goes to
                // the failure callback, and so does a 500 reply, since its body is null.
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    handleSuccessfulUpdate(listenerReference.get(), requestCode, body);
                } else {
                    // The logged code can be 2xx when the server answered but its body was null or
                    // said not successful.
                    Log.w(TAG, "Onboarding update refused, HTTP " + response.code());
                    handleUnsuccessfulResponse(listenerReference.get(), requestCode);
                }
            }

            @Override
            public void onFailure(Call<UpdateOnboardingResponse> call, Throwable t) {
                // Reached on network errors and on replies that could not be converted into
                // UpdateOnboardingResponse.
                Log.w(TAG, "Onboarding update failed", t);
                handleUnsuccessfulResponse(listenerReference.get(), requestCode);
            }
        });
    }

    //***********************************************************************************************
    // Responses
    //***********************************************************************************************

    /**
     * The handler type depends only on whether the listener is a BaseActivity.
     */
    private static Handler getHandler(int requestCode, OnboardingServiceListener listener) {
        Handler handler;
        // Any listener that is not a BaseActivity goes to the fragment handler, whose constructor
        // casts it to BaseFragment.
        if (listener instanceof BaseActivity) {
            handler = new OnboardingServiceRequestActivityHandler(requestCode, new WeakReference<>(listener));
        } else {
            handler = new OnboardingServiceRequestFragmentHandler(requestCode, new WeakReference<>(listener));
        }
        return handler;
    }

    /**
     * Only the four read codes have cases here, so an update code passed in calls nothing; each
     * JSON reply is wrapped in the response type of its own request.
     */
    private static void handleSuccessfulResponse(OnboardingServiceListener listener, int requestCode, JSONObject jsonResponse) {
        if (listener != null) {
            switch (requestCode) {
                case GET_STEP_1_REQUEST_CODE:
                    listener.onGetStep1Successful(new GetOnboardingStep1Response(jsonResponse));
                    break;
                case GET_STEP_2_REQUEST_CODE:
                    listener.onGetStep2Successful(new GetOnboardingStep2Response(jsonResponse));
                    break;
                case GET_STEP_3_REQUEST_CODE:
                    listener.onGetStep3Successful(new GetOnboardingStep3Response(jsonResponse));
                    break;
                case GET_USER_TYPES_REQUEST_CODE:
                    listener.onGetUserTypesSuccessful(new GetUserTypesResponse(jsonResponse));
                    break;
            }
        }
    }

    /**
     * Only the four update codes have cases; the same UpdateOnboardingResponse body is passed to
     * whichever callback matches.
     */
    private static void handleSuccessfulUpdate(OnboardingServiceListener listener, int requestCode, UpdateOnboardingResponse response) {
        if (listener != null) {
            switch (requestCode) {
                case UPDATE_INITIAL_STEP_REQUEST_CODE:
                    listener.onUpdateInitialStepSuccessful(response);
                    break;
                case UPDATE_STEP_1_REQUEST_CODE:
                    listener.onUpdateStep1Successful(response);
                    break;
                case UPDATE_PLACE_AND_LEVELS_REQUEST_CODE:
                    listener.onUpdatePlaceAndLevelsSuccessful(response);
                    break;
                case UPDATE_INTERESTS_REQUEST_CODE:
                    listener.onUpdateInterestsSuccessful(response);
                    break;
            }
        }
    }

    /**
     * Has a case for all eight codes, so both reads and updates report their failures through this
     * method.
     */
    private static void handleUnsuccessfulResponse(OnboardingServiceListener listener, int requestCode) {
        if (listener != null) {
            switch (requestCode) {
                case GET_STEP_1_REQUEST_CODE:
                    listener.onGetStep1Failed();
                    break;
                case GET_STEP_2_REQUEST_CODE:
                    listener.onGetStep2Failed();
                    break;
                case GET_STEP_3_REQUEST_CODE:
                    listener.onGetStep3Failed();
                    break;
                case GET_USER_TYPES_REQUEST_CODE:
                    listener.onGetUserTypesFailed();
                    break;
                case UPDATE_INITIAL_STEP_REQUEST_CODE:
                    listener.onUpdateInitialStepFailed();
                    break;
                case UPDATE_STEP_1_REQUEST_CODE:
                    listener.onUpdateStep1Failed();
                    break;
                case UPDATE_PLACE_AND_LEVELS_REQUEST_CODE:
                    listener.onUpdatePlaceAndLevelsFailed();
                    break;
                case UPDATE_INTERESTS_REQUEST_CODE:
                    listener.onUpdateInterestsFailed();
                    break;
            }
        }
    }

    /**
     * Carries the request code from getHandler into the fragment-based handler callbacks.
     */
    private static class OnboardingServiceRequestFragmentHandler extends BaseFragmentHandler<BaseFragment> {

        private WeakReference<OnboardingServiceListener> listener;
        private int requestCode;

        public OnboardingServiceRequestFragmentHandler(int requestCode, WeakReference<OnboardingServiceListener> listener) {
            // The base class receives the listener as a BaseFragment at construction, while the
            // callbacks look the listener up again through the weak reference each time.
            super((BaseFragment) listener.get());
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        protected void onSuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
            handleSuccessfulResponse(listener.get(), requestCode, jsonResponse);
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
            // A reply marked unsuccessful and an error both end in the same failure callback, and
            // the JSON of an unsuccessful reply is not passed on.
            handleUnsuccessfulResponse(listener.get(), requestCode);
        }

        @Override
        protected void onError(Bundle bundle) {
            handleUnsuccessfulResponse(listener.get(), requestCode);
        }
    }

    /**
     * Mirrors the fragment handler; only the base class and the cast in the constructor differ.
     */
    private static class OnboardingServiceRequestActivityHandler extends BaseActivityHandler<BaseActivity> {

        private WeakReference<OnboardingServiceListener> listener;
        private int requestCode;

        public OnboardingServiceRequestActivityHandler(int requestCode, WeakReference<OnboardingServiceListener> listener) {
            // The listener is cast to BaseActivity here, which getHandler guarantees by its
            // instanceof check.
            super((BaseActivity) listener.get());
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        protected void onSuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
            handleSuccessfulResponse(listener.get(), requestCode, jsonResponse);
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
            handleUnsuccessfulResponse(listener.get(), requestCode);
        }

        @Override
        protected void onError(Bundle bundle) {
            handleUnsuccessfulResponse(listener.get(), requestCode);
        }
    }
}
