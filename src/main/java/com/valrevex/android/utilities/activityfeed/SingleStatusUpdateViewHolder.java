/*
 * Fills the like and comment counts, the like toggle and the comment button shared by single
 * status update rows, after the superclass has bound the rest of the row. setData runs the
 * superclass setData first. It then sets the count texts and click handlers from the update and
 * syncs the LikeView's id and selected state with the update's like id. Every click is routed to
 * the StatusUpdateClickListener with the update id, and like toggles also pass the row position.
 * Each branch resets text, listener or selection, so a reused holder keeps nothing from the
 * previous update.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.views.social.LikeView;
import com.valrevex.android.views.social.OnLikeToggleListener;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.activityfeed.User;

/**
 * This class is responsible for populating fields in the Status Update layouts, which for a
 * single Status Update.
 */

public abstract class SingleStatusUpdateViewHolder<TStatusUpdate extends StatusUpdate> extends StatusUpdateViewHolder<TStatusUpdate> {

    @BindView(R.id.status_update_likes_text_view)
    TextView likesTextView;

    @BindView(R.id.status_update_comments_text_view)
    TextView commentsTextView;

    @BindView(R.id.status_update_like_view)
    LikeView likeView;

    @BindView(R.id.status_update_comment_view)
    TextView commentView;

    public SingleStatusUpdateViewHolder(final View itemView) {
        super(itemView);

    }

    @Override
    public void setData(Context context, final TStatusUpdate update, boolean isImageDownloadAllowed, final StatusUpdateClickListener listener, final int position) {
        super.setData(context, update, isImageDownloadAllowed, listener, position);

        // Counts below one leave the label empty instead of formatted: 0 gives "", while 3 is
        // passed to the status_update_comments_count format.
        if (update.getCommentCount() < 1) {
            commentsTextView.setText("");
            commentsTextView.setOnClickListener(null);
        } else {
            commentsTextView.setText(String.format(context.getString(R.string.status_update_comments_count), update.getCommentCount()));
            // The listener is only attached when there are comments; otherwise any listener from
            // an earlier binding is cleared along with the text.
            commentsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCommentsClicked(update.getId());
                }
            });
        }

        // Likes follow the same rule as comments, so 0 likes leaves an empty label that cannot be
        // clicked.
        if (update.getLikeCount() < 1) {
            likesTextView.setText("");
            likesTextView.setOnClickListener(null);
        } else {
            likesTextView.setText(String.format(context.getString(R.string.status_update_likes_count), update.getLikeCount()));
            // As with comments, the listener from a previous binding is cleared when the count falls
            // below one.
            likesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLikesClicked(update.getId());
                }
            });
        }

        // The LikeView carries the update id so its toggle callback can report it back; the
        // listener below ignores ids of 0 or less.
        likeView.setStatusUpdateId(update.getId());

        // A positive like id marks the update as liked: the id is stored on the view and the view
        // is selected. Otherwise the id resets to 0 and the selection is cleared, so a reused
        // holder never shows the previous row's like.
        int likeId = update.getLikeId();
        if (likeId > 0) {
            likeView.setLikeId(likeId);

            // Selection is only changed when it differs from the wanted state.
            if (likeView.isSelected() == Boolean.FALSE) {
                likeView.setSelected(true);
            }
        } else {
            likeView.setLikeId(0);

            if (likeView.isSelected()) {
                likeView.setSelected(false);
            }
        }

        // A new toggle listener is set on each bind so that it captures this row's position. A
        // like reports the update id and position, and an unlike also passes the like id supplied
        // by the toggle.
        likeView.setOnLikeToggleListener(new OnLikeToggleListener() {
            @Override
            public void onToggle(final LikeView likeView, final boolean like, final int statusUpdateId, final int commentId, final int statusCommentReplyId, final int likeId) {
                if (statusUpdateId > 0) {
                    if (like) {
                        listener.onLikeClicked(statusUpdateId, position);
                    } else {
                        listener.onUnlikeClicked(statusUpdateId, likeId, position);
                    }
                }
            }
        });

        // The comment button is clickable whatever the comment count and opens commenting for this
        // update's id.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClicked(update.getId());
            }
        });
    }

    /**
     * Gives the base holder the user attached to the update itself.
     */
    @Override
    protected User getUpdateUser(TStatusUpdate update) {
        return update.getUser();
    }
}
