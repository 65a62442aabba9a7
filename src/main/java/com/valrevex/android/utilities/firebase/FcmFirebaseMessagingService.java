/*
 * Turns incoming Firebase data messages into either a cancelled notification or a newly raised
 * alert, shown as an in-app snackbar or a status-bar notification. onMessageReceived builds a
 * Notification from the data map, sendNotification applies the user's preferences and routes to
 * cancel or process, and processNotification picks a fetch method by alert type. Each fetch method
 * calls the backend synchronously, attaches a target activity intent to the shared snackbar
 * intent, then calls raiseNotification, which updates the launcher badge and either broadcasts
 * locally or posts a notification. State passes between steps through instance fields that must be
 * set in that order.
 */
package com.valrevex.android.utilities.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.valrevex.android.R;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.social.comments.CommentsOverlayActivity;
import com.valrevex.android.groups.GroupDetailActivity;
import com.obdevan.android.library.common.BaseApplication;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.UnreadAlert;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.alerts.Alert;
import com.obdevan.android.library.model.alerts.GetAlertUnreadResponse;
import com.obdevan.android.library.model.alerts.Notification;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.notifications.NotificationReceiver;
import com.obdevan.android.library.notifications.NotificationsSettingsActivity;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FcmFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The message being handled; overwritten on every received message and read by each later
     * step.
     */
    Notification notification;
    /**
     * Loaded in sendNotification; raiseNotification and canDisturb read it, so it must be set
     * before either runs.
     */
    SharedPreferences sharedPrefs;
    /**
     * Snackbar broadcast intent built in processNotification; the open and launch methods add a
     * "target_intent" extra before raiseNotification sends it.
     */
    Intent intent;
    /**
     * Obtained in processNotification after the environment is configured; every fetch method uses
     * it.
     */
    ObdeVanService obdeVanService;
    /**
     * Set by openProfile and read by launchProfileActivity once the invites request has also
     * succeeded.
     */
    Profile profile;
    /**
     * Also published to Globals.invites when fetched.
     */
    ArrayList<Invite> invites;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data messages are handled; a message with an empty data map is ignored entirely.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> payload = remoteMessage.getData();
            notification = new Notification(payload);
            sendNotification();
        }
    }

    private void sendNotification() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Master switch; a missing preference defaults to enabled.
        if(!sharedPrefs.getBoolean("enabled", true)) {
            trackEvent("Notifications", "Block Notification", "Notifications disabled");
            return;
        }

        // Per-action switch keyed by the action string, also enabled by default.
        if(!sharedPrefs.getBoolean(notification.action, true)) {
            trackEvent("Notifications", "Block Notification", notification.action);
            return;
        }

        if(notification.isCancelled()) {
            cancelNotification();
        } else {
            processNotification();
        }

        // Sent after both cancel and process, but not when a preference check above returned
        // early.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));
    }

    private void cancelNotification() {
        trackEvent("Notifications", "Cancel Notification", "Cancel Notification Outside App");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Tag and id match the notify call in raiseNotification, so a cancel message removes the
        // notification posted for the same action.
        notificationManager.cancel(notification.action, 111);
    }

    private void processNotification() {
        trackEvent("Notifications", "Received Notification", notification.type);
        // Carries the notification and restore_tabs; the target activity intent is added later by
        // whichever fetch method runs.
        intent = new Intent("com.obdevan.android.library.common.SNACKBAR");
        intent.putExtra("notification", notification);
        intent.putExtra("restore_tabs", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The environment is configured before the service is obtained from ServiceGenerator; keep
        // this order.
        EnvironmentHelper.configureEnvironment(this,null);
        obdeVanService = ServiceGenerator.getObdeVanService(this);

        // Types not listed here raise nothing, though sendNotification still sends its counts
        // broadcast afterwards.
        switch(notification.type) {
            case "Alert::FriendInviteAction":
            case "Alert::FriendAcceptAction": {
                openProfile();
                break;
            }
            case "Alert::GroupAcceptanceAction": {
                openGroup();
                break;
            }
            case "Alert::StatusUpdateLikeAction":
            case "Alert::StatusUpdateCommentLikeAction":
            case "Alert::StatusUpdateCommentAction":
            case "Alert::StatusUpdateCommentReplyAction":
            {
                openDiscussionComment();
                break;
            }
        }
    }

    private void raiseNotification() {
        Context context = getApplicationContext();

        // execute() blocks until the backend answers.
        Call<GetAlertUnreadResponse> call = obdeVanService.getUnreadAlerts();
        try {
            Response<GetAlertUnreadResponse> response = call.execute();
            if(response.body() != null && response.body().unread_alerts != null) {
                int notificationCount = 0;
                // Only supported alert types are counted: five unread alerts of which three are
                // supported give a badge of 3. Any failure is logged as non-fatal and the
                // notification is still raised.
                for(UnreadAlert unreadAlert : response.body().unread_alerts) {
                    if(Alert.isSupported(unreadAlert.type)) {
                        notificationCount++;
                    }
                }
                ShortcutBadger.applyCount(context, notificationCount);
            }
        } catch (Exception e) {
            CrashlyticsHelper.logNonFatalException(this, new ObdeVanException("FcmFirebaseMessagingService.raiseNotification: Setting badge count failed.", e));
        }

        //Send broadcast requesting snack bar for notification; used when app is in foreground
        if(!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
            //If broadcast wasn't sent
            trackEvent("Notifications", "Raised Notification", "Status Bar");
            // Reached when no local receiver took the broadcast. Tapping opens LoginActivity with
            // the notification extra; the target activity intent is not passed along here.
            Intent notificationIntent = new Intent(this, LoginActivity.class);
            notificationIntent.putExtra("notification", notification);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request codes keep the content, settings and delete PendingIntents apart, with the
            // content and delete ones keyed by the action. FLAG_ONE_SHOT lets each fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Objects.hashCode(notification.action), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Intent settingsIntent = new Intent(this, NotificationsSettingsActivity.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            settingsIntent.putExtra("GA_ACTION", "Open Notification Settings");
            settingsIntent.putExtra("GA_LABEL", "Notification");
            // Fixed request code 101, so every notification's settings action shares one
            // PendingIntent slot.
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, 101, settingsIntent, PendingIntent.FLAG_ONE_SHOT);
            Intent cancelIntent = new Intent(this, NotificationReceiver.class);
            // Same id 111 and action tag passed to notify below.
            cancelIntent.putExtra("notification_id", 111);
            cancelIntent.putExtra("action", notification.action);
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, Objects.hashCode(notification.action), cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // Each notification is its own group summary, grouped by action and sorted by
            // actionId.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(notification.title)
                    .setContentText(notification.body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(cancelPendingIntent)
                    .setGroup(notification.action)
                    .setGroupSummary(true)
                    .setSortKey(notification.actionId)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_menu_settings, getString(R.string.settings_label), settingsPendingIntent)
                    .addAction(R.drawable.ic_clear_white, getString(R.string.dismiss_label), cancelPendingIntent);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Sound needs both the preference, on by default, and a time outside do-not-disturb.
            if(sharedPrefs.getBoolean("play_sound", true) && canDisturb()) {
                notificationBuilder.setSound(defaultSoundUri);
            }

            // Vibration is off by default. The pattern waits 100 ms, then gives three 200 ms
            // pulses 100 ms apart; otherwise {0} sets an explicit no-vibration pattern.
            if(sharedPrefs.getBoolean("vibrate", false) && canDisturb()) {
                notificationBuilder.setVibrate(new long[]{100,200,100,200,100,200});
            } else {
                long[] pattern = {0};
                notificationBuilder.setVibrate(pattern);
            }

            android.support.v4.app.NotificationManagerCompat notificationManager = android.support.v4.app.NotificationManagerCompat.from(this);
            // Tag action plus id 111 means a newer message with the same action replaces the
            // earlier notification.
            notificationManager.notify(notification.action, 111, notificationBuilder.build());
        }
    }

    // True when the current time lies outside the user's do-not-disturb period
    private boolean canDisturb() {
        // Stays false unless one of the branches below sets it.
        boolean canDisturb = false;

        if(sharedPrefs.getBoolean("do_not_disturb", false)) {
            // Defaults give a quiet period from 22:00 to 08:00.
            int fromHour = sharedPrefs.getInt("DO_NOT_DISTURB_FROM_HOUR_OF_DAY", 22);
            int fromMinute = sharedPrefs.getInt("DO_NOT_DISTURB_FROM_MINUTE", 0);
            int toHour = sharedPrefs.getInt("DO_NOT_DISTURB_TO_HOUR_OF_DAY", 8);
            int toMinute = sharedPrefs.getInt("DO_NOT_DISTURB_TO_MINUTE", 0);

            DateTime nowDateTime = DateTime.now(TimeZone.getDefault());
            // The date is dropped so only the hour and minute are compared.
            DateTime now = DateTime.forTimeOnly(nowDateTime.getHour(), nowDateTime.getMinute(), null, null);
            DateTime from = DateTime.forTimeOnly(fromHour, fromMinute, null, null);
            DateTime to = DateTime.forTimeOnly(toHour, toMinute, null, null);

            // False only when now, from and to are all the same time; canDisturb then stays false.
            if(!now.equals(from) || !now.equals(to)) {
                // Overnight period such as 22:00 to 08:00. At 23:00, now.lteq(from) fails, so the
                // result is false; at 12:00, both 12:00 <= 22:00 and 12:00 >= 08:00 hold, so it is
                // true. At exactly 22:00 or 08:00 it is true.
                if(from.gt(to)) {
                    canDisturb = now.lteq(from) && now.gteq(to);
                } else {
                    // Same-day period such as 13:00 to 15:00. At 14:00 both tests fail, giving
                    // false; at 16:00, now.gteq(to) holds, giving true.
                    canDisturb = now.lteq(from) || now.gteq(to);
                }
            }
        } else {
            canDisturb = true;
        }

        return canDisturb;
    }

    /**
     * Casts the application to BaseApplication to reach its analytics method.
     */
    public void trackEvent(String category,String action,String label) {
        ((BaseApplication)getApplication()).trackGAEvent(category,action,label);
    }

    public void openDiscussionComment() {
        // parseInt runs before the try, so a non-numeric actionId throws out of this method.
        Call<ResponseBody> call = obdeVanService.getStatusUpdate(Integer.parseInt(notification.actionId));
        try {
            Response<ResponseBody> response = call.execute();
            // A null body or bad JSON is caught below, and then no notification is raised.
            JSONObject json = new JSONObject(response.body().string());
            JSONObject jsonStatusUpdate = json.optJSONObject("status_update");
            StatusUpdate statusUpdate = StatusUpdate.getStatusUpdateFromJson(jsonStatusUpdate);

            launchCommentOverlayActivity(statusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchCommentOverlayActivity(StatusUpdate statusUpdate) {
        Intent commentsActivityIntent = getCommentsActivityIntent(statusUpdate);

        // Attaches the comments overlay intent to the snackbar intent before raising.
        intent.putExtra("target_intent", commentsActivityIntent);
        raiseNotification();
    }

    private Intent getCommentsActivityIntent(StatusUpdate statusUpdate) {
        Intent commentsActivityIntent = new Intent(this, CommentsOverlayActivity.class);
        commentsActivityIntent.putExtra("STATUS_UPDATE", statusUpdate);
        commentsActivityIntent.putExtra("action", notification.action);
        // The overlay opens without focusing the comment input.
        commentsActivityIntent.putExtra("FOCUS_COMMENT_EDIT_TEXT", false);

        return commentsActivityIntent;
    }

    public void openGroup() {
        // Same pattern as openDiscussionComment, but any exception is swallowed without logging.
        Call<ResponseBody> call = obdeVanService.getGroup(Integer.parseInt(notification.actionId));
        try {
            Response<ResponseBody> response = call.execute();
            JSONObject json = new JSONObject(response.body().string());
            JSONObject jsongroupMembership = json.optJSONObject("group_membership");
            GroupMembership groupMembership = new GroupMembership(jsongroupMembership);

            // Only the group inside the membership is passed on.
            launchGroupDetailActivity(groupMembership.getGroup());
        } catch (Exception e) {
        }
    }

    public void launchGroupDetailActivity(Group group) {
        Intent groupDetailIntent = new Intent(this, GroupDetailActivity.class);
        groupDetailIntent.putExtra("GROUP", group);

        // Attaches the group screen to the snackbar intent.
        intent.putExtra("target_intent", groupDetailIntent);
        raiseNotification();
    }

    public void openProfile() {
        // Only IOException is caught; a null body returns without raising anything.
        Call<GetProfileResponse> call = obdeVanService.getProfile(Integer.parseInt(notification.actionId));
        try {
            Response<GetProfileResponse> response = call.execute();
            if (response.body() == null) {
                return;
            }
            profile = response.body().getProfile();

            // The profile request is chained to the invites request, and only their joint success
            // raises the notification.
            requestFriends();
        } catch (IOException e) {

        }
    }

    protected void requestFriends() {
        Call<GetInvitesResponse> call = obdeVanService.getInvites(true);
        try {
            Response<GetInvitesResponse> response = call.execute();
            if (response.body() == null) {
                return;
            }
            invites = response.body().getInvites();
            // Shared through Globals for other code to read.
            Globals.invites = invites;

            launchProfileActivity();
        } catch (IOException e) {

        }
    }

    private void launchProfileActivity() {
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        // Passes the profile fetched by openProfile.
        profileIntent.putExtra("PROFILE", profile);

        // Attaches the profile screen to the snackbar intent.
        intent.putExtra("target_intent", profileIntent);
        raiseNotification();
    }

}
