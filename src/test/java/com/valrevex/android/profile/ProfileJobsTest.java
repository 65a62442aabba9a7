/*
 * Drives the friend features end to end under Robolectric: it seeds users and invites into the
 * test server's store, logs in, and then taps through the home dashboard, the friends lists and
 * another user's ProfileActivity. Screens are opened as the app opens them, with a Profile parsed
 * from the server's own JSON placed in the "PROFILE" extra. Each test waits for the UI to settle,
 * then checks both the captions on screen and the invite rows the server kept. Confirmation
 * dialogs are answered by clicking a button on the latest dialog and idling the main looper, so
 * the click's work runs before the next check.
 */
package com.valrevex.android.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.views.DashboardItemView;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends LoggedInTestBase {

    /**
     * Builds HomeActivity through its full setup and moves the pager to page index 3, the page
     * from which these tests read the dashboard views.
     */
    private HomeActivity openProfileTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getViewPager().setCurrentItem(3);
        return home;
    }

    /**
     * Reads the counter of the DashboardItemView with the given id. It throws ClassCastException
     * if the id names another view type, and NullPointerException if the id is not in the layout.
     */
    private int count(HomeActivity home, int id) {
        return ((DashboardItemView) home.findViewById(id)).getCount();
    }

    /**
     * Reads the invite rows straight from the server's store, so assertions see what the app sent
     * rather than what the screen shows.
     */
    private List<JsonObject> invites() {
        return server.store().rows("invites");
    }

    /** Another user's profile as the server hands it to the screens that open ProfileActivity. */
    private Profile fetchProfile(int id) throws Exception {
        // Reads the profile endpoint without any request header and parses the body with the app's
        // own GetProfileResponse, so the Profile carries the fields a real caller of
        // ProfileActivity would pass.
        URL url = new URL(server.baseUrl() + "/api/v1/profiles/" + id);
        try (InputStream in = url.openStream()) {
            // readAllBytes loads the whole body before parsing, and try-with-resources closes the
            // stream even when the JSON parsing throws.
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new GetProfileResponse(new JSONObject(json)).getProfile();
        }
    }

    /**
     * Runs the activity through create, start and resume, then holds the test until the profile
     * content layout is visible, so callers can read the invite button at once.
     */
    private ProfileActivity openProfile(Intent intent) {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor("profile shown", () -> screen.findViewById(R.id.profile_fragment_content_layout).isShown());
        return screen;
    }

    /**
     * Covers the common case: fetch the profile by id from the server and open it the way other
     * screens do.
     */
    private ProfileActivity openProfile(int id) throws Exception {
        return openProfile(new Intent(app, ProfileActivity.class).putExtra("PROFILE", fetchProfile(id)));
    }

    private Button inviteButton(ProfileActivity screen) {
        return (Button) screen.findViewById(R.id.profile_fragment_invite_button);
    }

    /**
     * A dialog must be showing, or getLatestDialog gives null and the call fails. After the click
     * the main looper is idled, so listeners and callbacks posted by the click have run before the
     * caller's next assertion.
     */
    private void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardCountsRequestsAndUnreadAlerts() {
        int bob = addUser("bob@studyapp.example", "Bob");
        // An invite from bob to the logged-in user that is not yet accepted, which is the case the
        // friends counter reports.
        addInvite(bob, userId, false);
        logIn();
        server.store().add("alerts", "{\"user_id\":" + userId + ",\"type\":\"Alert::FriendInviteAction\","
                + "\"action_id\":1,\"performer_id\":" + bob + ",\"content\":\"sent you a friend request\",\"is_read\":false}");
        // Two unread alerts are stored, but only one has a type the app knows. The notifications
        // counter is expected to read 1, so the unrecognised type must not be counted.
        server.store().add("alerts", "{\"user_id\":" + userId + ",\"type\":\"Alert::UnknownAction\","
                + "\"action_id\":2,\"performer_id\":" + bob + ",\"content\":\"?\",\"is_read\":false}");

        HomeActivity home = openProfileTab();

        waitFor("counts", () -> count(home, R.id.friends_div) == 1 && count(home, R.id.notifications_div) == 1);
        // The dashboard content must also show the logged-in user's full name as the server
        // returned it.
        assertTrue(textOf(home.findViewById(R.id.dashboard_fragment_content_layout)).contains("Ann Lee"));
    }

    @Test
    public void friendsListSplitsFriendsPendingAndSentAndOpensAFriend() {
        int bob = addUser("bob@studyapp.example", "Bob");
        int carl = addUser("carl@studyapp.example", "Carl");
        int dora = addUser("dora@studyapp.example", "Dora");
        // Three relations, one per list: an accepted invite from the user to bob (a friend), a
        // pending one from carl to the user (awaiting an answer) and a pending one from the user
        // to dora (sent).
        addInvite(userId, bob, true);
        addInvite(carl, userId, false);
        addInvite(userId, dora, false);
        logIn();
        HomeActivity home = openProfileTab();

        home.findViewById(R.id.friends_div).performClick();

        // The list view exists only after the friends screen is inflated, so the null check has to
        // come before isShown.
        waitFor("friends list", () -> home.findViewById(R.id.friends_fragment_friends_list_view) != null
                && home.findViewById(R.id.friends_fragment_friends_list_view).isShown());
        assertTrue(listText(home.findViewById(R.id.friends_fragment_friends_list_view)).contains("Bob Doe"));
        assertTrue(listText(home.findViewById(R.id.friends_fragment_invites_list_view)).contains("Carl Doe"));
        assertTrue(listText(home.findViewById(R.id.friends_fragment_sent_invites_list_view)).contains("Dora Doe"));

        ListView friends = (ListView) home.findViewById(R.id.friends_fragment_friends_list_view);
        // getView builds a fresh row for position 0, and performItemClick fires the list's item
        // listener with that row, as a tap would.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        // The condition waits for the started intent; once it exists, the condition opens that
        // ProfileActivity and checks it. A failed assertion throws out of the condition rather
        // than returning false. An accepted friend must get the remove-friend caption.
        waitFor("profile opened", () -> {
            Intent next = nextStartedActivity(home);
            if (next == null) {
                return false;
            }
            ProfileActivity screen = openProfile(next);
            assertTrue(textOf(screen.findViewById(R.id.profile_fragment_content_layout)).contains("Bob Doe"));
            assertEquals(screen.getString(R.string.profile_delete_friend_button_caption), inviteButton(screen).getText().toString());
            return true;
        });
    }

    @Test
    public void friendsListOpensOnlyWhenTheInvitesArrive() throws Exception {
        logIn();
        HomeActivity home = openProfileTab();
        waitFor("dashboard", () -> home.findViewById(R.id.friends_div).isShown());
        // Stopping the server once the dashboard is up makes the invites request sent by the click
        // fail.
        server.stop();

        home.findViewById(R.id.friends_div).performClick();

        // Waits real time for the request to fail, then idles the main looper so any result posted
        // to it is handled before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The friends list must not have been inflated, because that screen opens only once the
        // invites have arrived.
        assertNull(home.findViewById(R.id.friends_fragment_friends_list_view));
    }

    @Test
    public void sendFriendRequestLocksTheButtonUntilTheReply() throws Exception {
        int bob = addUser("bob@studyapp.example", "Bob");
        logIn();
        ProfileActivity screen = openProfile(bob);
        // With no invite between the two users, the button offers to send one.
        assertEquals(screen.getString(R.string.profile_invite_button_caption), inviteButton(screen).getText().toString());

        inviteButton(screen).performClick();

        // Checked right after the click, before any idling, so the click itself must disable the
        // button; it is re-enabled only with the reply, showing the cancel caption.
        assertFalse(inviteButton(screen).isEnabled());
        waitFor("request sent", () -> inviteButton(screen).isEnabled()
                && inviteButton(screen).getText().toString().equals(screen.getString(R.string.profile_cancel_invite_button_caption)));
        // Exactly one row: sent by the user (user_id) to bob (user_target_id).
        assertEquals(1, invites().size());
        assertEquals(userId, invites().get(0).get("user_id").getAsInt());
        assertEquals(bob, invites().get(0).get("user_target_id").getAsInt());
    }

    @Test
    public void cancelRequestAsksFirst() throws Exception {
        int bob = addUser("bob@studyapp.example", "Bob");
        // A pending invite the user sent, so the button starts with the cancel caption.
        addInvite(userId, bob, false);
        logIn();
        ProfileActivity screen = openProfile(bob);
        assertEquals(screen.getString(R.string.profile_cancel_invite_button_caption), inviteButton(screen).getText().toString());

        inviteButton(screen).performClick();
        assertTrue(latestDialogText().contains(screen.getString(R.string.friends_confirm_cancel_invite_message)));
        // Declining the dialog must change nothing: the button stays enabled and the invite row is
        // kept.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(inviteButton(screen).isEnabled());
        assertEquals(1, invites().size());

        inviteButton(screen).performClick();
        // Confirming this time sends the cancellation; the caption returns to add-friend and the
        // row is deleted.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor("request cancelled", () -> inviteButton(screen).getText().toString()
                .equals(screen.getString(R.string.profile_invite_button_caption)));
        assertEquals(0, invites().size());
    }

    @Test
    public void removeFriendAsksFirst() throws Exception {
        int bob = addUser("bob@studyapp.example", "Bob");
        // An accepted invite makes bob a friend, so the same button removes the friendship after a
        // confirmation.
        addInvite(userId, bob, true);
        logIn();
        ProfileActivity screen = openProfile(bob);

        inviteButton(screen).performClick();
        assertTrue(latestDialogText().contains(screen.getString(R.string.friends_confirm_remove_friend_message)));
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor("friend removed", () -> inviteButton(screen).getText().toString()
                .equals(screen.getString(R.string.profile_invite_button_caption)));
        assertEquals(0, invites().size());
    }

    @Test
    public void acceptRequestOnTheProfile() throws Exception {
        int bob = addUser("bob@studyapp.example", "Bob");
        addInvite(bob, userId, false);
        logIn();
        ProfileActivity screen = openProfile(bob);
        // An incoming pending invite shows its own layout with confirm and delete buttons; the
        // invite button is expected to be shown only after accepting.
        assertTrue(textOf(screen.findViewById(R.id.profile_fragment_pending_invite_layout)).contains("Bob Doe has sent you a friend request."));

        screen.findViewById(R.id.profile_fragment_confirm_pending_invite_button).performClick();

        waitFor("request accepted", () -> inviteButton(screen).isShown() && inviteButton(screen).getText().toString()
                .equals(screen.getString(R.string.profile_delete_friend_button_caption)));
        // The same invite row remains, now flagged as accepted.
        assertTrue(invites().get(0).get("is_accepted").getAsBoolean());
    }

    @Test
    public void rejectRequestOnTheProfileAsksFirst() throws Exception {
        int bob = addUser("bob@studyapp.example", "Bob");
        addInvite(bob, userId, false);
        logIn();
        ProfileActivity screen = openProfile(bob);

        screen.findViewById(R.id.profile_fragment_delete_pending_invite_button).performClick();
        assertTrue(latestDialogText().contains(screen.getString(R.string.friends_confirm_decline_invite_message)));
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        // Declining deletes the invite row, and the profile then offers to send a new request.
        waitFor("request declined", () -> invites().isEmpty());
        waitFor("add friend offered", () -> inviteButton(screen).getText().toString()
                .equals(screen.getString(R.string.profile_invite_button_caption)));
    }

    @Test
    public void rejectRequestInTheFriendsListAsksFirst() {
        int bob = addUser("bob@studyapp.example", "Bob");
        addInvite(bob, userId, false);
        logIn();
        HomeActivity home = openProfileTab();
        home.findViewById(R.id.friends_div).performClick();
        waitFor("pending list", () -> home.findViewById(R.id.friends_fragment_invites_list_view) != null
                && home.findViewById(R.id.friends_fragment_invites_list_view).isShown());
        ListView pending = (ListView) home.findViewById(R.id.friends_fragment_invites_list_view);

        // The delete button sits inside a row built by the adapter, so its own click listener, not
        // the list's item listener, raises the confirmation.
        pending.getAdapter().getView(0, null, pending).findViewById(R.id.profile_list_item_delete_invite_button).performClick();
        assertTrue(latestDialogText().contains(home.getString(R.string.friends_confirm_decline_invite_message)));
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor("request declined", () -> invites().isEmpty());
        // Once the only pending invite is gone, the friends screen switches to its empty layout.
        waitFor("list emptied", () -> home.findViewById(R.id.friends_fragment_no_friends_layout).isShown());
    }
}
