/*
 * Holds one status update for the comment screens and carries all of their network traffic. The
 * fragment on screen calls the request methods, StatusUpdateService and ProfileService answer
 * through this activity's listener methods, and each answer goes to whichever BaseCommentsFragment
 * is in content_fragment at that moment. If no such fragment is there, the answer is dropped.
 * Likes and unlikes are queued in pendingLikes when sent and removed oldest first when answered or
 * failed, so each answer is paired with the earliest request still waiting. Like answers also
 * update the shared status update's like state and count in place.
 */
package com.valrevex.android.activities.social.comments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.social.comments.fragments.BaseCommentsFragment;
import com.valrevex.android.activities.social.comments.fragments.CommentsFragment;
import com.obdevan.android.library.common.BaseOverlayActivity;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.activityfeed.Like;
import com.obdevan.android.library.model.activityfeed.LikeResponse;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.response.CommentsResponse;
import com.obdevan.android.library.model.response.GetSingleStatusUpdateResponse;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.RepliesResponse;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.groups.VoteInPollResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.profile.ProfileServiceListener;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateService;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateServiceListener;

import java.util.LinkedList;

/**
 * Shows a status update ("STATUS_UPDATE") over the feed with its comments (CommentsFragment) and,
 * for a chosen comment, its replies (RepliesFragment). The fragments ask this activity for the
 * requests; the answers go back to the fragment on screen. "FOCUS_COMMENT_EDIT_TEXT" opens the
 * comment field at once.
 */
public class CommentsOverlayActivity extends BaseOverlayActivity implements StatusUpdateServiceListener, ProfileServiceListener {

    /**
     * Likeable type strings, matched against queued entries and passed on to the fragment's
     * onLikeEvent; replies are queued under the comment type too.
     */
    private static final String STATUS_UPDATE_LIKEABLE_TYPE = "StatusUpdates::StatusUpdate";
    private static final String COMMENT_LIKEABLE_TYPE = "Comment";

    /**
     * Set once from the intent. Like answers change its like id, flag and count in place, and
     * getStatusUpdate returns this same object.
     */
    private StatusUpdate statusUpdate;
    /**
     * Read only when the first CommentsFragment is created in onCreate.
     */
    private boolean focusCommentEditText;

    /**
     * Likes and unlikes sent and not answered yet, oldest first: the likeable type and id, so an
     * answer without a like can still be shown on the right row.
     */
    private final LinkedList<Object[]> pendingLikes = new LinkedList<>();

    /**
     * Supplies the layout that holds the toolbar and content_fragment, which onCreate and
     * switchContent look up.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_discover_groups;
    }

    @Override
    protected void getParametersFromIntent(Intent intent) {
        super.getParametersFromIntent(intent);
        // Every request names the status update, so the screen refuses to start without it.
        if (!intent.hasExtra("STATUS_UPDATE")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.", "STATUS_UPDATE", getClass().getSimpleName()));
        }
        statusUpdate = intent.getParcelableExtra("STATUS_UPDATE");
        // Defaults to false, leaving the comment field unfocused.
        focusCommentEditText = intent.getBooleanExtra("FOCUS_COMMENT_EDIT_TEXT", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, "");

        // On recreation the fragment manager restores the shown fragment and its back stack, so
        // CommentsFragment is added only on first creation.
        if (savedInstanceState == null) {
            Fragment commentsFragment = CommentsFragment.newInstance(focusCommentEditText);
            // The first fragment gets no back stack entry, so the back stack count is zero while
            // it is shown.
            switchContent(commentsFragment, commentsFragment.getClass().getSimpleName(), false);
        }
    }

    public StatusUpdate getStatusUpdate() {
        return statusUpdate;
    }

    /**
     * Shows the fragment; with addToBackStack, Back returns to the one shown before.
     */
    public void switchContent(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // The last two animations run when Back pops this transaction, sliding the previous
            // fragment in from the left.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade,
                    R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.replace(R.id.content_fragment, fragment, tag);
        // Unlike commit, this does not throw after the activity has saved its state, though the
        // change can then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private BaseCommentsFragment getCurrentFragment() {
        // An empty container or a fragment that is not a BaseCommentsFragment yields null, and the
        // callers then skip the fragment update.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        return fragment instanceof BaseCommentsFragment ? (BaseCommentsFragment) fragment : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The feed reloads the update when this screen closes (request 7001).
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Set only when the back stack is empty, that is, when this Back closes the screen
            // rather than popping a replies fragment.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    // Requests made for the fragments

    public void requestComments(int statusUpdateId, int limit) {
        // Asks for the first page (0); later pages come from the next-page URL in the answer,
        // through requestMoreComments.
        StatusUpdateService.getComments(this, this, statusUpdateId, 0, limit);
    }

    public void requestMoreComments(String nextPageUrl) {
        StatusUpdateService.getComments(this, this, nextPageUrl);
    }

    public void requestReplies(int statusUpdateId, int commentId, int limit) {
        // Both reply requests answer in onGetCommentReplies*, separate from the comment answers.
        StatusUpdateService.getReplies(this, this, statusUpdateId, commentId, limit);
    }

    public void requestMoreReplies(String nextPageUrl) {
        StatusUpdateService.getReplies(this, this, nextPageUrl);
    }

    public void postComment(String comment) {
        // A parent comment id of 0 posts a top-level comment; postReply passes the comment being
        // replied to instead.
        StatusUpdateService.comment(this, this, statusUpdate.getId(), comment, 0);
    }

    public void postReply(int statusUpdateId, int commentId, String reply) {
        StatusUpdateService.comment(this, this, statusUpdateId, reply, commentId);
    }

    public void deleteComment(int statusUpdateId, int commentId) {
        StatusUpdateService.deleteComment(this, this, statusUpdateId, commentId);
    }

    public void likeStatusUpdate() {
        // Queued before sending so the entry is in place when the answer arrives; status update
        // likes are queued under the update's own id.
        pendingLikes.add(new Object[]{STATUS_UPDATE_LIKEABLE_TYPE, statusUpdate.getId()});
        StatusUpdateService.likeStatusUpdate(this, this, statusUpdate.getId());
    }

    public void unlikeStatusUpdate(int likeId) {
        // An unlike is queued the same way as a like, since both answers take the next entry from
        // the same queue.
        pendingLikes.add(new Object[]{STATUS_UPDATE_LIKEABLE_TYPE, statusUpdate.getId()});
        StatusUpdateService.unlikeStatusUpdate(this, this, statusUpdate.getId(), likeId);
    }

    public void likeComment(int commentId) {
        // Comment likes are queued under the comment's id, which the fragment uses to find the
        // row.
        pendingLikes.add(new Object[]{COMMENT_LIKEABLE_TYPE, commentId});
        StatusUpdateService.likeComment(this, this, statusUpdate.getId(), commentId);
    }

    public void unlikeComment(int commentId, int likeId) {
        pendingLikes.add(new Object[]{COMMENT_LIKEABLE_TYPE, commentId});
        StatusUpdateService.unlikeComment(this, this, statusUpdate.getId(), commentId, likeId);
    }

    public void likeReply(int commentId, int replyId) {
        // A reply is queued under the comment type with the reply's id, so the fragment finds the
        // reply row by that id.
        pendingLikes.add(new Object[]{COMMENT_LIKEABLE_TYPE, replyId});
        StatusUpdateService.likeReply(this, this, statusUpdate.getId(), commentId, replyId);
    }

    public void unlikeReply(int commentId, int replyId, int likeId) {
        pendingLikes.add(new Object[]{COMMENT_LIKEABLE_TYPE, replyId});
        StatusUpdateService.unlikeReply(this, this, statusUpdate.getId(), commentId, replyId, likeId);
    }

    /**
     * Opens the profile once loaded; label says where it was asked for, for tracking.
     */
    public void requestProfile(int profileId, String label) {
        // The answer arrives in onGetProfileSuccessful, with label passed back as the origin.
        ProfileService.getProfile(this, profileId, this, label);
    }

    // Answers

    @Override
    public void onGetCommentsSuccessful(CommentsResponse response) {
        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // First pages and next pages both arrive here; the fragment gets the items and the
            // next-page link together.
            fragment.onCommentsLoaded(response.getComments(), response.getNext());
        }
    }

    @Override
    public void onGetCommentsFailed() {
        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onLoadCommentsFailed();
        }
    }

    @Override
    public void onGetCommentRepliesSuccessful(RepliesResponse response) {
        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // Replies use the same fragment callback as comments, so the replies fragment receives
            // them through onCommentsLoaded.
            fragment.onCommentsLoaded(response.getReplies(), response.getNext());
        }
    }

    @Override
    public void onGetCommentRepliesFailed() {
        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onLoadCommentsFailed();
        }
    }

    @Override
    public void onCommentSuccessful() {
        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onCommentSuccessful();
        }
    }

    @Override
    public void onCommentFailed() {
        // The toast appears even when no comments fragment is showing; resetNewComment is called
        // only when one is.
        DialogHelper.showToast(this, R.string.status_update_post_comment_failed);
        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.resetNewComment();
        }
    }

    @Override
    public void onDeleteCommentSuccessful() {
        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onDeleteCommentSuccessful();
        }
    }

    @Override
    public void onDeleteCommentFailed() {
        // Only a toast is shown; the fragment is not told, so the comment stays in its list.
        DialogHelper.showToast(this, R.string.status_update_delete_comment_failed);
    }

    @Override
    public void onLikeSuccessful(LikeResponse response) {
        onLikeChanged(response, true);
    }

    @Override
    public void onUnlikeSuccessful(LikeResponse response) {
        onLikeChanged(response, false);
    }

    /**
     * Shows the new like (or its removal, like id 0) on the status update or the comment row.
     */
    private void onLikeChanged(LikeResponse response, boolean liked) {
        // Entries are queued in send order, so the oldest belongs to this answer, provided answers
        // arrive in the order sent; poll returns null on an empty queue.
        Object[] pendingLike = pendingLikes.poll();
        String likeableType = pendingLike != null ? (String) pendingLike[0] : null;
        int likeableId = pendingLike != null ? (Integer) pendingLike[1] : 0;
        // Stays 0 for an unlike, which clears the stored like id on the status update.
        int likeId = 0;

        Like like = response.getLike();
        // Without a like in the answer, likeId stays 0 and the queued entry alone decides what is
        // updated.
        if (like != null) {
            Parcel parcel = Parcel.obtain();
            try {
                // Like keeps its id and type private; its parcelled form holds id, likeable id and
                // likeable type, in that order.
                like.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                int id = parcel.readInt();
                int parcelledLikeableId = parcel.readInt();
                String parcelledLikeableType = parcel.readString();
                // Only a new like keeps the returned id; an unlike leaves likeId at 0 even when a
                // like comes back.
                if (liked) {
                    likeId = id;
                }
                // The parcelled target is used only when nothing was queued.
                if (likeableType == null) {
                    likeableType = parcelledLikeableType;
                    likeableId = parcelledLikeableId;
                }
            } finally {
                parcel.recycle();
            }
        }

        // With neither a queued entry nor a like in the answer, there is no target to update.
        if (likeableType == null) {
            Log.w("CommentsOverlayActivity.onLikeChanged", "A like was answered that was not asked for here.");
            return;
        }

        if (STATUS_UPDATE_LIKEABLE_TYPE.equals(likeableType)) {
            statusUpdate.setLikeId(likeId);
            statusUpdate.setViewerHasLiked(liked);
            // Math.max keeps the count from going negative. With a count of 0, an unlike gives
            // max(0, -1) = 0; with a count of 3, a like gives 4.
            statusUpdate.setLikeCount(Math.max(0, statusUpdate.getLikeCount() + (liked ? 1 : -1)));
        }

        BaseCommentsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // Comment and reply targets change only in the fragment, while the status update
            // target was also changed above.
            fragment.onLikeEvent(likeableType, likeableId, likeId, true);
        }
    }

    @Override
    public void onLikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId) {
        // A failure still removes the oldest entry, so later answers stay paired with their own
        // requests.
        pendingLikes.poll();
        DialogHelper.showToast(this, R.string.status_update_like_failed);
    }

    @Override
    public void onUnlikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId, int likeId) {
        // Same as onLikeFailed: the oldest entry is dropped to keep the queue aligned.
        pendingLikes.poll();
        DialogHelper.showToast(this, R.string.status_update_unlike_failed);
    }

    @Override
    public void onGetProfileSuccessful(Profile profile, String origin) {
        // origin is the label given to requestProfile, so the event records where the profile was
        // opened from.
        trackEvent("User", "View User Profile", origin);
        Intent profileActivityIntent = new Intent(this, ProfileActivity.class);
        profileActivityIntent.putExtra("PROFILE", profile);
        startActivity(profileActivityIntent);
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    @Override
    public void onGetProfileFailed() {
        DialogHelper.showToast(this, R.string.profile_not_found_dialog_message);
    }

    /**
     * This activity sends no friend invites, so the invite answers need no handling.
     */
    @Override
    public void onSendFriendInviteSuccessful(SendFriendInviteResponse sendFriendInviteResponse, int profileId, String reason) {
    }

    @Override
    public void onSendFriendInviteFailed(int profileId) {
    }

    // Answers to requests this screen does not make

    @Override
    public void onGetStatusUpdatesSuccessful(StatusUpdateResponse response) {
    }

    @Override
    public void onGetStatusUpdatesFailed() {
    }

    @Override
    public void onGetStatusUpdatesNextPageSuccessful(StatusUpdateResponse response) {
    }

    @Override
    public void onGetStatusUpdatesNextPageFailed() {
    }

    @Override
    public void onGetStatusUpdateSuccessful(GetSingleStatusUpdateResponse response) {
    }

    @Override
    public void onGetStatusUpdateFailed() {
    }

    @Override
    public void onGetStatusUpdateLikesSuccessful(LikesResponse response) {
    }

    @Override
    public void onGetStatusUpdateLikesFailed() {
    }

    @Override
    public void onGetStatusUpdateLikesNextPageSuccessful(LikesResponse response) {
    }

    @Override
    public void onGetStatusUpdateLikesNextPageFailed() {
    }

    @Override
    public void onGetCommentReplyLikesSuccessful(LikesResponse response) {
    }

    @Override
    public void onGetCommentReplyLikesNextPageSuccessful(LikesResponse response) {
    }

    @Override
    public void onGetCommentReplyLikesNextPageFailed() {
    }

    @Override
    public void onGetCommentReplyLikesFailed() {
    }

    @Override
    public void onGetCommentLikesSuccessful(LikesResponse response) {
    }

    @Override
    public void onGetCommentLikesNextPageSuccessful(LikesResponse response) {
    }

    @Override
    public void onGetCommentLikesNextPageFailed() {
    }

    @Override
    public void onGetCommentLikesFailed() {
    }

    @Override
    public void onCreateDiscussionSuccessful(boolean status, boolean goto_discussion, int newStatusUpdateId) {
    }

    @Override
    public void onCreateDiscussionFailed() {
    }

    @Override
    public void onUpdateDiscussionSuccessful() {
    }

    @Override
    public void onUpdateDiscussionFailed() {
    }

    @Override
    public void onDeleteDiscussionSuccessful() {
    }

    @Override
    public void onDeleteDiscussionFailed() {
    }

    @Override
    public void onVoteInPollSuccessful(VoteInPollResponse response) {
    }

    @Override
    public void onVoteInPollFailed() {
    }
}
