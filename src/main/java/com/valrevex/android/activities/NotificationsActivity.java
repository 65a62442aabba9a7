/*
 * Reads the Notification extra, marks it read on the server, then picks a destination by its
 * action and fetches what that screen needs before starting it. Profile notifications run a chain
 * of three calls, openProfile, openTargetProfile and requestFriends, in which each callback stores
 * its result in a field and starts the next call, so launchProfileActivity finds profile,
 * targetProfile and invites all set. Comment and group notifications make one call each. Opened
 * from the status bar, the destination is started above a rebuilt back stack headed by
 * HomeActivity; opened from a snackbar, it is started on top of the current task.
 */
package com.valrevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.valrevex.android.R;
import com.valrevex.android.activities.social.comments.CommentsOverlayActivity;
import com.valrevex.android.groups.GroupDetailActivity;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.alerts.AlertsMarkAsReadResponse;
import com.obdevan.android.library.model.alerts.Notification;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

// Opens the target of a notification tapped in the status bar or in a snackbar.

public class NotificationsActivity extends BaseActivity {

    /**
     * Filled by the callbacks of the profile chain and read when building the profile and friends
     * intents; each stays null until its call returns a body.
     */
    ArrayList<Invite> invites;
    Profile profile;
    Profile targetProfile;
    Notification notification;
    ObdeVanService obdeVanService;

    /**
     * Read from the from_snackbar extra, default false; it decides whether a splash screen, a
     * tracking event and a rebuilt back stack are used.
     */
    public boolean fromSnackbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.obdeVanService = ServiceGenerator.getObdeVanService(this);
        // The notification extra is required: the later steps read its action, id, type and
        // actionId.
        this.notification = getIntent().getParcelableExtra("notification");

        // Sent before routing and independently of it, so the notification is marked read even if
        // the destination cannot be opened.
        markAsRead();

        this.fromSnackbar = getIntent().getBooleanExtra("from_snackbar", false);

        if(!fromSnackbar){
            // Opened from the status bar, this activity shows a splash layout while the requests
            // run; from a snackbar it sets no content view.
            setContentView(R.layout.splash_screen_layout);
            trackEvent("Notifications", "Opened Notification", "Status Bar");
        }

        // An action that matches no case starts no request and launches nothing.
        switch (this.notification.action) {
            case "friend_request":
            case "friend_accepted":
                openProfile();
                break;
            case "status_like":
            case "comment_like":
            case "status_comment":
                openDiscussionComment();
                break;
            case "group_request_accepted":
                openGroup();
                break;
        }
    }

    public void markAsRead() {

        JsonArray ids = new JsonArray();
        ids.add(notification.id);

        JsonObject typeList = new JsonObject();
        typeList.add(notification.type, ids);

        JsonObject params = new JsonObject();
        // Builds a body of the form {"mark_as_read": {type: [id]}}, e.g. type T and id 7 give
        // {"mark_as_read":{"T":[7]}}.
        params.add("mark_as_read", typeList);

        Call<AlertsMarkAsReadResponse> call = ServiceGenerator.getObdeVanService(this).markAlertsAsRead(params);
        call.enqueue(new retrofit2.Callback<AlertsMarkAsReadResponse>() {
            @Override
            public void onResponse(Call<AlertsMarkAsReadResponse> call, Response<AlertsMarkAsReadResponse> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so the
                // count-check broadcast goes out whenever the server answered; a network failure
                // sends nothing.
                LocalBroadcastManager.getInstance(NotificationsActivity.this).sendBroadcast(new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));
            }

            @Override
            public void onFailure(Call<AlertsMarkAsReadResponse> call, Throwable t) {

            }
        });

    }

    @NonNull
    private Intent getHomeActivityIntent() {
        Intent homeIntent = new Intent(NotificationsActivity.this, HomeActivity.class);
        // Carries the notification's action and actionId, so HomeActivity at the bottom of the
        // rebuilt stack receives them too.
        homeIntent.putExtra("action", this.notification.action);
        homeIntent.putExtra("action_id", this.notification.actionId);
        return homeIntent;
    }

    public void openDiscussionComment() {

        // actionId must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException here, inside onCreate, before any request is made.
        Call<ResponseBody> call = obdeVanService.getStatusUpdate(Integer.parseInt(this.notification.actionId));
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body, unreadable JSON or a missing status_update object ends in the
                    // catch, and no screen is launched.
                    StatusUpdate statusUpdate = StatusUpdate.getStatusUpdateFromJson(new JSONObject(response.body().string()).optJSONObject("status_update"));
                    launchCommentOverlayActivity(statusUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private Intent getCommentsActivityIntent(StatusUpdate statusUpdate) {
        Intent commentsActivityIntent = new Intent(NotificationsActivity.this, CommentsOverlayActivity.class);
        commentsActivityIntent.putExtra("STATUS_UPDATE", statusUpdate);
        commentsActivityIntent.putExtra("action", this.notification.action);
        // Opens the overlay without focusing the comment input.
        commentsActivityIntent.putExtra("FOCUS_COMMENT_EDIT_TEXT", false);
        return commentsActivityIntent;
    }

    private void launchCommentOverlayActivity(StatusUpdate statusUpdate) {
        trackEvent("User", "View Comment", "Notification");

        Intent intent = getCommentsActivityIntent(statusUpdate);
        // From the status bar, HomeActivity is placed beneath the comments screen so that Back
        // leads home; from a snackbar, the comments screen is started on top of the current task.
        if (!this.fromSnackbar) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
            stackBuilder.addNextIntent(getHomeActivityIntent());
            stackBuilder.addNextIntent(intent);
            stackBuilder.startActivities();
        } else {
            startActivity(intent);
        }
        // Applied once, after whichever start path ran.
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    private void openTargetProfile() {
        // Second link of the profile chain: loads the profile named by actionId after openProfile
        // has stored the current user's profile.
        Call<GetProfileResponse> call = this.obdeVanService.getProfile(Integer.parseInt(this.notification.actionId));
        call.enqueue(new retrofit2.Callback<GetProfileResponse>() {

            @Override
            public void onResponse(Call<GetProfileResponse> call, Response<GetProfileResponse> response) {
                // response.body() is null for unsuccessful responses, which returns here and ends
                // the chain.
                if (response.body() == null) {
                    return;
                }
                NotificationsActivity.this.targetProfile = response.body().getProfile();
                // Friends are fetched after both profiles are stored, because
                // launchProfileActivity needs all three results.
                requestFriends();
            }

            @Override
            public void onFailure(Call<GetProfileResponse> call, Throwable t) {
                // Unable to retrieve the profile.
            }
        });
    }

    public void openProfile(){
        // First link of the chain: fetches the current user's profile, with no id.
        Call<GetProfileResponse> call = this.obdeVanService.getProfile();
        call.enqueue(new retrofit2.Callback<GetProfileResponse>() {
            @Override
            public void onResponse(Call<GetProfileResponse> call, Response<GetProfileResponse> response) {
                if (response.body() == null) {
                    return;
                }
                NotificationsActivity.this.profile = response.body().getProfile();
                // Published globally before the chain continues; ProfileActivity compares the
                // viewed profile's id against Globals.profile.
                Globals.profile = NotificationsActivity.this.profile;
                openTargetProfile();
            }

            @Override
            public void onFailure(Call<GetProfileResponse> call, Throwable t) {

            }
        });
    }

    private void requestFriends() {
        // The returned list feeds the INVITES extra of the friends screen and, on the status-bar
        // path, Globals.invites.
        Call<GetInvitesResponse> call = this.obdeVanService.getInvites(true);
        call.enqueue(new retrofit2.Callback<GetInvitesResponse>() {
            @Override
            public void onResponse(Call<GetInvitesResponse> call, Response<GetInvitesResponse> response) {
                if (response.body() == null) {
                    return;
                }
                NotificationsActivity.this.invites = response.body().getInvites();
                launchProfileActivity();
            }

            @Override
            public void onFailure(Call<GetInvitesResponse> call, Throwable t) {

            }
        });
    }

    public void openGroup() {
        Call<ResponseBody> call = this.obdeVanService.getGroup(Integer.parseInt(this.notification.actionId));
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Expects the group inside a group_membership object; any failure, a null body
                    // included, is swallowed and no screen opens.
                    JSONObject groupmembershipJson = new JSONObject(response.body().string()).optJSONObject("group_membership");
                    GroupMembership groupMembership = new GroupMembership(groupmembershipJson);
                    launchGroupDetailActivity(groupMembership.getGroup());
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public void launchGroupDetailActivity(Group group) {

        trackEvent("User", "View Group", "Notification");

        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("GROUP", group);
        if (!this.fromSnackbar) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
            stackBuilder.addNextIntent(getHomeActivityIntent());
            stackBuilder.addNextIntent(intent);
            stackBuilder.startActivities();
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    private void launchProfileActivity() {

        trackEvent("User", "View User Profile", "Notification");

        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("PROFILE", targetProfile);
        if (!this.fromSnackbar) {
            // The globals are set only on the status-bar path, where the friends screen is rebuilt
            // beneath the profile.
            Globals.invites = invites;
            Globals.profile = profile;

            // Stacks HomeActivity, then the current user's friends list, then the target profile,
            // so Back from the profile walks through the friends list to home.
            TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
            stackBuilder.addNextIntent(getHomeActivityIntent());
            stackBuilder.addNextIntent(getUserFriendsIntent());
            stackBuilder.addNextIntent(intent);
            stackBuilder.startActivities();
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @NonNull
    private Intent getUserFriendsIntent() {
        // Builds the current user's friends screen from the fetched profile and invites, with
        // IS_CURRENT_USER set to true.
        Intent userFriendsIntent = new Intent(this, UserFriendsActivity.class);
        userFriendsIntent.putExtra("PROFILE", profile);
        userFriendsIntent.putParcelableArrayListExtra("INVITES", invites);
        userFriendsIntent.putExtra("IS_CURRENT_USER", true);
        return userFriendsIntent;
    }

}
