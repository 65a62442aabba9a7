/*
 * Abstract list adapter that turns a list of Comment objects into list rows for a status update's
 * comment thread. For each position, getView inflates the layout from getLayoutResourceId and
 * fills in the avatar, display name, body, relative time, like control, like count and reply
 * button. Subclasses must answer hasCommentButton, and can override getLikeView to attach extra
 * ids to the like control. The click listeners passed to the constructor are kept in fields, and
 * each row's click handlers read those fields when tapped.
 */
package com.valrevex.android.activities.social.comments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.social.comments.fragments.CommentsButtonClickListener;
import com.valrevex.android.activities.social.comments.fragments.LikeCountClickListener;
import com.valrevex.android.activities.social.comments.fragments.ProfileClickListener;
import com.valrevex.android.views.social.LikeView;
import com.valrevex.android.views.social.OnLikeToggleListener;
import com.obdevan.android.library.model.activityfeed.Comment;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.views.FetchableImageView;

import java.util.ArrayList;
import java.util.Date;

public abstract class BaseCommentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Handed to every row's LikeView in getLikeView; a change made through the setter reaches only
     * rows bound afterwards.
     */
    private int statusUpdateId;
    /**
     * Kept by reference, not copied, so getCount and getItem see whatever the caller's list holds
     * at each call.
     */
    private ArrayList<Comment> comments;
    /**
     * Passed to UIUtils.populateAvatarImageView for every avatar, so it decides per row whether
     * the image is fetched.
     */
    private boolean imageDownloadAllowed;

    /**
     * May be null; the row handler checks for null before calling it.
     */
    private ProfileClickListener profileClickListener;
    private OnLikeToggleListener onLikeToggleListener;
    private LikeCountClickListener likeCountClickListener;
    /**
     * When null, the reply button is hidden even if hasCommentButton returns true.
     */
    private CommentsButtonClickListener commentsButtonClickListener;

    public BaseCommentAdapter(Context context, int statusUpdateId, ArrayList<Comment> comments,
                              boolean imageDownloadAllowed, ProfileClickListener profileClickListener,
                              OnLikeToggleListener onLikeToggleListener, LikeCountClickListener likeCountClickListener,
                              CommentsButtonClickListener commentsButtonClickListener) {
        this.context = context;
        this.statusUpdateId = statusUpdateId;
        this.comments = comments;
        this.imageDownloadAllowed = imageDownloadAllowed;
        this.profileClickListener = profileClickListener;
        this.onLikeToggleListener = onLikeToggleListener;
        this.likeCountClickListener = likeCountClickListener;
        this.commentsButtonClickListener = commentsButtonClickListener;
    }

    @Override
    public int getCount() {
        return getComments().size();
    }

    @Override
    public Comment getItem(int position) {
        return getComments().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the comment id. An out-of-range position throws from ArrayList.get.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated from the subclass-chosen layout on each call; that layout must
        // contain every view id looked up below.
        View row = inflater.inflate(getLayoutResourceId(), null);

        // Get item for this position in the list
        final Comment comment = getItem(position);

        // Bind the id so we can find this later
        row.setTag(comment.getId());

        // Highlight the current users comments
        row.setBackgroundResource(userOwnsComment(comment) ? R.drawable.comment_list_item_selector : R.color.comments_background);

        // One handler is shared by the avatar, its progress bar and the name. It captures this
        // row's final comment, so a tap reports that comment author's profile id.
        View.OnClickListener commentProfileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify the profile click listener
                if (profileClickListener != null) {
                    profileClickListener.onProfileClick(comment.getUser().getProfileId());
                }
            }
        };

        // Populate the avatar image view
        FetchableImageView avatarImageView = (FetchableImageView) row.findViewById(R.id.comment_list_item_avatar_image_view);
        ProgressBar avatarProgressBar = (ProgressBar) row.findViewById(R.id.comment_list_item_avatar_progress_bar);
        UIUtils.populateAvatarImageView(getContext(), avatarImageView, avatarProgressBar, isImageDownloadAllowed(),
                comment.getUser().getAvatarUrl());

        avatarImageView.setOnClickListener(commentProfileClickListener);
        // The progress bar is wired too, so a tap still reaches the profile while the avatar is
        // loading.
        avatarProgressBar.setOnClickListener(commentProfileClickListener);

        // Display the users name
        TextView profileNameTextView = (TextView) row.findViewById(R.id.comment_list_item_profile_name_text_view);
        profileNameTextView.setText(comment.getUser().getDisplayName());
        profileNameTextView.setOnClickListener(commentProfileClickListener);

        // Display the comment message
        TextView commentTextView = (TextView) row.findViewById(R.id.comment_list_item_comment_text_view);
        commentTextView.setText(comment.getBody());

        // Display the when
        TextView whenTextView = (TextView) row.findViewById(R.id.comment_list_item_when_text_view);
        // The relative time is worked out against the clock at bind time, and the text changes
        // only when the row is bound again.
        Date now = new Date();
        Date commentDate = DateUtils.getDate(comment.getCreatedAt());
        whenTextView.setText(DateUtils.getDateDifferenceAsString(getContext(), commentDate, now));

        // Configure the like view
        getLikeView(row, comment);

        // Display the like count text view
        TextView likeCountTextView = (TextView) row.findViewById(R.id.comment_list_item_like_count_text_view);
        TextView likeCountBulletTextView = (TextView) row.findViewById(R.id.comment_list_item_like_count_bullet_text_view);

        // Any count below 1 hides both the count and its bullet. For example, 0 hides them, while
        // 3 shows the formatted string with 3 substituted.
        int likeCount = comment.getLikeCount();
        if (likeCount < 1) {

            likeCountTextView.setVisibility(View.GONE);
            likeCountBulletTextView.setVisibility(View.GONE);

        } else {

            // The count is passed as the format argument of the localized likes-count string.
            likeCountTextView.setText(String.format(context.getString(R.string.status_update_likes_count), comment.getLikeCount()));
            // Like the profile and reply listeners, this handler null-checks
            // likeCountClickListener. With a null listener, a tap on a visible count does nothing.
            likeCountTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notify the like count click listener
                    if (likeCountClickListener != null) {
                        likeCountClickListener.onLikeCountClick(comment.getId());
                    }
                }
            });

            // Set to VISIBLE explicitly, so the row never relies on the layout's default
            // visibility.
            likeCountTextView.setVisibility(View.VISIBLE);
            likeCountBulletTextView.setVisibility(View.VISIBLE);

        }

        // Display the reply button
        TextView repliesTextView = (TextView) row.findViewById(R.id.comment_list_item_replies_text_view);

        // Both conditions must hold. ReplyAdapter returns false and passes a null listener, so
        // reply rows never show the button.
        if (hasCommentButton() && commentsButtonClickListener != null) {

            repliesTextView.setVisibility(View.VISIBLE);

            int replyCount = comment.getReplyCount();
            // A count above 0 fills the plural format, so 2 gives that string with 2 in it; 0
            // gives the plain caption with no number.
            String replyText = replyCount > 0
                    ? String.format(getContext().getString(R.string.comments_reply_button_caption_format_plural), replyCount)
                    : getContext().getString(R.string.comments_reply_button_caption_format);

            repliesTextView.setText(replyText);
            repliesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the profile and like-count handlers, this one passes the whole
                    // Comment rather than only an id.
                    commentsButtonClickListener.onCommentsButtonClick(comment);
                }
            });

        } else {
            repliesTextView.setVisibility(View.GONE);
        }

        return row;
    }

    // region Properties

    protected Context getContext() {
        return context;
    }

    protected int getStatusUpdateId() {
        return statusUpdateId;
    }

    protected void setStatusUpdateId(int statusUpdateId) {
        this.statusUpdateId = statusUpdateId;
    }

    protected ArrayList<Comment> getComments() {
        return comments;
    }

    protected boolean isImageDownloadAllowed() {
        return imageDownloadAllowed;
    }

    protected OnLikeToggleListener getOnLikeToggleListener() {
        return onLikeToggleListener;
    }

    protected LikeCountClickListener getLikeCountClickListener() {
        return likeCountClickListener;
    }

    /**
     * The like-count handler reads this field when tapped, so a new listener applies to rows that
     * are already bound.
     */
    protected void setLikeCountClickListener(LikeCountClickListener likeCountClickListener) {
        this.likeCountClickListener = likeCountClickListener;
    }

    protected CommentsButtonClickListener getCommentsButtonClickListener() {
        return commentsButtonClickListener;
    }

    /**
     * Visibility of the reply button is decided at bind time, so switching this listener between
     * null and non-null affects only rows bound later.
     */
    protected void setCommentsButtonClickListener(CommentsButtonClickListener commentsButtonClickListener) {
        this.commentsButtonClickListener = commentsButtonClickListener;
    }

    // endregion

    // region Overridable methods

    protected int getLayoutResourceId() {
        // Subclasses may return another layout, as long as it has all the ids used in getView and
        // getLikeView.
        return R.layout.list_item_comment;
    }

    /**
     * Syncs the like control with the comment. A positive like id marks it selected, and zero or
     * below resets it to 0 and unselected. The control also gets the status update id and the
     * toggle listener, and is returned so subclass overrides can add their own ids.
     */
    protected LikeView getLikeView(View row, Comment comment) {

        LikeView likeView = (LikeView) row.findViewById(R.id.comment_list_item_like_view);

        // Set the like View's like id if one exists
        int likeId = comment.getLikeId();
        if (likeId > 0) {
            likeView.setLikeId(likeId);
            if (likeView.isSelected() == Boolean.FALSE.booleanValue()) {
                likeView.setSelected(true);
            }
        } else {
            likeView.setLikeId(0);
            if (likeView.isSelected()) {
                likeView.setSelected(false);
            }
        }

        likeView.setStatusUpdateId(getStatusUpdateId());
        likeView.setLikeId(comment.getLikeId());
        // Every row's like control shares the one toggle listener given to the constructor.
        likeView.setOnLikeToggleListener(onLikeToggleListener);

        return likeView;
    }

    /**
     * True means the row may show a reply button; it is still hidden when no comments button
     * listener is set.
     */
    protected abstract boolean hasCommentButton();

    // endregion

    private boolean userOwnsComment(Comment comment) {
        // Rows whose author's profile id equals the current profile id get the selector background
        // instead of the plain comments colour.
        return Globals.doesProfileIdEqualCurrentProfileId(comment.getUser().getProfileId());
    }

}
