/*
 * Checks the groups tab of the home screen. It covers listing memberships and pending invites,
 * accepting or declining an invite, and discovering a group to ask to join. Each test seeds rows
 * straight into server.store() and opens the tab with openGroupsTab. It then checks list counts,
 * dialog text, toasts and the rows left in the store. The list, inviteRow and inviteStatus helpers
 * all read the same invites list and invite rows.
 */
package com.valrevex.android.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

import server.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsJobsTest extends GroupsTestBase {

    /**
     * The cast throws if the id does not belong to a ListView.
     */
    private static ListView list(HomeActivity home, int id) {
        return (ListView) home.findViewById(id);
    }

    @Test
    public void groupsTabListsMyGroupsAndPendingInvites() {
        addMember(addGroup("Biology 101"), userId, false);
        // The invite is stored without a status, and its group has no membership, so the group
        // shows up only in the invites list.
        server.store().add("group_invites", "{\"group_id\":" + addGroup("Chess club") + ",\"user_id\":" + userId + "}");
        HomeActivity home = openGroupsTab();

        // Both counts are checked in the same condition, so the test goes on only once the
        // membership and the invite have both loaded.
        waitFor("groups and invites", () -> list(home, R.id.groups_fragment_groups_list_view).getCount() == 1
                && list(home, R.id.groups_fragment_invites_list_view).getCount() == 1);
        assertTrue(textOf(home.findViewById(R.id.groups_fragment_groups_layout)).contains("Biology 101"));
        assertTrue(textOf(home.findViewById(R.id.groups_fragment_invites_layout)).contains("Chess club"));
    }

    /**
     * The invite is seeded before the tab opens, so the first load includes it. The helper returns
     * once the invites list holds exactly that one row.
     */
    private HomeActivity openWithInvite(String groupName) {
        server.store().add("group_invites", "{\"group_id\":" + addGroup(groupName) + ",\"user_id\":" + userId + "}");
        HomeActivity home = openGroupsTab();
        waitFor("invite", () -> list(home, R.id.groups_fragment_invites_list_view).getCount() == 1);
        return home;
    }

    /**
     * Builds the row for position 0 from the adapter with a null convertView, rather than reading
     * an on-screen child. The buttons in that row carry whatever listeners the adapter's getView
     * sets.
     */
    private static View inviteRow(HomeActivity home) {
        ListView invites = list(home, R.id.groups_fragment_invites_list_view);
        return invites.getAdapter().getView(0, null, invites);
    }

    @Test
    public void acceptingAnInviteMakesTheGroupMine() {
        HomeActivity home = openWithInvite("Chess club");

        inviteRow(home).findViewById(R.id.group_invite_confirm_button).performClick();

        // Accepting moves the group from the invites list to the groups list, so the counts become
        // 1 and 0.
        waitFor("group joined", () -> list(home, R.id.groups_fragment_groups_list_view).getCount() == 1
                && list(home, R.id.groups_fragment_invites_list_view).getCount() == 0);
        assertEquals(home.getString(R.string.groups_invite_confirmed_message), ShadowToast.getTextOfLatestToast());
        assertTrue(textOf(home.findViewById(R.id.groups_fragment_groups_layout)).contains("Chess club"));
    }

    @Test
    public void decliningAnInviteAsksFirst() {
        HomeActivity home = openWithInvite("Chess club");

        inviteRow(home).findViewById(R.id.group_invite_delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(latestDialogText().contains(home.getString(R.string.groups_confirm_delete_invite_dialog_message)));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the dialog's dismissal finish before the stored status is
        // read, which must still be pending after the negative button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pending", inviteStatus());

        // The row is built again from the adapter for the second attempt.
        inviteRow(home).findViewById(R.id.group_invite_delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("invite gone", () -> list(home, R.id.groups_fragment_invites_list_view).getCount() == 0);
        // Declining keeps the invite row in the store with status rejected, which is why
        // inviteStatus can still fetch it.
        assertEquals("rejected", inviteStatus());
        assertEquals(home.getString(R.string.groups_invite_deleted_message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A row with no status field counts as pending, which matches the invites seeded here. If the
     * user has no invite row at all, get(0) throws.
     */
    private String inviteStatus() {
        JsonObject invite = StoreRows.where(server, "group_invites", "user_id", userId).get(0);
        return invite.has("status") ? invite.get("status").getAsString() : "pending";
    }

    @Test
    public void discoverGroupsAndAskToJoin() {
        // An auto-accepting group with no members leaves the user with no groups, so the no-groups
        // layout appears and this group is the only suggestion.
        server.store().add("groups", "{\"name\":\"Open physics\",\"description\":\"Waves\",\"auto_accept\":true}");
        HomeActivity home = openGroupsTab();
        waitFor("no groups", () -> home.findViewById(R.id.groups_fragment_no_groups_layout).isShown());

        home.findViewById(R.id.groups_fragment_no_groups_discover_btn).performClick();
        // Robolectric records started activities without launching them, so the intent is replayed
        // into a DiscoverGroupsActivity built by the test.
        Intent intent = nextStartedActivity(home);
        assertEquals(DiscoverGroupsActivity.class.getName(), intent.getComponent().getClassName());
        DiscoverGroupsActivity discover = Robolectric.buildActivity(DiscoverGroupsActivity.class, intent).setup().get();
        RecyclerView suggestions = (RecyclerView) discover.findViewById(R.id.discover_groups_fragment_suggested_groups_list);
        waitFor("suggestions", () -> suggestions.getChildCount() == 1);
        assertTrue(textOf(suggestions).contains("Open physics"));

        suggestions.getChildAt(0).findViewById(R.id.list_item_group_suggestion_request_to_join_button).performClick();

        // Tapping request-to-join must store one group_requests row for the user and then remove
        // the suggestion from the adapter.
        waitFor("request stored", () -> StoreRows.where(server, "group_requests", "user_id", userId).size() == 1);
        waitFor("row dismissed", () -> suggestions.getAdapter().getItemCount() == 0);
    }
}
