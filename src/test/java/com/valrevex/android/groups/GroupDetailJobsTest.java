/*
 * Checks the group screen a member reaches from the groups tab through openFirstGroup. One test
 * checks that its feed shows only that group's discussions. The other checks that leaving asks for
 * confirmation before the membership row is removed from the seeded server store.
 */
package com.valrevex.android.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.valrevex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupDetailJobsTest extends GroupsTestBase {

    @Test
    public void openingAGroupShowsItsFeed() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int bob = addUser("bob");
        addDiscussion(group, bob, "Exam dates", "Friday at nine");
        // The second group has a discussion by the same author but no membership for the user, so
        // it is not listed in the groups tab and openFirstGroup still opens the Biology group.
        addDiscussion(addGroup("Other"), bob, "Elsewhere", "Not here");

        GroupDetailActivity detail = openFirstGroup();

        RecyclerView feed = (RecyclerView) detail.findViewById(R.id.status_updates_list);
        // The feed loads asynchronously, so the test waits for the title before it reads the body
        // text.
        waitFor("group feed", () -> textOf(feed).contains("Exam dates"));
        assertTrue(textOf(feed).contains("Friday at nine"));
        // The post from the other group must be absent, which shows that the feed is filtered by
        // group and not only by author.
        assertTrue(!textOf(feed).contains("Elsewhere"));
    }

    @Test
    public void leavingAGroupAsksThenLeaves() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        GroupDetailActivity detail = openFirstGroup();
        // Waiting for the progress bar to hide puts the menu click after the feed has loaded.
        waitFor("feed loaded", () -> !detail.findViewById(R.id.group_activity_fragment_progress_bar).isShown());

        // The test expects menu item 1 to open the leave confirmation, whose text is checked on
        // the next line.
        shadowOf(detail).clickMenuItem(1);
        assertTrue(latestDialogText().contains(detail.getString(R.string.groups_confirm_leave_dialog_message)));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button must leave the membership in place: the user still has exactly one
        // row.
        assertEquals(1, StoreRows.where(server, "group_memberships", "user_id", userId).size());

        shadowOf(detail).clickMenuItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("group closed", detail::isFinishing);
        // The positive button deletes the membership and finishes the screen with result code 1.
        assertEquals(0, StoreRows.where(server, "group_memberships", "user_id", userId).size());
        assertEquals(1, shadowOf(detail).getResultCode());
    }
}
