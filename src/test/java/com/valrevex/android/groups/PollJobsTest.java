/*
 * Checks poll creation and voting in a group discussion. openNewPoll goes through
 * CreateDiscussionActivity's attach-poll button and builds CreatePollActivity from the intent that
 * button started for a result. The tests cover the form's validation, the rule on deleting
 * choices, a full vote that ends on the results screen, and how the date picker handles an end
 * date that has already passed. Choice rows are filled with DiscussionJobsTest.setChoice.
 */
package com.valrevex.android.groups;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.valrevex.android.R;
import com.valrevex.android.activities.DatePickerActivity;
import com.valrevex.android.groups.poll.CreatePollActivity;
import com.valrevex.android.groups.poll.PollActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import server.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollJobsTest extends GroupsTestBase {

    /** The poll screen as reached from a new discussion's Poll button in a group. */
    private CreatePollActivity openNewPoll() {
        // The user must be logged in before the discussion screen is built. That screen receives
        // the group through the GROUP_ID extra.
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        logIn();
        CreateDiscussionActivity create = Robolectric.buildActivity(CreateDiscussionActivity.class,
                new Intent().putExtra("GROUP_ID", group)).setup().get();
        // tap runs the main looper after the click, so the started intent is recorded before
        // lastStartedForResult reads it.
        tap(create.findViewById(R.id.create_edit_group_discussion_attach_poll_button));
        ShadowActivity.IntentForResult request = lastStartedForResult(create, CreatePollActivity.class);
        return Robolectric.buildActivity(CreatePollActivity.class, request.intent).setup().get();
    }

    /**
     * A hidden error view counts as an empty string even if it still holds old text, so an
     * assertion against "" means no error is shown.
     */
    private static String error(CreatePollActivity poll, int id) {
        TextView view = (TextView) poll.findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    @Test
    public void pollNeedsAQuestionAndDistinctChoices() {
        CreatePollActivity poll = openNewPoll();

        // Saving an empty form shows the question and choice errors but no end-date error.
        poll.onSaveButtonClick(null);
        assertEquals(poll.getString(R.string.poll_question_missing_label), error(poll, R.id.create_poll_activity_question_validation_error_text_view));
        assertEquals(poll.getString(R.string.poll_empty_choices_label), error(poll, R.id.create_poll_activity_choice_validation_error_text_view));
        assertEquals("", error(poll, R.id.create_poll_activity_end_date_validation_error_text_view));

        ((EditText) poll.findViewById(R.id.create_poll_activity_question_edit_text)).setText("Where to?");
        DiscussionJobsTest.setChoice(poll, 0, "Forest");
        // The two identical choices must raise the duplicate error, and the question error clears
        // now that a question is set.
        DiscussionJobsTest.setChoice(poll, 1, "Forest");
        poll.onSaveButtonClick(null);
        assertEquals("", error(poll, R.id.create_poll_activity_question_validation_error_text_view));
        assertEquals(poll.getString(R.string.poll_duplicate_choices_label), error(poll, R.id.create_poll_activity_choice_validation_error_text_view));
        // The failed save keeps the screen open.
        assertFalse(poll.isFinishing());

        // Once the choices differ, the save succeeds and the screen finishes with RESULT_OK.
        DiscussionJobsTest.setChoice(poll, 1, "Coast");
        poll.onSaveButtonClick(null);
        assertTrue(poll.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(poll).getResultCode());
    }

    @Test
    public void aChoiceCanBeDeletedOnlyAboveTwo() {
        CreatePollActivity poll = openNewPoll();
        RecyclerView choices = (RecyclerView) poll.findViewById(R.id.create_poll_activity_choice_recycler_view);

        // The form opens with two choice rows, since adding one later gives 3. A long press at two
        // choices shows no popup.
        choices.getChildAt(0).findViewById(R.id.poll_choice_new_list_item_choice_edit_text).performLongClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        poll.onAddChoiceClick(null);
        // Running the looper lets the RecyclerView lay out the new third row before its children
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, choices.getAdapter().getItemCount());
        choices.getChildAt(0).findViewById(R.id.poll_choice_new_list_item_choice_edit_text).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with its first item directly. This deletes the choice and
        // brings the count back to 2.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(2, choices.getAdapter().getItemCount());
    }

    @Test
    public void voteInAPollThenSeeTheResults() {
        int group = addGroup("Biology 101");
        addMember(group, userId, false);
        int bob = addUser("bob");
        int discussion = addDiscussion(group, bob, "Field trip", "Vote please");
        // The poll is active with a runtime far in the future, so it still accepts votes.
        int poll = server.store().add("polls", "{\"status_update_id\":" + discussion + ",\"description\":\"Where to?\","
                + "\"active\":true,\"runtime\":\"2099-01-01T00:00:00Z\"}");
        // The Forest choice's id is kept so it can be compared with the stored vote later.
        int forest = server.store().add("poll_choices", "{\"poll_id\":" + poll + ",\"choice_text\":\"Forest\",\"position\":1}");
        server.store().add("poll_choices", "{\"poll_id\":" + poll + ",\"choice_text\":\"Coast\",\"position\":2}");
        GroupDetailActivity detail = openFirstGroup();
        RecyclerView feed = (RecyclerView) detail.findViewById(R.id.status_updates_list);
        waitFor("poll in feed", () -> textOf(feed).contains("Where to?"));

        // The group has a single discussion, so feed child 0 is the one carrying the poll.
        tap(feed.getChildAt(0).findViewById(R.id.status_update_group_discussion_attached_poll_view));
        ShadowActivity.IntentForResult request = lastStartedForResult(detail, PollActivity.class);
        PollActivity pollScreen = Robolectric.buildActivity(PollActivity.class, request.intent).setup().get();
        // Voting with nothing picked shows the make-a-choice prompt instead of submitting.
        tap(pollScreen.findViewById(R.id.poll_do_fragment_vote_button));
        TextView prompt = (TextView) pollScreen.findViewById(R.id.poll_do_fragment_choice_validation_text_view);
        assertTrue(prompt.isShown());
        assertEquals(pollScreen.getString(R.string.poll_make_a_choice_label), prompt.getText().toString());

        RecyclerView choices = (RecyclerView) pollScreen.findViewById(R.id.poll_do_fragment_choice_recycler_view);
        // Picking row 1 and then row 0 must leave only row 0 selected: only one choice can be
        // picked.
        tap(choices.getChildAt(1));
        tap(choices.getChildAt(0));
        assertTrue(choices.getChildAt(0).isSelected());
        assertFalse("only the last pick stays ticked", choices.getChildAt(1).isSelected());
        tap(pollScreen.findViewById(R.id.poll_do_fragment_vote_button));

        // The results fragment replaces the voting view once the vote has gone through, so its
        // list existing shows the vote was accepted.
        waitFor("results", () -> pollScreen.findViewById(R.id.poll_results_fragment_recycler_view) != null);
        // The stored vote's poll_choice_id must be the Forest id.
        assertEquals(forest, StoreRows.where(server, "poll_votes", "user_id", userId).get(0).get("poll_choice_id").getAsInt());
        assertEquals(PollActivity.ACTIVITY_RESULT_CODE_VOTED_IN_POLL, shadowOf(pollScreen).getResultCode());
        View results = pollScreen.findViewById(R.id.poll_results_fragment_recycler_view);
        waitFor("results shown", () -> textOf(results).contains("Forest") && textOf(results).contains("Coast"));
    }

    @Test
    public void anEndDateAlreadyPastOpensThePickerOnTheFirstAllowedDay() {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        long tomorrow = System.currentTimeMillis() + day;
        // The selected date lies two days before now, and the start date is tomorrow. The date
        // already set is therefore earlier than the first allowed day.
        Intent intent = new Intent(app, DatePickerActivity.class).putExtra("TITLE", "End date")
                .putExtra("SELECTED_DATE", System.currentTimeMillis() - 2 * day).putExtra("START_DATE", tomorrow);

        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();

        CalendarPickerView calendar = picker.findViewById(R.id.date_picker_activity_calendar_picker_view);
        java.util.Calendar expected = java.util.Calendar.getInstance();
        expected.setTimeInMillis(tomorrow);
        java.util.Calendar selected = java.util.Calendar.getInstance();
        selected.setTime(calendar.getSelectedDate());
        // Only the day of the year is compared, so the time of day does not matter. The test
        // expects the picker to select tomorrow and not the past date.
        assertEquals(expected.get(java.util.Calendar.DAY_OF_YEAR), selected.get(java.util.Calendar.DAY_OF_YEAR));
    }
}
