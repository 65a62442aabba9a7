package com.valrevex.android.views.social;

/**
 * Callback for a user tap on a LikeView. isLiked is the state after the toggle, and likeId is the
 * value stored before any server update.
 */
public interface OnLikeToggleListener
{
    /**
     * Called when like is toggled.
     * @param likeView The like view which was toggled.
     * @param isLiked If the like is liked or not.
     * @param statusUpdateId The id of the status update.
     * @param commentId The id of the comment.
     * @param replyId The id of the reply.
     * @param likeId The id of the like.
     */
    void onToggle(LikeView likeView, boolean isLiked, int statusUpdateId, int commentId, int replyId, int likeId);
}
