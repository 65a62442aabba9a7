/*
 * Fetches and caches user profile data and invites, and sends friend invites, all through
 * ApiClient. Each request hands ApiClient a Handler whose handleMessage reads the response Bundle.
 * Request parameters put into internalParameters are read back from that Bundle under the same
 * keys, for example GET_INVITES, PROFILE_ID and ORIGIN. GetProfileHandler stores the current
 * profile through setProfile, and when asked it chains into requestInvites. Globals.invites is
 * filled and the Finished callback arrives only after that second call. getProfile and
 * sendFriendInvite send results for any profile to a ProfileServiceListener, routed by request
 * code.
 */
package com.obdevan.android.library.utilities.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileService {

    /**
     * Request codes kept by the per-request handlers and switched on in handleSuccessfulResponse
     * and handleUnsuccessfulResponse. Each value picks which listener callbacks fire.
     */
    private static final int GET_USER_PROFILE_REQUEST_CODE = 0;
    private static final int SEND_FRIEND_INVITE_REQUEST_CODE = 1;

    /**
     * Keys used both when building internalParameters and when reading them back from the response
     * Bundle. Changing one side alone breaks the read-back.
     */
    private static final String API_CLIENT_PROFILE_ID_PARAMETER = "PROFILE_ID";
    private static final String API_CLIENT_ORIGIN_PARAMETER = "ORIGIN";

    public static void requestProfile(Context context) {

        requestProfile(context, false, null);
    }

    public static void requestProfile(Context context, ProfileUpdateListener listener) {

        requestProfile(context, false, listener);
    }

    /**
     * Fetches the current user's profile. getInvites travels as the string "true" or "false" and
     * GetProfileHandler parses it back with Boolean.valueOf. With true, the listener's Complete
     * and Finished callbacks come from the chained invites request, not the profile request.
     */
    public static void requestProfile(Context context, boolean getInvites, ProfileUpdateListener listener) {

        String url = EnvironmentHelper.getProfileUrl();

        Map<String, String> internalParameters = new HashMap<>();
        internalParameters.put("GET_INVITES", String.valueOf(getInvites));

        ApiClient.getInstance().doCallWithNoBody(
                context,
                url,
                "GET",
                true,
                internalParameters,
                new GetProfileHandler(new WeakReference<>(context), new WeakReference<>(listener)));
    }

    public static void getProfile(Context context, int id, ProfileServiceListener listener) {

        getProfile(context, id, listener, null);
    }

    /**
     * Loads profile id for a ProfileServiceListener and does not change Globals.profile. A null or
     * empty origin leaves internalParameters null, so handleSuccessfulResponse finds no ORIGIN key
     * and passes a null reason.
     */
    public static void getProfile(Context context, int id, ProfileServiceListener listener, String origin) {

        String url = EnvironmentHelper.getProfilesUrl(id);
        Map<String, String> internalParameters = null;

        if (!TextUtils.isEmpty(origin)) {

            internalParameters = new HashMap<>();
            internalParameters.put(API_CLIENT_ORIGIN_PARAMETER, origin);
        }

        ApiClient.getInstance().doCallWithNoBody(context,
                                                 url,
                                                 "GET",
                                                 false,
                                                 internalParameters,
                                                 getHandler(context, GET_USER_PROFILE_REQUEST_CODE, listener));
    }

    public static void requestInvites(Context context, InvitesUpdateListener invitesUpdateListener) {
        requestInvites(context, invitesUpdateListener, null);
    }

    /**
     * The invites listener gets Complete or Failed and then Finished. The profile listener, used
     * when chaining from GetProfileHandler, gets Complete on success and Finished every time.
     */
    public static void requestInvites(Context context,
                                      InvitesUpdateListener invitesUpdateListener,
                                      ProfileUpdateListener profileUpdateListener) {

        String url = EnvironmentHelper.getCurrentUserInvitesUrl(true);

        ApiClient.getInstance().doCallWithNoBody(
                context,
                url,
                "GET",
                true,
                null,
                new GetInvitesHandler(new WeakReference<>(context),
                                      new WeakReference<>(invitesUpdateListener),
                                      new WeakReference<>(profileUpdateListener)));
    }

    public static void sendFriendInvite(Context context, int profileId, ProfileServiceListener listener) {

        sendFriendInvite(context, profileId, listener, null);
    }

    /**
     * profileId goes into the JSON body for the server and also into internalParameters as a
     * string. The handlers parse it back from there to tell the listener which invite finished.
     */
    public static void sendFriendInvite(Context context, int profileId, ProfileServiceListener listener, String reason) {

        String url = EnvironmentHelper.getCurrentUserInvitesUrl();

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("target_profile_id", profileId);

        Map<String, String> internalParameters = new HashMap<>();
        internalParameters.put(API_CLIENT_PROFILE_ID_PARAMETER, String.valueOf(profileId));

        if (!TextUtils.isEmpty(reason)) {
            internalParameters.put(API_CLIENT_ORIGIN_PARAMETER, reason);
        }

        ApiClient.getInstance().doCallWithJsonBody(context,
                                                   url,
                                                   "POST",
                                                   true,
                                                   requestBody,
                                                   internalParameters,
                                                   getHandler(context, SEND_FRIEND_INVITE_REQUEST_CODE, listener));
    }

    /**
     * Makes profile the current user: stores it in Globals, persists it, and tags Crashlytics
     * reports with its user id, name and email. Fabric is started first if needed. A
     * LocalBroadcast then tells receivers the profile changed. A null profile throws on getUserId.
     */
    public static void setProfile(final Profile profile, final Context context) {
        // update the local profile
        Globals.profile = profile;

        // Save profile in SharedPreferences
        CredentialStore.saveUserProfile(context, profile);

        // Update Crashlytics instances
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }

        Crashlytics.setUserIdentifier(String.valueOf(profile.getUserId()));

        // An empty name or email becomes null, so Crashlytics gets null instead of an empty
        // string; the same applies to email below.
        String userName = null;
        if (!TextUtils.isEmpty(profile.getName())) {
            userName = profile.getName();
        }
        Crashlytics.setUserName(userName);

        String userEmail = null;
        if (!TextUtils.isEmpty(profile.getEmail())) {
            userEmail = profile.getEmail();
        }
        Crashlytics.setUserEmail(userEmail);

        // Send a broadcast that the profile has been updated
        Intent profileUpdatedIntent = new Intent();
        // GetProfileHandler.notifyProfileUpdated sends this same action right after calling
        // setProfile. A successful requestProfile therefore delivers two broadcasts.
        profileUpdatedIntent.setAction("PROFILE_UPDATED_BROADCAST");
        LocalBroadcastManager.getInstance(context).sendBroadcast(profileUpdatedIntent);
    }

    /**
     * Turns a successful response into a listener callback, chosen by requestCode. A null
     * listener, such as one already garbage collected, or an unknown code does nothing.
     */
    protected static void handleSuccessfulResponse(ProfileServiceListener listener, int requestCode, Bundle bundle, JSONObject json) {

        if (listener != null) {
            switch (requestCode) {

                case GET_USER_PROFILE_REQUEST_CODE:

                    Profile profile = new GetProfileResponse(json).getProfile();

                    String getProfileReason = null;
                    // ORIGIN is in the Bundle only when getProfile got a non-empty origin.
                    // Otherwise the reason stays null.
                    if (bundle.containsKey(API_CLIENT_ORIGIN_PARAMETER)) {
                        getProfileReason = bundle.getString(API_CLIENT_ORIGIN_PARAMETER);
                    }

                    listener.onGetProfileSuccessful(profile, getProfileReason);

                    break;

                case SEND_FRIEND_INVITE_REQUEST_CODE:

                    SendFriendInviteResponse sendFriendInviteResponse = new SendFriendInviteResponse(json);

                    // Requires PROFILE_ID in the Bundle, which sendFriendInvite always adds. If it
                    // were absent, Integer.valueOf would throw NumberFormatException.
                    int profileId = Integer.valueOf(bundle.getString(API_CLIENT_PROFILE_ID_PARAMETER));

                    String sendFriendInviteReason = null;
                    if (bundle.containsKey(API_CLIENT_ORIGIN_PARAMETER)) {
                        sendFriendInviteReason = bundle.getString(API_CLIENT_ORIGIN_PARAMETER);
                    }

                    listener.onSendFriendInviteSuccessful(sendFriendInviteResponse, profileId, sendFriendInviteReason);

                    break;
            }
        }
    }

    /**
     * Also used for transport errors, where json is null. json is never read here, so both cases
     * produce the same failure callback.
     */
    protected static void handleUnsuccessfulResponse(ProfileServiceListener listener, int requestCode, Bundle bundle, JSONObject json) {

        if (listener != null) {
            switch (requestCode) {

                case GET_USER_PROFILE_REQUEST_CODE:

                    listener.onGetProfileFailed();

                    break;

                case SEND_FRIEND_INVITE_REQUEST_CODE:

                    int profileId = Integer.valueOf(bundle.getString(API_CLIENT_PROFILE_ID_PARAMETER));

                    listener.onSendFriendInviteFailed(profileId);

                    break;
            }
        }
    }

    /**
     * Picks the handler type from the listener's runtime class. A listener that is not a
     * BaseActivity is cast to BaseFragment, so a listener of any other type throws
     * ClassCastException here. A null listener takes the fragment branch.
     */
    private static Handler getHandler(Context context, int requestCode, ProfileServiceListener listener) {

        Handler handler;

        if (listener instanceof BaseActivity) {

            handler = new ProfileServiceRequestActivityHandler(requestCode, new WeakReference<>(listener));

        } else {

            handler = new ProfileServiceRequestFragmentHandler(requestCode, new WeakReference<>(listener));
        }

        return handler;
    }

    /**
     * Ties a profile request to a listener that is also a BaseActivity. The listener is held only
     * weakly, so if it is collected before the response, every callback receives null and does
     * nothing.
     */
    private static class ProfileServiceRequestActivityHandler extends BaseActivityHandler<BaseActivity> {

        private WeakReference<ProfileServiceListener> listener;
        private int requestCode;

        public ProfileServiceRequestActivityHandler(int requestCode, WeakReference<ProfileServiceListener> listener) {

            // The same object is passed to the BaseActivityHandler superclass, cast to its
            // activity type.
            super((BaseActivity)listener.get());
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        protected void onSuccessfulResponse(Bundle bundle, JSONObject json) {

            handleSuccessfulResponse(listener.get(), requestCode, bundle, json);
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle bundle, JSONObject json) {

            handleUnsuccessfulResponse(listener.get(), requestCode, bundle, json);
        }

        /**
         * Errors with no response body are treated like unsuccessful responses: onGetProfileFailed
         * or onSendFriendInviteFailed.
         */
        @Override
        protected void onError(Bundle bundle) {

            handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
        }
    }

    /**
     * Fragment counterpart of the activity handler, with the same weak listener and the same
     * routing of success, failure and error.
     */
    private static class ProfileServiceRequestFragmentHandler extends BaseFragmentHandler<BaseFragment> {

        private WeakReference<ProfileServiceListener> listener;
        private int requestCode;

        public ProfileServiceRequestFragmentHandler(int requestCode, WeakReference<ProfileServiceListener> listener) {

            super((BaseFragment) listener.get());
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        protected void onSuccessfulResponse(Bundle bundle, JSONObject json) {

            handleSuccessfulResponse(listener.get(), requestCode, bundle, json);
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle bundle, JSONObject json) {

            handleUnsuccessfulResponse(listener.get(), requestCode, bundle, json);
        }

        @Override
        protected void onError(Bundle bundle) {

            handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
        }
    }

    /**
     * Handles the invites response. Fields may be null WeakReferences, which the shorter
     * constructors create, as well as references whose target is gone. Every callback therefore
     * checks both.
     */
    private static class GetInvitesHandler extends Handler {

        private WeakReference<Context> context;
        private WeakReference<InvitesUpdateListener> invitesUpdateListener;
        private WeakReference<ProfileUpdateListener> profileUpdateListener;

        public GetInvitesHandler(WeakReference<Context> context) {
            this(context, null, null);
        }

        public GetInvitesHandler(WeakReference<Context> context, WeakReference<InvitesUpdateListener> invitesUpdateListener) {

            this(context, invitesUpdateListener, null);
        }

        public GetInvitesHandler(WeakReference<Context> context,
                                 WeakReference<InvitesUpdateListener> invitesUpdateListener,
                                 WeakReference<ProfileUpdateListener> profileUpdateListener) {

            this.context = context;
            this.invitesUpdateListener = invitesUpdateListener;
            this.profileUpdateListener = profileUpdateListener;
        }

        /**
         * A "response" key means the server replied. Its absence means an error, shown to the user
         * in a dialog. Whatever happens, the finally block sends Finished to both listeners, so
         * callers can always clear loading state.
         */
        @Override
        public void handleMessage(Message message) {

            Bundle data = message.getData();
            String url = data.getString("target_url");

            try {

                if (data.containsKey("response")) {

                    String dataString = data.getString("response");

                    try {
                        JSONObject json = new JSONObject(dataString);

                        // A reply whose success flag is missing or false leaves Globals.invites
                        // unchanged and fires no Complete or Failed callback, only Finished.
                        if (json.optBoolean("success")) {

                            GetInvitesResponse response = new GetInvitesResponse(json);
                            Globals.invites = response.getInvites();

                            // Notify that the update has completed successfully
                            if (invitesUpdateListener != null && invitesUpdateListener.get() != null) {
                                invitesUpdateListener.get().onInvitesUpdateComplete();
                            }

                            if (profileUpdateListener != null && profileUpdateListener.get() != null) {
                                profileUpdateListener.get().onProfileUpdateComplete();
                            }

                            Log.d(getClass().getSimpleName() + ".GetInvitesHandler",
                                  String.format("Invites for %s retrieved successfully.", Globals.profile.getName()));

                        }
                    } catch (JSONException ex) {
                        // Malformed JSON is reported to Crashlytics with the request URL. The
                        // invites listener gets Failed with the parse message, but the profile
                        // listener gets no failure callback, only Finished.
                        ex.printStackTrace();

                        ObdeVanException loggedException = new ObdeVanException("ProfileService.GetInvitesHandler:" + url, ex);
                        CrashlyticsHelper.logNonFatalException(context.get(), loggedException);

                        if (invitesUpdateListener != null && invitesUpdateListener.get() != null) {
                            invitesUpdateListener.get().onInvitesUpdateFailed(ex.getMessage());
                        }
                    }
                } else {

                    // Unsuccessful response from API

                    // First check if there is an error message in the response data
                    String errorMessage = null;
                    // errorMessage stays null when there is no "error" key. onInvitesUpdateFailed
                    // can therefore receive null.
                    if (data.containsKey("error")) {

                        errorMessage = data.getString("error");

                        DialogHelper.showConnectionErrorDialog(context.get(), errorMessage);
                    } else {

                        // If there isn't one, show a generic error message
                        DialogHelper.showConnectionErrorDialog(context.get());
                    }

                    if (invitesUpdateListener != null && invitesUpdateListener.get() != null) {
                        invitesUpdateListener.get().onInvitesUpdateFailed(errorMessage);
                    }
                }
            } finally {

                if (invitesUpdateListener != null && invitesUpdateListener.get() != null) {
                    invitesUpdateListener.get().onInvitesUpdateFinished();
                }

                if (profileUpdateListener != null && profileUpdateListener.get() != null) {
                    profileUpdateListener.get().onProfileUpdateFinished();
                }
            }
        }
    }

    /**
     * Handles the current-user profile response: stores the profile, broadcasts the change, and
     * either tells the listener or chains the invites request. The listener reference is always
     * created by requestProfile, but it may hold null.
     */
    private static class GetProfileHandler extends Handler {

        private WeakReference<Context> context;
        private WeakReference<ProfileUpdateListener> listener;

        public GetProfileHandler(WeakReference<Context> context, WeakReference<ProfileUpdateListener> listener) {

            this.context = context;
            this.listener = listener;
        }

        /**
         * Uses context.get(), so the context must still be alive here. setProfile has already used
         * it just before this call.
         */
        protected void notifyProfileUpdated() {

            Intent profileUpdatedIntent = new Intent();
            profileUpdatedIntent.setAction("PROFILE_UPDATED_BROADCAST");
            Log.d("BaseActivity.notifySubjectsUpdated", "Profile updated, notifying receivers...");
            LocalBroadcastManager.getInstance(context.get()).sendBroadcast(profileUpdatedIntent);
        }

        @Override
        public void handleMessage(Message message) {

            boolean getInvites = false;
            boolean invitesRequested = false;
            Bundle data = message.getData();
            String url = data.getString("target_url");

            // GET_INVITES is read back from internalParameters. It is missing for other callers,
            // so getInvites defaults to false.
            if (data.containsKey("GET_INVITES")) {
                getInvites = Boolean.valueOf(data.getString("GET_INVITES"));
            }

            try {

                if (data.containsKey("response")) {

                    String dataString = data.getString("response");

                    try {
                        JSONObject json = new JSONObject(dataString);

                        // A reply whose success flag is missing or false changes nothing and calls
                        // no Complete callback. The finally block still sends Finished.
                        if (json.optBoolean("success")) {

                            GetProfileResponse response = new GetProfileResponse(json);

                            Profile profile = response.getProfile();

                            setProfile(profile, context.get());

                            notifyProfileUpdated();

                            // Worked case: requestProfile(ctx, true, l) succeeds. l goes to
                            // GetInvitesHandler as its profile listener, so l gets
                            // onProfileUpdateComplete and onProfileUpdateFinished once each, both
                            // from that handler.
                            if (getInvites) {

                                // Passes listener.get() as it is now. If the listener was already
                                // collected, the chained request runs with a null profile listener
                                // and nobody is told it finished.
                                requestInvites(context.get(), null, listener.get());
                                invitesRequested = true;

                            } else if (listener != null && listener.get() != null) {

                                listener.get().onProfileUpdateComplete();
                            }

                            Log.d(getClass().getSimpleName() + ".GetProfileHandler",
                                  String.format("Profile for %s retrieved successfully.", profile.getName()));
                        }
                    } catch (JSONException ex) {
                        // A parse failure is only logged. The listener gets no failure callback,
                        // but still gets Finished because invitesRequested is still false.
                        ex.printStackTrace();

                        ObdeVanException loggedException = new ObdeVanException("ProfileService.GetProfileHandler:" + url, ex);
                        CrashlyticsHelper.logNonFatalException(context.get(), loggedException);
                    }
                } else {

                    // Unsuccessful response from API

                    // First check if there is an error message in the response data
                    if (data.containsKey("error")) {

                        String errorMessage = data.getString("error");

                        DialogHelper.showConnectionErrorDialog(context.get(), errorMessage);
                    } else {

                        // If there isn't one, show a generic error message
                        DialogHelper.showConnectionErrorDialog(context.get());
                    }
                }
            } finally {

                // Skipped when chaining invites so onProfileUpdateFinished fires once, from
                // GetInvitesHandler. If chaining was requested but the profile call failed, the
                // Finished callback is sent here instead.
                if (!invitesRequested && listener != null && listener.get() != null) {
                    listener.get().onProfileUpdateFinished();
                }
            }
        }
    }
}
