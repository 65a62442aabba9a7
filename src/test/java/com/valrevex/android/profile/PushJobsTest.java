/*
 * Checks the push path: registering the messaging token in the server's devices table, and what
 * FcmFirebaseMessagingService does with each incoming data message. Services are started with
 * Robolectric.setupService and given RemoteMessage data maps directly. In tests with no activity
 * built, a message is expected as a status bar notification; with a ProfileActivity up, it appears
 * as a dialog instead. Posted notifications are read back from the shadowed NotificationManager by
 * tag and id, and preference flags written before a message decide whether anything is raised at
 * all.
 */
package com.valrevex.android.profile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.firebase.FcmFirebaseInstanceIdService;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.social.comments.CommentsOverlayActivity;
import com.valrevex.android.utilities.firebase.FcmFirebaseMessagingService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushJobsTest extends LoggedInTestBase {

    /**
     * Device rows the server stored from the app's registration calls.
     */
    private List<JsonObject> devices() {
        return server.store().rows("devices");
    }

    @Test
    public void logInRegistersTheDeviceToken() {
        logIn();

        // The stored row must hold this same token together with the logged-in user's id.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor("device registered", () -> devices().size() == 1);
        assertEquals(token, devices().get(0).get("token").getAsString());
        assertEquals(userId, devices().get(0).get("user_id").getAsInt());
    }

    @Test
    public void newTokenIsSentOnlyWhileLoggedIn() throws Exception {
        // setupService creates the service as the system would, so onTokenRefresh runs with its
        // normal context.
        FcmFirebaseInstanceIdService service = Robolectric.setupService(FcmFirebaseInstanceIdService.class);
        // Before logIn, no device row may appear, even after idling the looper and waiting real
        // time.
        service.onTokenRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(0, devices().size());

        logIn();
        waitFor("login registration", () -> devices().size() == 1);
        // After the instance id is dropped, the refresh must add a second row holding whatever
        // getToken returns afterwards.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        service.onTokenRefresh();

        waitFor("new token registered", () -> devices().size() == 2);
        // Reads the second row, so the check relies on the store listing rows in the order they
        // were added.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), devices().get(1).get("token").getAsString());
    }

    /**
     * Data payload of a friend request push. action_id carries the sender's user id, and action
     * serves both as the notification tag and as the preference key that can switch this kind of
     * push off.
     */
    private Map<String, String> friendInvitePush(int fromId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "Alert::FriendInviteAction");
        data.put("action", "friend_request");
        data.put("action_id", String.valueOf(fromId));
        data.put("title", "Friend request");
        data.put("body", "Bob sent you a friend request");
        return data;
    }

    /**
     * Shadow of the NotificationManager as seen from the service's context, used to count and
     * fetch posted notifications.
     */
    private ShadowNotificationManager notifications(Context service) {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushInBackgroundRaisesAStatusBarNotification() throws Exception {
        logIn();
        // With no activity built, the message is expected in the status bar.
        int bob = addUser("bob@studyapp.example", "Bob");
        FcmFirebaseMessagingService service = Robolectric.setupService(FcmFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage(friendInvitePush(bob)));

        assertEquals(1, notifications(service).size());
        // Posted with the push's action as its tag and 111 as its id; the body becomes the content
        // text.
        android.app.Notification shown = notifications(service).getNotification("friend_request", 111);
        assertEquals("Bob sent you a friend request", shadowOf(shown).getContentText().toString());

        // Dismiss hands the notification's tag and id to NotificationReceiver.
        shown.deleteIntent.send();
        // Lets the broadcast sent through the delete intent be handled before counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, notifications(service).size());
    }

    @Test
    public void pushInForegroundShowsTheMessageAndOpensTheProfile() {
        logIn();
        int bob = addUser("bob@studyapp.example", "Bob");
        // A ProfileActivity open on the user's own profile puts an activity in front, and the push
        // is then expected as a dialog rather than a notification.
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("PROFILE", Globals.profile))
                .setup().get();
        FcmFirebaseMessagingService service = Robolectric.setupService(FcmFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage(friendInvitePush(bob)));
        // Waits for the in-app message, read from the latest dialog, and then checks that no
        // notification was posted alongside it.
        waitFor("snackbar", () -> latestDialogText().contains("Bob sent you a friend request"));
        assertEquals(0, notifications(service).size());

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Accepting starts ProfileActivity for the sender, whose id came from action_id.
        Intent next = nextStartedActivity(screen);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bob, ((Profile) next.getParcelableExtra("PROFILE")).getId());
    }

    @Test
    public void commentPushInForegroundOpensTheStatusUpdate() {
        logIn();
        // The status update belongs to the logged-in user, and the comment push names its id in
        // action_id.
        int post = server.store().add("status_updates", "{\"user_id\":" + userId
                + ",\"type\":\"StatusUpdates::GroupDiscussionStatusUpdate\",\"title\":\"\",\"body\":\"Exam tips\"}");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("PROFILE", Globals.profile)).setup().get();
        FcmFirebaseMessagingService service = Robolectric.setupService(FcmFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("type", "Alert::StatusUpdateCommentAction");
        data.put("action", "status_comment");
        data.put("action_id", String.valueOf(post));
        data.put("title", "New comment");
        data.put("body", "Bob commented on your post");

        service.onMessageReceived(new RemoteMessage(data));
        waitFor("snackbar", () -> latestDialogText().contains("Bob commented on your post"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // For comment pushes the target is the comments screen, which receives the StatusUpdate
        // parcel in STATUS_UPDATE.
        Intent next = nextStartedActivity(screen);
        assertEquals(CommentsOverlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(post, ((StatusUpdate) next.getParcelableExtra("STATUS_UPDATE")).getId());
    }

    @Test
    public void emptyOrSwitchedOffPushesShowNothing() {
        logIn();
        int bob = addUser("bob@studyapp.example", "Bob");
        FcmFirebaseMessagingService service = Robolectric.setupService(FcmFirebaseMessagingService.class);

        // Three messages that must all stay silent: an empty data map, a friend request while its
        // own preference is off, and one while the global enabled flag is off.
        service.onMessageReceived(new RemoteMessage(new HashMap<>()));
        // apply updates the in-memory preferences at once, so the next message already reads the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("friend_request", false).apply();
        service.onMessageReceived(new RemoteMessage(friendInvitePush(bob)));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("friend_request", true)
                .putBoolean("enabled", false).apply();
        service.onMessageReceived(new RemoteMessage(friendInvitePush(bob)));

        assertEquals(0, notifications(service).size());
    }

    @Test
    public void cancelPushRemovesTheNotification() {
        logIn();
        int bob = addUser("bob@studyapp.example", "Bob");
        FcmFirebaseMessagingService service = Robolectric.setupService(FcmFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(friendInvitePush(bob)));
        assertEquals(1, notifications(service).size());

        // A cancel message carries only the action and the cancel flag, and it removes the
        // notification posted under that tag.
        Map<String, String> cancel = new HashMap<>();
        cancel.put("action", "friend_request");
        cancel.put("cancel", "true");
        service.onMessageReceived(new RemoteMessage(cancel));

        assertEquals(0, notifications(service).size());
    }

    @Test
    public void pushAboutAnUnknownProfileRaisesNothing() throws Exception {
        logIn();
        FcmFirebaseMessagingService service = Robolectric.setupService(FcmFirebaseMessagingService.class);

        // The action_id names no stored user, so the push must raise no notification.
        service.onMessageReceived(new RemoteMessage(friendInvitePush(99999)));

        assertEquals(0, notifications(service).size());
    }
}
