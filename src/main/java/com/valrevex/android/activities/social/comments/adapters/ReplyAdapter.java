/*
 * Adapter for the replies under one comment. It reuses the base row binding, but it passes no
 * comments button listener and reports no comment button, so reply rows never show a reply
 * control. Each like control is tagged with both the parent comment id and the reply's own id.
 */
package com.valrevex.android.activities.social.comments.adapters;

import android.content.Context;
import android.view.View;

import com.valrevex.android.activities.social.comments.fragments.LikeCountClickListener;
import com.valrevex.android.activities.social.comments.fragments.ProfileClickListener;
import com.valrevex.android.views.social.LikeView;
import com.valrevex.android.views.social.OnLikeToggleListener;
import com.obdevan.android.library.model.activityfeed.Comment;

import java.util.ArrayList;

public class ReplyAdapter extends BaseCommentAdapter {

    /**
     * The parent comment's id, which is given to every row's like control along with the reply's
     * own id.
     */
    private int commentId;

    public ReplyAdapter(Context context, int statusUpdateId, int commentId, ArrayList<Comment> replies,
                        boolean imageDownloadAllowed, ProfileClickListener profileClickListener,
                        OnLikeToggleListener onLikeToggleListener, LikeCountClickListener likeCountClickListener) {
        // A null comments button listener is passed on purpose, so the base getView hides the
        // reply button.
        super(context, statusUpdateId, replies, imageDownloadAllowed, profileClickListener, onLikeToggleListener,
                likeCountClickListener, null);
        this.commentId = commentId;
    }

    protected int getCommentId() {
        return commentId;
    }

    protected void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    protected boolean hasCommentButton() {
        return false;
    }

    @Override
    protected LikeView getLikeView(View row, Comment reply) {
        LikeView likeView = super.getLikeView(row, reply);
        // The stored parent id is used here, while the reply's own id goes in as the reply id, so
        // a like is tied to both.
        likeView.setCommentId(commentId);
        likeView.setReplyId(reply.getId());
        return likeView;
    }

}
