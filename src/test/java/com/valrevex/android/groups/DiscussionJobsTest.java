/*
 * Exercises creating and editing group discussions against the test server: posting with a poll, a
 * study aid or a library image attached, and editing one's own discussion. Each test seeds a group
 * with the user as a member, opens the first group, and reaches the create screen through the
 * feed's button. Child screens such as the poll editor, resource chooser and media gallery are
 * built from the intents their parent starts for a result, and their results are handed back by
 * hand. createRequest carries the create screen's request from openCreateDiscussion to post, so
 * post must follow that method in the same test.
 */
package com.valrevex.android.groups;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrevex.android.R;
import com.obdevan.android.library.media.MediaGalleryActivity;
import com.valrevex.android.activities.AddResourceActivity;
import com.valrevex.android.groups.poll.CreatePollActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import server.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscussionJobsTest extends GroupsTestBase {

    /**
     * Set by openCreateDiscussion and read by post. The edit test keeps its own request instead.
     */
    private ShadowActivity.IntentForResult createRequest;

    /** Waits for the group's feed, taps its create button and opens the create-discussion screen it starts. */
    private CreateDiscussionActivity openCreateDiscussion(GroupDetailActivity detail) {
        // Waits for the progress bar to hide so the feed page and its button exist before the tap.
        waitFor("feed loaded", () -> !detail.findViewById(R.id.group_activity_fragment_progress_bar).isShown());
        tap(feedPage(detail).findViewById(R.id.fab));
        // This request's intent builds the create screen, and post later returns the result under
        // the same request.
        createRequest = lastStartedForResult(detail, CreateDiscussionActivity.class);
        return Robolectric.buildActivity(CreateDiscussionActivity.class, createRequest.intent).setup().get();
    }

    /** Taps Post, which closes the screen, and hands its result back to the group page. */
    private void post(GroupDetailActivity detail, CreateDiscussionActivity create) {
        // Post finishes the screen only when the input is valid. Its result code and intent are
        // then given to the group page, as Android would do after finish.
        tap(create.findViewById(R.id.create_edit_group_discussion_post_discussion_button));
        assertTrue(create.isFinishing());
        shadowOf(detail).receiveResult(createRequest.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
    }

    @Test
    public void startADiscussionWithAPoll() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        GroupDetailActivity detail = openFirstGroup();
        CreateDiscussionActivity create = openCreateDiscussion(detail);

        // Posting with an empty title and body must show both validation errors and keep the
        // screen open.
        tap(create.findViewById(R.id.create_edit_group_discussion_post_discussion_button));
        assertTrue(create.findViewById(R.id.create_edit_group_discussion_title_validation_error_text_view).isShown());
        assertTrue(create.findViewById(R.id.create_edit_group_discussion_body_validation_error_text_view).isShown());
        assertFalse(create.isFinishing());

        ((TextView) create.findViewById(R.id.create_edit_group_discussion_title_text_view)).setText("Field trip");
        ((TextView) create.findViewById(R.id.create_edit_group_discussion_body_text_view)).setText("Where shall we go?");
        tap(create.findViewById(R.id.create_edit_group_discussion_attach_poll_button));
        ShadowActivity.IntentForResult pollRequest = lastStartedForResult(create, CreatePollActivity.class);
        CreatePollActivity poll = Robolectric.buildActivity(CreatePollActivity.class, pollRequest.intent).setup().get();
        ((EditText) poll.findViewById(R.id.create_poll_activity_question_edit_text)).setText("Where to?");
        // setChoice fills rows 0 and 1, so the poll editor must already have at least two choice
        // rows laid out.
        setChoice(poll, 0, "Forest");
        setChoice(poll, 1, "Coast");
        // Saving with a question and two choices must return RESULT_OK. That result goes to the
        // create screen, which then shows the attached poll.
        poll.onSaveButtonClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(poll).getResultCode());
        shadowOf(create).receiveResult(pollRequest.intent, shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());
        assertTrue(textOf(create.findViewById(R.id.create_edit_group_discussion_attached_poll_layout)).contains("Where to?"));

        post(detail, create);

        RecyclerView feed = (RecyclerView) detail.findViewById(R.id.status_updates_list);
        waitFor("new discussion in the feed", () -> textOf(feed).contains("Field trip"));
        // The first stored update for the group is the new discussion. Its poll is linked by
        // status_update_id, and the poll's choices by poll_id, with two rows expected.
        JsonObject stored = StoreRows.where(server, "status_updates", "group_id", group).get(0);
        assertEquals("Where shall we go?", stored.get("body").getAsString());
        JsonObject storedPoll = StoreRows.where(server, "polls", "status_update_id", stored.get("id").getAsInt()).get(0);
        assertEquals(2, StoreRows.where(server, "poll_choices", "poll_id", storedPoll.get("id").getAsInt()).size());
    }

    static void setChoice(Activity poll, int index, String text) {
        // Only rows the RecyclerView has attached can be reached, so index must be below its child
        // count.
        RecyclerView choices = (RecyclerView) poll.findViewById(R.id.create_poll_activity_choice_recycler_view);
        ((EditText) choices.getChildAt(index).findViewById(R.id.poll_choice_new_list_item_choice_edit_text)).setText(text);
    }

    private static View feedItem(RecyclerView feed, String title) {
        // Returns the first attached feed child whose text contains title, or fails the test.
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (textOf(feed.getChildAt(i)).contains(title)) {
                return feed.getChildAt(i);
            }
        }
        throw new AssertionError("no feed item " + title);
    }

    @Test
    public void editOwnDiscussionOnlyAndItsEndedPoll() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int bob = addUser("bob");
        // One discussion by another user and one by the test user; only the second gets a poll.
        addDiscussion(group, bob, "Bob asks", "Anyone?");
        int mine = addDiscussion(group, userId, "Field trip", "Where shall we go?");
        // The stored runtime is what the poll screen later rejects with its end-date error.
        int poll = server.store().add("polls", "{\"status_update_id\":" + mine + ",\"description\":\"Where to?\","
                + "\"active\":true,\"runtime\":\"2020-01-01T00:00:00Z\"}");
        server.store().add("poll_choices", "{\"poll_id\":" + poll + ",\"choice_text\":\"Forest\",\"position\":1}");
        server.store().add("poll_choices", "{\"poll_id\":" + poll + ",\"choice_text\":\"Coast\",\"position\":2}");
        GroupDetailActivity detail = openFirstGroup();
        RecyclerView feed = (RecyclerView) detail.findViewById(R.id.status_updates_list);
        waitFor("feed", () -> textOf(feed).contains("Bob asks") && textOf(feed).contains("Field trip"));

        // The overflow menu is hidden on another user's discussion, so only the test user's own
        // discussion can be edited.
        assertFalse(feedItem(feed, "Bob asks").findViewById(R.id.status_update_overflow_image_view).isShown());
        tap(feedItem(feed, "Field trip").findViewById(R.id.status_update_overflow_image_view));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The edit item is picked by its id and passed straight to the popup's listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.status_update_edit_menu_item));
        ShadowActivity.IntentForResult editRequest = lastStartedForResult(detail, CreateDiscussionActivity.class);
        CreateDiscussionActivity edit = Robolectric.buildActivity(CreateDiscussionActivity.class, editRequest.intent).setup().get();
        TextView title = (TextView) edit.findViewById(R.id.create_edit_group_discussion_title_text_view);
        // The edit screen must be pre-filled from the stored discussion.
        assertEquals("Field trip", title.getText().toString());

        tap(edit.findViewById(R.id.attached_poll_view_layout));
        ShadowActivity.IntentForResult pollRequest = lastStartedForResult(edit, CreatePollActivity.class);
        CreatePollActivity pollScreen = Robolectric.buildActivity(CreatePollActivity.class, pollRequest.intent).setup().get();
        // Saving the existing poll unchanged fails on its end date and the poll screen stays open,
        // so no poll result is handed back.
        pollScreen.onSaveButtonClick(null);
        TextView dateError = (TextView) pollScreen.findViewById(R.id.create_poll_activity_end_date_validation_error_text_view);
        assertTrue(dateError.isShown());
        assertEquals(pollScreen.getString(R.string.poll_end_date_invalid_label), dateError.getText().toString());
        assertFalse(pollScreen.isFinishing());

        // Only the title is changed, and the edit screen's result goes to the group page under the
        // edit request.
        title.setText("Field trip in May");
        tap(edit.findViewById(R.id.create_edit_group_discussion_post_discussion_button));
        shadowOf(detail).receiveResult(editRequest.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // The server row must hold the new title before the feed is expected to show it.
        waitFor("edit stored", () -> "Field trip in May".equals(StoreRows.where(server, "status_updates", "id", mine)
                .get(0).get("title").getAsString()));
        waitFor("edited title shown", () -> textOf(feed).contains("Field trip in May"));
    }

    @Test
    public void startADiscussionWithOneOfMyStudyAids() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Cell notes\",\"author_id\":" + userId + "}");
        // The study aid is filed in the user's default subject and folder so the resource chooser
        // lists it.
        server.store().addSubject(userId, "{\"name\":\"Biology\",\"is_default\":true,\"folders\":[{\"name\":\"Notes\","
                + "\"is_default\":true,\"study_aid_ids\":[" + aid + "]}]}");
        GroupDetailActivity detail = openFirstGroup();
        CreateDiscussionActivity create = openCreateDiscussion(detail);
        ((TextView) create.findViewById(R.id.create_edit_group_discussion_title_text_view)).setText("Revision");
        ((TextView) create.findViewById(R.id.create_edit_group_discussion_body_text_view)).setText("My notes");

        tap(create.findViewById(R.id.create_edit_group_discussion_attach_resource_button));
        ShadowActivity.IntentForResult pick = lastStartedForResult(create, AddResourceActivity.class);
        AddResourceActivity chooser = Robolectric.buildActivity(AddResourceActivity.class, pick.intent).setup().get();
        waitFor("my study aids", () -> textOf(chooser.findViewById(R.id.content_fragment)).contains("Cell notes"));
        ListView aids = find(chooser.findViewById(R.id.content_fragment), ListView.class);
        // getView builds the row for position 0 to pass as the clicked view. The id given is the
        // study aid's id.
        aids.performItemClick(aids.getAdapter().getView(0, null, aids), 0, aid);
        shadowOf(create).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(textOf(create.findViewById(R.id.create_edit_group_discussion_attached_resource_layout)).contains("Cell notes"));

        post(detail, create);

        waitFor("discussion stored", () -> !StoreRows.where(server, "status_updates", "group_id", group).isEmpty());
        // The stored discussion must point at the chosen study aid through attached_resource_id.
        assertEquals(aid, StoreRows.where(server, "status_updates", "group_id", group).get(0).get("attached_resource_id").getAsInt());
    }

    @Test
    public void startADiscussionWithAnImageFromMyLibrary() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        // The image URL points at the test server.
        server.store().add("media", "{\"user_id\":" + userId + ",\"name\":\"Leaf\",\"type\":\"image\",\"url\":\""
                + server.baseUrl() + "/images/leaf\",\"size\":10,\"processor_id\":0}");
        GroupDetailActivity detail = openFirstGroup();
        CreateDiscussionActivity create = openCreateDiscussion(detail);
        ((TextView) create.findViewById(R.id.create_edit_group_discussion_title_text_view)).setText("Leaf walk");
        ((TextView) create.findViewById(R.id.create_edit_group_discussion_body_text_view)).setText("Look at this");

        tap(create.findViewById(R.id.create_edit_group_discussion_attach_image_button));
        ShadowActivity.IntentForResult pick = lastStartedForResult(create, MediaGalleryActivity.class);
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, pick.intent).setup().get();
        // The gallery's list is found from the window's root view, and exactly one child, the
        // seeded image, is expected.
        RecyclerView library = find(gallery.getWindow().getDecorView(), RecyclerView.class);
        waitFor("my library", () -> library.getChildCount() == 1);
        // Clicking the item's layout picks the image. The gallery's result is then passed to the
        // create screen before posting.
        library.getChildAt(0).findViewById(R.id.layout).performClick();
        shadowOf(create).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        post(detail, create);

        RecyclerView feed = (RecyclerView) detail.findViewById(R.id.status_updates_list);
        waitFor("new discussion in the feed", () -> textOf(feed).contains("Leaf walk"));
        // The new feed card must show its attached image view.
        assertTrue(feedItem(feed, "Leaf walk").findViewById(R.id.status_update_group_discussion_attached_image_view).isShown());
    }
}
