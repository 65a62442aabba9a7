/*
 * Shows one poll attached to a status update. The header shows the question, voter count and
 * closing time, and below it a fragment either for voting or for results. onCreate requires the
 * poll and status update id extras, fills the header and picks the fragment. The activity is the
 * StatusUpdateService listener for voting and refreshing. Only the status update fetch and vote
 * callbacks act; the rest are empty. A successful vote records the vote locally, sets a result for
 * the caller and swaps in the results fragment.
 */
package com.valrevex.android.groups.poll;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.groups.poll.fragments.BasePollFragment;
import com.valrevex.android.groups.poll.fragments.DoPollFragment;
import com.valrevex.android.groups.poll.fragments.PollResultsFragment;
import com.obdevan.android.library.common.RefreshableActivity;
import com.obdevan.android.library.model.activityfeed.AttachedPoll;
import com.obdevan.android.library.model.activityfeed.LikeResponse;
import com.obdevan.android.library.model.activityfeed.PollChoice;
import com.obdevan.android.library.model.activityfeed.PollVote;
import com.obdevan.android.library.model.response.CommentsResponse;
import com.obdevan.android.library.model.response.GetSingleStatusUpdateResponse;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.RepliesResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.groups.VoteInPollResponse;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateService;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateServiceListener;

import java.util.Date;

public class PollActivity extends RefreshableActivity implements StatusUpdateServiceListener {

    // Constants.
    public static final String INTENT_EXTRA_POLL_VOTE = "POLL_VOTE";
    /**
     * One tag serves whichever fragment type replaces the container.
     */
    private static final String FRAGMENT_TAG = DoPollFragment.class.getSimpleName();

    /**
     * The request code is for callers starting this screen; the result code is set only after a
     * successful vote.
     */
    public static final int ACTIVITY_REQUEST_CODE_VIEW_POLL = 1;
    public static final int ACTIVITY_RESULT_CODE_VOTED_IN_POLL = 1;

    // Poll related member variables.
    private Date now;
    /**
     * Read from the Intent, reused to refetch on refresh and echoed back in the vote result.
     */
    private int statusUpdateId;
    private AttachedPoll poll;

    // View related member variables.
    private TextView descriptionTextView;
    private TextView numberOfVotersTextView;
    private TextView endDateTextView;

    /**
     * Replaced each time addFragment runs.
     */
    private BasePollFragment fragment;

    public AttachedPoll getPoll() {
        return poll;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Back button clicked in Action Bar.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly; a result already set by a vote is still delivered.
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }

    public void vote(int pollChoiceId) {

        // Sends the chosen choice id for the current poll, with this activity as the listener
        // whose vote handlers react to the outcome.
        StatusUpdateService.voteInPoll(this,
                this,
                getPoll().getId(),
                pollChoiceId);
    }

    // region Status Update Service Event Handlers
    //==============================================================================================

    @Override
    public void onGetStatusUpdateSuccessful(GetSingleStatusUpdateResponse response) {

        // Loading indicators stop whether or not a poll came back.
        cancelLoadingIndicators();

        // The poll is replaced only when the status update and its attached poll are both present.
        // Otherwise the old poll stays and a toast is shown.
        if (response.getStatusUpdate() != null && response.getStatusUpdate().getAttachedPoll() != null) {
            poll = response.getStatusUpdate().getAttachedPoll();
            populateActivity();
            // `fragment` was set in onCreate's addFragment. Refreshing keeps the same fragment
            // type and does not switch between voting and results.
            fragment.refreshFragment();
        } else {
            DialogHelper.showToast(this, R.string.poll_load_poll_failed_message);
        }
    }

    @Override
    public void onGetStatusUpdateFailed() {

        cancelLoadingIndicators();

        DialogHelper.showToast(this, R.string.poll_load_poll_failed_message);
    }

    /**
     * The listener interface requires every handler from here on; this screen acts on none of
     * them.
     */
    @Override
    public void onGetStatusUpdatesSuccessful(StatusUpdateResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetStatusUpdatesFailed() {
        // Do nothing.
    }

    @Override
    public void onGetCommentsSuccessful(CommentsResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetCommentsFailed() {
        // Do nothing.
    }

    @Override
    public void onGetCommentRepliesSuccessful(RepliesResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetCommentRepliesFailed() {
        // Do nothing.
    }

    @Override
    public void onGetStatusUpdateLikesSuccessful(LikesResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetStatusUpdateLikesFailed() {
        // Do nothing.
    }

    @Override
    public void onGetStatusUpdateLikesNextPageSuccessful(LikesResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetStatusUpdateLikesNextPageFailed() {
        // Do nothing.
    }

    @Override
    public void onGetCommentLikesSuccessful(LikesResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetCommentLikesFailed() {
        // Do nothing.
    }

    @Override
    public void onGetCommentLikesNextPageSuccessful(LikesResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetCommentLikesNextPageFailed() {
        // Do nothing.
    }

    @Override
    public void onGetCommentReplyLikesSuccessful(LikesResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetCommentReplyLikesFailed() {
        // Do nothing.
    }

    @Override
    public void onGetCommentReplyLikesNextPageSuccessful(LikesResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetCommentReplyLikesNextPageFailed() {
        // Do nothing.
    }

    @Override
    public void onCommentSuccessful() {
        // Do nothing.
    }

    @Override
    public void onCommentFailed() {
        // Do nothing.
    }

    @Override
    public void onLikeSuccessful(LikeResponse response) {
        // Do nothing.
    }

    @Override
    public void onLikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId) {
        // Do nothing.
    }

    @Override
    public void onUnlikeSuccessful(LikeResponse response) {
        // Do nothing.
    }

    @Override
    public void onUnlikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId, int likeId) {
        // Do nothing.
    }

    @Override
    public void onDeleteCommentSuccessful() {
        // Do nothing.
    }

    @Override
    public void onDeleteCommentFailed() {
        // Do nothing.
    }

    @Override
    public void onCreateDiscussionSuccessful(boolean hasAttachedImage, boolean hasAttachedPoll, int attachedResourceId) {
        // Do nothing.
    }

    @Override
    public void onCreateDiscussionFailed() {
        // Do nothing.
    }

    @Override
    public void onDeleteDiscussionSuccessful() {
        // Do nothing.
    }

    @Override
    public void onDeleteDiscussionFailed() {
        // Do nothing.
    }

    @Override
    public void onUpdateDiscussionSuccessful() {
        // Do nothing.
    }

    @Override
    public void onUpdateDiscussionFailed() {
        // Do nothing.
    }

    @Override
    public void onGetStatusUpdatesNextPageSuccessful(StatusUpdateResponse response) {
        // Do nothing.
    }

    @Override
    public void onGetStatusUpdatesNextPageFailed() {
        // Do nothing
    }

    @Override
    public void onVoteInPollSuccessful(VoteInPollResponse response) {

        trackEvent("User", "Vote In Poll", null);

        PollVote vote = response.getPoll().getPollVote();

        // Update poll with vote.
        poll.setPollVote(vote);

        // Update vote in memory for immediate feedback.
        for (PollChoice choice : poll.getPollChoices()) {
            // Bumps only the matching choice locally: choice id 12 with 4 votes shows 5 without a
            // refetch.
            if (choice.getId() == vote.getPollChoiceId()) {
                choice.setChoiceVotes(choice.getChoiceVotes() + 1);
            }
        }

        // Only the voting fragment is told of the success.
        if (fragment instanceof DoPollFragment) {
            ((DoPollFragment) fragment).onVoteSuccessful();
        }

        Intent intent = new Intent();
        // The caller receives the status update id and the vote under result code 1, not
        // RESULT_OK.
        intent.putExtra("STATUS_UPDATE_ID", statusUpdateId);
        intent.putExtra(INTENT_EXTRA_POLL_VOTE, poll.getPollVote());
        setResult(ACTIVITY_RESULT_CODE_VOTED_IN_POLL, intent);

        // Now that the poll has a vote, this swaps in the results fragment, unless the screen has
        // already gone.
        if (!isDestroyed()) {
            addFragment();
        }
    }

    @Override
    public void onVoteInPollFailed() {

        // A results fragment receives no notice of the failure.
        if (fragment instanceof DoPollFragment) {
            ((DoPollFragment) fragment).onVoteFailed();
        }
    }

    //==============================================================================================
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fixed when the screen is created. The open/closed checks in populateActivity and
        // addFragment compare against this instant, even after a refresh, while the countdown text
        // uses a fresh Date.
        now = new Date();

        // Set the Toolbar as the Action Bar for this Activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Configure the Action Bar.
        UIUtils.configureActionBar(this, getString(R.string.poll_title));

        // Pull out some data from the Intent.
        Intent intent = getIntent();

        // Both extras are required; a missing one makes onCreate throw IllegalArgumentException.
        // "POLL" is the same key CreatePollActivity uses.
        if (!intent.hasExtra("POLL")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.",
                    "POLL",
                    getClass().getSimpleName()));
        } else {
            poll = intent.getParcelableExtra("POLL");
        }

        if (!intent.hasExtra("STATUS_UPDATE_ID")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.",
                    "STATUS_UPDATE_ID",
                    getClass().getSimpleName()));
        } else {
            // The default 0 is never used, because the extra's presence was just checked.
            statusUpdateId = intent.getIntExtra("STATUS_UPDATE_ID", 0);
        }

        descriptionTextView = (TextView) findViewById(R.id.poll_activity_description_text_view);
        numberOfVotersTextView = (TextView) findViewById(R.id.poll_activity_voters_text_view);
        endDateTextView = (TextView) findViewById(R.id.poll_activity_end_date_text_view);

        // The header is filled before the fragment is chosen. populateActivity needs the three
        // TextViews found just above.
        populateActivity();

        addFragment();
    }

    @Override
    protected int getLayoutResourceId() {

        // Base class hook naming this screen's layout.
        return R.layout.activity_poll;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {

        return R.id.poll_activity_swipe_refresh_layout;
    }

    @Override
    protected void onRefreshRequested() {

        // The fetched status update arrives in onGetStatusUpdateSuccessful or
        // onGetStatusUpdateFailed.
        StatusUpdateService.getStatusUpdate(this, this, statusUpdateId);
    }

    private void populateActivity() {

        descriptionTextView.setText(poll.getDescription());

        // For a closed poll, the voter count goes into poll_voters_label and the end date line
        // simply reads closed.
        if (poll.getEndDate().before(now)) {
            numberOfVotersTextView.setText(String.format(getString(R.string.poll_voters_label),
                    poll.getNumberOfVoters()));
            endDateTextView.setText(R.string.poll_closed);
        } else {
            String votersLabel;
            // Exactly one voter gets the fixed singular label. Any other count, such as 0 or 3,
            // goes into the plural format.
            if (poll.getNumberOfVoters() == 1) {
                votersLabel = getString(R.string.poll_number_of_votes_singular_label);
            } else {
                votersLabel = String.format(getString(R.string.poll_number_of_votes_multiple_label_format),
                        poll.getNumberOfVoters());
            }
            numberOfVotersTextView.setText(votersLabel);
            // The countdown is measured from the current moment rather than from `now`.
            String endDateString = DateUtils.getDateDifferenceAsString(this, poll.getEndDate(), new Date());
            endDateTextView.setText(String.format(getString(R.string.poll_closes_in_label_format), endDateString));
        }
    }

    protected void addFragment() {

        // 0 means the user has not voted.
        int currentUserChoiceId = getCurrentUserChoiceId();

        // If the user has not voted and the poll has not yet ended, show the do-poll fragment. Otherwise show the poll results fragment.
        if (currentUserChoiceId > 0 || poll.getEndDate().before(now)) {
            // A closed poll the user never voted in passes 0 here.
            fragment = PollResultsFragment.newInstance(currentUserChoiceId);
        } else {
            fragment = DoPollFragment.newInstance();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Replace removes whatever fragment the container held before.
        fragmentTransaction.replace(R.id.content_fragment, fragment, FRAGMENT_TAG);
        // A late vote callback can arrive after the activity's state has been saved, so state loss
        // is allowed here.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private int getCurrentUserChoiceId() {

        int choiceId = 0;

        // A vote whose choice id is 0 or less counts as no vote.
        if (poll.getPollVote() != null && poll.getPollVote().getPollChoiceId() > 0) {
            choiceId = poll.getPollVote().getPollChoiceId();
        }

        return choiceId;
    }
}
