/*
 * Drives the suggestion cards of the home feed. Each test seeds the server store so that a note,
 * friend or group suggestion appears, then waits for its card by text. It then taps the card,
 * swipes it or stops the server, and checks the started activity, the stored rows, the toast or
 * the card's removal. Items are always found by text through feedItemWith, because the feed fills
 * asynchronously.
 */
package com.valrevex.android.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.notes.ResponsiveNotesActivity;
import com.valrevex.android.utilities.activityfeed.suggested.SuggestedViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Suggestion cards in the feed. */
public class SuggestionJobsTest extends HomeTestBase {

    @Test
    public void suggestedAidOpensItsPlayer() {
        int bob = addUser("bob@studyapp.example", "Bob", "Stone");
        befriend(me, bob);
        addNote(bob, "Bob notes");
        HomeActivity home = openHome();
        // Bob is Ann's friend, so his published note is expected among the suggestions.
        waitFor("suggestion", () -> feedItemWith(home, "Bob notes") != null);

        // clickText climbs from the matching title to the nearest view with a click listener, so
        // the tap lands on whatever handles it.
        clickText(feedItemWith(home, "Bob notes"), "Bob notes");

        waitForStarted(home, ResponsiveNotesActivity.class);
    }

    @Test
    public void suggestedFriendOpensProfileAndInviteIsSentThenCardGoes() {
        int bob = addUser("bob@studyapp.example", "Bob", "Stone");
        int cara = addUser("cara@studyapp.example", "Cara", "Diaz");
        befriend(me, bob);
        // Cara is Bob's friend but not Ann's, which is the link that should make her a suggested
        // friend.
        befriend(bob, cara);
        HomeActivity home = openHome();
        waitFor("suggestion", () -> feedItemWith(home, "Cara Diaz") != null);

        clickText(feedItemWith(home, "Cara Diaz"), "Cara Diaz");
        waitForStarted(home, ProfileActivity.class);

        // The invite should store exactly one invite row from Ann to Cara and drop the card. It
        // should record no dismissal, which separates it from a swipe-away.
        feedItemWith(home, "Cara Diaz").findViewById(R.id.suggested_friend_list_item_invite_button).performClick();
        waitFor("invite stored", () -> rows("invites", "user_id", me, "user_target_id", cara) == 1);
        waitFor("card removed", () -> feedItemWith(home, "Cara Diaz") == null);
        assertEquals(0, rows("dismissals"));
    }

    @Test
    public void requestToJoinSuggestedGroupIsStored() {
        int group = addGroup("Chess club");
        HomeActivity home = openHome();
        waitFor("suggestion", () -> feedItemWith(home, "Chess club") != null);

        feedItemWith(home, "Chess club").findViewById(R.id.suggested_group_list_item_request_to_join_button).performClick();

        waitFor("request stored", () -> rows("group_requests", "group_id", group, "user_id", me) == 1);
    }

    @Test
    public void failedJoinRequestShowsToastAndReenablesButton() {
        addGroup("Chess club");
        HomeActivity home = openHome();
        waitFor("suggestion", () -> feedItemWith(home, "Chess club") != null);
        View button = feedItemWith(home, "Chess club").findViewById(R.id.suggested_group_list_item_request_to_join_button);

        // With the server stopped the request cannot succeed, so the failure path runs: a toast
        // with the failure string and the button enabled again.
        server.stop();
        button.performClick();

        String failed = home.getString(R.string.suggestions_group_request_to_join_failed_message);
        // Only the latest toast is compared, so an earlier toast cannot satisfy the wait.
        waitFor("toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
    }

    @Test
    public void failedInviteShowsToastAndReenablesButton() {
        int bob = addUser("bob@studyapp.example", "Bob", "Stone");
        befriend(me, bob);
        befriend(bob, addUser("cara@studyapp.example", "Cara", "Diaz"));
        HomeActivity home = openHome();
        waitFor("suggestion", () -> feedItemWith(home, "Cara Diaz") != null);
        View button = feedItemWith(home, "Cara Diaz").findViewById(R.id.suggested_friend_list_item_invite_button);

        server.stop();
        button.performClick();

        String failed = home.getString(R.string.profile_send_invite_failed_message);
        waitFor("toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
    }

    @Test
    public void swipingASuggestionAwayDismissesIt() {
        int group = addGroup("Chess club");
        HomeActivity home = openHome();
        waitFor("suggestion", () -> feedItemWith(home, "Chess club") != null);
        View card = feedItemWith(home, "Chess club").findViewById(R.id.suggested_card_view);
        // The card's tag holds its SuggestedViewHolder. The test calls the holder's swipe callback
        // directly instead of simulating a drag.
        SuggestedViewHolder<?> holder = (SuggestedViewHolder<?>) card.getTag();
        // Child 1 of the card layout is cast to the inner list of suggestion rows; the cast fails
        // if that child order changes.
        RecyclerView rows = (RecyclerView) ((ViewGroup) card.findViewById(R.id.suggested_card_view_layout)).getChildAt(1);

        // Swiping the first row right should store a dismissal for the group and remove the whole
        // card.
        holder.getItemTouchHelperCallback().onSwiped(rows.getChildViewHolder(rows.getChildAt(0)), ItemTouchHelper.RIGHT);

        waitFor("dismissal stored", () -> rows("dismissals", "user_id", me, "target_id", group) == 1);
        waitFor("card removed", () -> feedItemWith(home, "Chess club") == null);
    }
}
