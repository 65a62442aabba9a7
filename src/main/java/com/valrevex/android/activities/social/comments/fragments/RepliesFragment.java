/*
 * Lists and manages the replies to one comment, which arrives as a parcelable argument set by
 * newInstance. onCreateView stores that comment and starts the first load. Every request, like,
 * likers view, post and delete made here carries the comment's id together with the fragment's
 * status update id. It shares the comments screen's base fragment, but it shows no status update
 * card and never asks for focus on the input.
 */
package com.valrevex.android.activities.social.comments.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.valrevex.android.activities.social.comments.adapters.ReplyAdapter;
import com.valrevex.android.activities.social.likes.LikersOverlayActivity;
import com.valrevex.android.views.social.LikeView;
import com.obdevan.android.library.model.activityfeed.Comment;

public class RepliesFragment extends BaseCommentsFragment<ReplyAdapter> {

    private final int PAGE_SIZE = 20;
    /**
     * The parent comment; set in onCreateView and used by every request, so nothing that reads it
     * may run before it is assigned.
     */
    private Comment comment;

    public static RepliesFragment newInstance(Comment comment) {
        RepliesFragment repliesFragment = new RepliesFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("COMMENT", comment);
        repliesFragment.setArguments(arguments);
        return repliesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // A missing COMMENT argument fails at once instead of leading to a null comment on the
        // first request.
        Bundle intentExtras = getArguments();
        if (!intentExtras.containsKey("COMMENT")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.", "COMMENT", getClass().getSimpleName()));
        }

        // Must be read before onRefreshRequested, which uses comment.getId().
        comment = intentExtras.getParcelable("COMMENT");
        onRefreshRequested();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Replies Screen");
    }

    /**
     * Sized like the comment list: at least 20 replies, or as many as are already loaded, so with
     * 30 loaded it asks for 30.
     */
    @Override
    public void onRefreshRequested() {
        super.onRefreshRequested();
        getParentActivity().requestReplies(getStatusUpdateId(),
                comment.getId(),
                getAllComments() == null || getAllComments().size() <= PAGE_SIZE ? PAGE_SIZE : getAllComments().size());
    }

    @Override
    protected ReplyAdapter getCommentAdapter() {
        return new ReplyAdapter(
                getParentActivity(),
                getStatusUpdateId(),
                comment.getId(),
                getAllComments(),
                getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                this,
                this,
                this);
    }

    @Override
    protected String getViewUserProfileTrackingLabel() {
        return "Reply";
    }

    @Override
    public void onCommentSuccessful() {
        trackEvent("User", "Reply", null);
        super.onCommentSuccessful();
    }

    @Override
    public void onDeleteCommentSuccessful() {
        trackEvent("User", "Delete Reply", null);
        super.onDeleteCommentSuccessful();
    }

    @Override
    public void onLikeEvent(String likeableType, int statusUpdateId, int likeId, boolean like) {
        super.onLikeEvent(likeableType, statusUpdateId, likeId, like);
        trackEvent("User", "Like", "Reply");
    }

    /**
     * Likes or unlikes one reply under the held comment; unliking also passes the last argument.
     */
    @Override
    public void onToggle(LikeView likeView, boolean toggledOn, int statusUpdateId, int commentId, int replyId, int likeId) {
        if (toggledOn) {
            getParentActivity().likeReply(commentId, replyId);
        } else {
            getParentActivity().unlikeReply(commentId, replyId, likeId);
        }
    }

    /**
     * Opens the likers overlay for one reply, identified by the status update, comment and reply
     * ids together.
     */
    @Override
    public void onLikeCountClick(int replyId) {
        Intent likersActivityIntent = new Intent(getParentActivity(), LikersOverlayActivity.class);
        likersActivityIntent.putExtra("STATUS_UPDATE_ID", getStatusUpdateId());
        likersActivityIntent.putExtra("COMMENT_ID", comment.getId());
        likersActivityIntent.putExtra("COMMENT_REPLY_ID", replyId);
        startActivity(likersActivityIntent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    @Override
    protected void requestMore(String nextPageUrl) {
        getParentActivity().requestMoreReplies(nextPageUrl);
    }

    /**
     * Deletes a reply with the same parent-activity call used for comments, keyed by the status
     * update and the given id.
     */
    @Override
    protected void deleteComment(int commentId) {
        getParentActivity().deleteComment(getStatusUpdateId(), commentId);
    }

    @Override
    protected int getLoadFailedMessageResourceId() {
        return R.string.replies_failed_to_load_replies_message;
    }

    @Override
    protected int getNoCommentsMessageResourceId() {
        return R.string.replies_no_replies_message;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Posts the text as a reply under the held comment.
     */
    @Override
    protected void afterCommentValidated(String text) {
        getParentActivity().postReply(getStatusUpdateId(), comment.getId(), text);
    }

    /**
     * Replies never request focus on the input, and the setter below ignores any change.
     */
    @Override
    protected boolean shouldFocusOnCommentEditText() {
        return false;
    }

    @Override
    protected void setFocusOnCommentEditText(boolean focusOnCommentEditText) {
        // NO-OP
    }

}
