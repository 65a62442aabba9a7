/*
 * Concrete adapter for top-level comments. It keeps the base row binding, shows the reply button
 * whenever a comments button listener was given, and extends the like control with the comment's
 * own id so that a toggle refers to that comment.
 */
package com.valrevex.android.activities.social.comments.adapters;

import android.content.Context;
import android.view.View;

import com.valrevex.android.activities.social.comments.fragments.CommentsButtonClickListener;
import com.valrevex.android.activities.social.comments.fragments.LikeCountClickListener;
import com.valrevex.android.activities.social.comments.fragments.ProfileClickListener;
import com.valrevex.android.views.social.LikeView;
import com.valrevex.android.views.social.OnLikeToggleListener;
import com.obdevan.android.library.model.activityfeed.Comment;

import java.util.ArrayList;

/**
 * The view adapter for the list of comments
 */
public class CommentAdapter extends BaseCommentAdapter {

    public CommentAdapter(Context context, int statusUpdateId, ArrayList<Comment> comments,
                          boolean imageDownloadAllowed, ProfileClickListener profileClickListener,
                          OnLikeToggleListener onLikeToggleListener, LikeCountClickListener likeCountClickListener,
                          CommentsButtonClickListener commentsButtonClickListener) {
        super(context, statusUpdateId, comments, imageDownloadAllowed, profileClickListener, onLikeToggleListener,
                likeCountClickListener, commentsButtonClickListener);
    }

    @Override
    protected LikeView getLikeView(View row, Comment comment) {
        LikeView likeView = super.getLikeView(row, comment);
        // Runs after the base setup, so the like control already holds its status update id and
        // like state before the comment id is added.
        likeView.setCommentId(comment.getId());
        return likeView;
    }

    @Override
    protected boolean hasCommentButton() {
        // Always true; the button still needs a non-null comments button listener to appear.
        return true;
    }

}
