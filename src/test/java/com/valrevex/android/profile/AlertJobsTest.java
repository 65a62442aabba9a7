/*
 * Robolectric tests for in-app alerts and status-bar notifications about a friend request.
 * seedFriendRequestFromBob adds a second user, a pending invite and an unread alert row, logging
 * in between the invite and the alert. Tests open screens through home's alert list,
 * NotificationsActivity, or LoginActivity with a notification extra. They then drain the
 * application's started-activity queue to see which screens follow. isRead checks that the alert's
 * row on the fake server was flipped to read.
 */
package com.valrevex.android.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.alerts.Notification;
import com.valrevex.android.R;
import com.valrevex.android.activities.AlertListActivity;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.activities.NotificationsActivity;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.UserFriendsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertJobsTest extends LoggedInTestBase {

    /**
     * Ids of the sending user and of the seeded alert row, set by seedFriendRequestFromBob.
     */
    private int bob;
    private int inviteAlert;

    private void seedFriendRequestFromBob() {
        bob = addUser("bob@studyapp.example", "Bob");
        int invite = addInvite(bob, userId, false);
        logIn();
        inviteAlert = server.store().add("alerts", "{\"user_id\":" + userId + ",\"type\":\"Alert::FriendInviteAction\","
                + "\"action_id\":" + invite + ",\"performer_id\":" + bob + ",\"content\":\"sent you a friend request\",\"is_read\":false}");
    }

    /**
     * Linear scan of the alerts rows by id; returns false when no row has that id.
     */
    private boolean isRead(int alertId) {
        for (JsonObject a : server.store().rows("alerts")) {
            if (a.get("id").getAsInt() == alertId) {
                return a.get("is_read").getAsBoolean();
            }
        }
        return false;
    }

    /**
     * Drains the application's queue of started intents. Tests call it first to discard earlier
     * starts, then again to collect only what follows an action.
     */
    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
            started.add(next);
        }
        return started;
    }

    private static String classOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private AlertListActivity openAlertList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Page 3 of home's pager holds the notifications entry that opens the alert list.
        home.getViewPager().setCurrentItem(3);
        waitFor("dashboard", () -> home.findViewById(R.id.notifications_div).isShown());
        home.findViewById(R.id.notifications_div).performClick();
        Intent next = nextStartedActivity(home);
        assertEquals(AlertListActivity.class.getName(), classOf(next));
        return Robolectric.buildActivity(AlertListActivity.class, next).setup().get();
    }

    @Test
    public void alertListShowsSupportedAlertsAndMarksThemRead() {
        seedFriendRequestFromBob();
        // An alert type the app does not support, used to check it is neither shown nor marked
        // read.
        int unknown = server.store().add("alerts", "{\"user_id\":" + userId + ",\"type\":\"Alert::UnknownAction\","
                + "\"action_id\":9,\"performer_id\":" + bob + ",\"content\":\"did something new\",\"is_read\":false}");

        AlertListActivity list = openAlertList();

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.alert_list_recycler_view);
        waitFor("alerts", () -> rows.getChildCount() > 0);
        String shown = textOf(rows);
        // The sender appears by full name; addUser always sets the last name to Doe.
        assertTrue(shown, shown.contains("Bob Doe") && shown.contains("sent you a friend request"));
        assertFalse(shown.contains("did something new"));
        // Showing the list marks the supported alert read on the server, while the unknown alert
        // stays unread.
        waitFor("marked read", () -> isRead(inviteAlert));
        assertFalse(isRead(unknown));
    }

    @Test
    public void alertTapOpensTheSendersProfile() {
        seedFriendRequestFromBob();
        AlertListActivity list = openAlertList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.alert_list_recycler_view);
        waitFor("alerts", () -> rows.getChildCount() > 0);
        // Clears starts from opening home and the list, so only the tap's starts are collected.
        startedActivities();

        rows.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        Intent open = nextStartedActivity(list);
        assertEquals(NotificationsActivity.class.getName(), classOf(open));
        // Setting up NotificationsActivity starts the profile screen asynchronously, so later
        // starts are polled and gathered into started.
        Robolectric.buildActivity(NotificationsActivity.class, open).setup();

        List<Intent> started = new ArrayList<>();
        waitFor("profile opened", () -> {
            started.addAll(startedActivities());
            return !started.isEmpty();
        });
        assertEquals(ProfileActivity.class.getName(), classOf(started.get(0)));
        // The profile intent carries the sender's Profile parcelable under "PROFILE".
        assertEquals(bob, ((Profile) started.get(0).getParcelableExtra("PROFILE")).getId());
    }

    @Test
    public void statusBarTapBuildsHomeFriendsAndProfile() {
        seedFriendRequestFromBob();
        // Mirrors the seeded alert: same id and type, a friend_request action, and the sender's id
        // as actionId.
        Notification notification = new Notification();
        notification.id = String.valueOf(inviteAlert);
        notification.type = "Alert::FriendInviteAction";
        notification.action = "friend_request";
        notification.actionId = String.valueOf(bob);
        startedActivities();

        // The status-bar notification opens LoginActivity, which hands on to NotificationsActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("notification", notification)).setup().get();
        // When the NotificationsActivity intent appears, the condition also builds and sets up
        // that activity. setup() returns a non-null controller, so the condition then holds.
        waitFor("notifications screen", () -> {
            Intent next = nextStartedActivity(login);
            return next != null && NotificationsActivity.class.getName().equals(classOf(next))
                    && Robolectric.buildActivity(NotificationsActivity.class, next).setup() != null;
        });
        List<Intent> started = new ArrayList<>();
        // Collects starts until ProfileActivity appears; the friends screen's intent is collected
        // along with it.
        waitFor("stack", () -> {
            started.addAll(startedActivities());
            return started.stream().anyMatch(i -> ProfileActivity.class.getName().equals(classOf(i)));
        });
        waitFor("marked read", () -> isRead(inviteAlert));

        // findFirst().get() throws if no UserFriendsActivity intent was started.
        Intent friends = started.stream().filter(i -> UserFriendsActivity.class.getName().equals(classOf(i))).findFirst().get();
        UserFriendsActivity friendsScreen = Robolectric.buildActivity(UserFriendsActivity.class, friends).setup().get();
        waitFor("pending list", () -> friendsScreen.findViewById(R.id.friends_fragment_invites_list_view).isShown());
        // The pending-invites list must show the sender, as the seeded invite is not accepted.
        assertTrue(listText(friendsScreen.findViewById(R.id.friends_fragment_invites_list_view)).contains("Bob Doe"));
    }

    @Test
    public void unknownActionOpensNothing() {
        seedFriendRequestFromBob();
        Notification notification = new Notification();
        notification.id = String.valueOf(inviteAlert);
        notification.type = "Alert::FriendInviteAction";
        notification.action = "something_new";
        notification.actionId = String.valueOf(bob);
        startedActivities();

        // The unknown action still marks the alert read, but no screen is started.
        Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(app, NotificationsActivity.class).putExtra("notification", notification)).setup();

        waitFor("marked read", () -> isRead(inviteAlert));
        assertTrue(startedActivities().isEmpty());
    }
}
