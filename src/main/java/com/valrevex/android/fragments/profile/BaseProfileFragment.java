/*
 * Base fragment for a profile screen that loads a user's friend list and confirms or deletes
 * friend invites through ApiClient, then reports each result as a toast and a tracked event.
 * onCreateView reads the profile from the "PROFILE" argument and creates the three response
 * handlers. Each request method passes one of these handlers, and their callbacks route back into
 * protected hooks that subclasses can override. The current-user flag, set together with the
 * profile, decides which invites URL requestFriends calls. The host activity must be a
 * BaseHomeActivity; onAttach captures it, and it is the context for every API call and toast.
 */
package com.valrevex.android.fragments.profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.fragments.RefreshableFragment;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.InviteType;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.profile.ProfileServiceListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseProfileFragment extends RefreshableFragment implements ProfileServiceListener {
    private BaseHomeActivity parentActivity;

    /**
     * These are created in onCreateView, so any request method called before the view exists
     * passes a null handler.
     */
    private Handler getFriendsHandler;
    private Handler confirmInviteHandler;
    private Handler deleteInviteHandler;

    private boolean isCurrentUser = false;
    private Profile profile;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here on attach lets later getParentActivity() callers rely on the
        // BaseHomeActivity type without casting.
        if (!(activity instanceof BaseHomeActivity))
            throw new ClassCastException(String.format("The parent activity does not extend %s.", BaseHomeActivity.class.getSimpleName()));

        parentActivity = (BaseHomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Android returns null from getArguments() when no arguments were set, so this fragment
        // must be created with a Bundle. Without a non-null "PROFILE" entry, the profile keeps
        // whatever setProfile stored earlier, or stays null.
        Bundle arguments = getArguments();
        if (arguments.containsKey("PROFILE") && arguments.get("PROFILE") != null)
            setProfile((Profile) arguments.getParcelable("PROFILE"));
        else if (profile != null) {

        }

        // Each view creation builds fresh handlers bound to this fragment, replacing any from a
        // previous view.
        getFriendsHandler = new GetFriendsHandler(this);
        confirmInviteHandler = new ConfirmInviteHandler(this);
        deleteInviteHandler = new DeleteInviteHandler(this);

        return rootView;
    }

    @Override
    public BaseHomeActivity getParentActivity() {
        return parentActivity;
    }

    @Override
    public void onGetProfileSuccessful(Profile profile, String origin) {

    }

    @Override
    public void onGetProfileFailed() {
    }

    /**
     * Accepts the invite with a PUT to the invite URL for friendId. ConfirmInviteHandler receives
     * the response and calls onConfirmInviteSuccess or onConfirmInviteFailure.
     */
    public void onConfirmInvite(int friendId) {
        String url = EnvironmentHelper.getCurrentUserInviteUrl(friendId);
        JsonObject requestBody = buildConfirmInviteRequestBody();
        ApiClient.getInstance().doCallWithJsonBody(getParentActivity(), url, "PUT", true, requestBody,
                null, confirmInviteHandler);
    }

    /**
     * Being static, this class holds no implicit reference to the outer fragment and reaches it
     * only through getFragment().
     */
    private static class ConfirmInviteHandler extends BaseFragmentHandler<BaseProfileFragment> {
        public ConfirmInviteHandler(BaseProfileFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onSuccessfulResponse(Bundle requestParameters, JSONObject response) {
            getFragment().onConfirmInviteSuccess();
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle requestParameters, JSONObject response) {
            BaseProfileFragment fragment = getFragment();
            fragment.onConfirmInviteFailure();
        }
    }

    private static class DeleteInviteHandler extends BaseFragmentHandler<BaseProfileFragment> {
        public DeleteInviteHandler(BaseProfileFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onSuccessfulResponse(Bundle requestParameters, JSONObject response) {
            // The type falls back to SENT when the parameters lack INVITE_TYPE. valueOf throws if
            // the stored name matches no InviteType constant.
            InviteType type = InviteType.SENT;
            if (requestParameters.containsKey("INVITE_TYPE"))
                type = InviteType.valueOf(requestParameters.getString("INVITE_TYPE"));

            getFragment().onDeleteInviteSuccess(type);
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle requestParameters, JSONObject response) {
            InviteType type = InviteType.SENT;
            if (requestParameters.containsKey("INVITE_TYPE"))
                type = InviteType.valueOf(requestParameters.getString("INVITE_TYPE"));

            getFragment().onDeleteInviteFailure(type);
        }
    }

    @Override
    public void onSendFriendInviteSuccessful(SendFriendInviteResponse response, int userId, String origin) {
        // The label is null unless a subclass overrides getFriendInviteTrackingLabel.
        trackEvent("User", "Send Friend Invite", getFriendInviteTrackingLabel());
    }

    @Override
    public void onSendFriendInviteFailed(int userId) {
        DialogHelper.showToast(getParentActivity(), R.string.profile_send_invite_failed_message);
    }

    /**
     * Uses the same URL as onConfirmInvite but with DELETE. The type name travels in the request
     * parameters that DeleteInviteHandler reads back to pick the outcome; for example, FRIEND
     * leads to the friend-removed toast and a "Remove Friend" event.
     */
    public void onDeleteInvite(int friendId, InviteType type) {
        String url = EnvironmentHelper.getCurrentUserInviteUrl(friendId);

        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("INVITE_TYPE", type.name());

        ApiClient.getInstance().doCallWithNoBody(getParentActivity(), url, "DELETE", true, requestParameters,
                deleteInviteHandler);
    }

    /**
     * Subclass hook; the base returns null, so every tracked invite event has no label unless this
     * is overridden.
     */
    protected String getFriendInviteTrackingLabel() {
        return null;
    }

    public Profile getProfile() {
        return profile;
    }

    // Reuses the global profile instance when the given profile belongs to the signed-in user.
    public void setProfile(Profile profile) {
        // Matching is by id, so a separate Profile object for the signed-in user is replaced by
        // the shared Globals.profile instance. The argument must be non-null whenever
        // Globals.profile is set, because getId() is called on it.
        if (Globals.profile != null && profile.getId() == Globals.profile.getId()) {
            this.profile = Globals.profile;
            this.isCurrentUser = true;
        } else {
            this.profile = profile;
            this.isCurrentUser = false;
        }
    }

    protected boolean isCurrentUser() {
        return isCurrentUser;
    }

    protected void requestFriends(int profileId) {
        // For the current user, profileId is ignored and the own-invites URL is requested; any
        // other user's URL is built from profileId.
        String url = (isCurrentUser()) ? EnvironmentHelper.getCurrentUserInvitesUrl(true) : EnvironmentHelper.getOtherUserInvitesUrl(profileId);

        ApiClient.getInstance().doCallWithNoBody(getParentActivity(), url, "GET", true, null,
                getFriendsHandler);
    }

    /**
     * GetFriendsHandler.onFinish calls this to clear both the fragment's loading indicators and
     * the activity's progress dialog.
     */
    protected void onGetFriendsFinished() {
        cancelLoadingIndicators();
        getParentActivity().hideLoadingProgressDialog();
    }

    /**
     * Empty hook; subclasses override it to show the invites that GetFriendsHandler parsed from
     * the response.
     */
    protected void onFriendsLoaded(ArrayList<Invite> friends) {
    }

    /**
     * Clears only the fragment's indicators; onGetFriendsFinished hides the activity dialog.
     */
    protected void onFriendsNotLoaded() {
        cancelLoadingIndicators();
    }

    protected void onConfirmInviteSuccess() {
        DialogHelper.showShortToast(getParentActivity(), R.string.friends_invite_confirmed_message);
        trackEvent("User", "Confirm Friend Invite", getFriendInviteTrackingLabel());
    }

    protected void onDeleteInviteSuccess(InviteType type) {
        int messageResId;
        String action;
        // PENDING means declining a received invite, SENT means cancelling one's own invite, and
        // FRIEND means removing an existing friend. Any other constant throws.
        switch (type) {
            case PENDING:
                messageResId = R.string.friends_invite_declined_message;
                action = "Delete Friend Invite";
                break;
            case SENT:
                messageResId = R.string.friends_invite_cancelled_message;
                action = "Cancel Friend Invite";
                break;
            case FRIEND:
                messageResId = R.string.profile_friend_removed_message;
                action = "Remove Friend";
                break;
            default:
                throw new IllegalArgumentException(String.format("Unexpected invite type %s.", type.name()));
        }
        DialogHelper.showShortToast(getParentActivity(), messageResId);
        trackEvent("User", action, getFriendInviteTrackingLabel());
    }

    protected void onDeleteInviteFailure(InviteType type) {
        int messageResId;
        // Uses the same type mapping as onDeleteInviteSuccess, but calls showToast instead of
        // showShortToast and tracks no event.
        switch (type) {
            case PENDING:
                messageResId = R.string.friends_decline_invite_failed_message;
                break;
            case SENT:
                messageResId = R.string.friends_cancel_invite_failed_message;
                break;
            case FRIEND:
                messageResId = R.string.profile_remove_friend_failed_message;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unexpected invite type %s.", type.name()));
        }
        DialogHelper.showToast(getParentActivity(), messageResId);
    }

    /**
     * The PUT body is the single property invite_action set to "accept".
     */
    private JsonObject buildConfirmInviteRequestBody() {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("invite_action", "accept");

        return requestBody;
    }

    private void onConfirmInviteFailure() {
        DialogHelper.showToast(getParentActivity(), R.string.friends_confirm_invite_failed_message);
    }

    /**
     * Protected, unlike the other two handlers, so subclasses can refer to it; it serves the GET
     * issued by requestFriends.
     */
    protected static class GetFriendsHandler extends BaseFragmentHandler<BaseProfileFragment> {
        public GetFriendsHandler(BaseProfileFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onSuccessfulResponse(Bundle requestParameters, JSONObject response) {
            GetInvitesResponse invitesResponse;
            // Parses the raw JSON into Invite objects before onFriendsLoaded receives the list.
            invitesResponse = new GetInvitesResponse(response);

            BaseProfileFragment fragment = getFragment();
            fragment.onFriendsLoaded(invitesResponse.getInvites());
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle requestParameters, JSONObject response) {
            getFragment().onFriendsNotLoaded();
        }

        @Override
        protected void onFinish() {
            getFragment().onGetFriendsFinished();
        }
    }
}
