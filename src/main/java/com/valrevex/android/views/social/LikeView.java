/*
 * Toggleable like button built on the view's selected state. It inflates the like_view layout,
 * recolours its icon through AnimationHelper whenever the selection changes, and stores the ids of
 * the status update, comment, reply and like it belongs to. A click flips the selection and passes
 * the new state with all four ids to an OnLikeToggleListener. setLikeId also drives the selection,
 * so binding a stored like shows the icon as selected.
 */
package com.valrevex.android.views.social;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.utilities.animation.AnimationHelper;

public class LikeView extends RelativeLayout
{
    // Constants.
    private final int SELECTED_COLOUR = getContext().getResources().getColor(R.color.flashcard_blue);

    // Data members.
    private int statusUpdateId;
    private int commentId;
    private int replyId;
    private int likeId;

    // Listeners.
    private OnLikeToggleListener onLikeToggleListener;

    // Views.
    private ImageView imageView;
    private TextView textView;

    public LikeView(Context context)
    {
        super(context);

        init();
    }

    public LikeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(21)
    public LikeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    public int getStatusUpdateId()
    {
        return statusUpdateId;
    }

    public void setStatusUpdateId(int statusUpdateId)
    {
        this.statusUpdateId = statusUpdateId;
    }

    public int getCommentId()
    {
        return commentId;
    }

    public void setCommentId(int commentId)
    {
        this.commentId = commentId;
    }

    public int getReplyId()
    {
        return replyId;
    }

    public void setReplyId(int replyId)
    {
        this.replyId = replyId;
    }

    public int getLikeId()
    {
        return likeId;
    }

    public void setLikeId(int likeId)
    {
        // A positive id selects and 0 deselects, and only when the state differs, which avoids a
        // needless recolour; negative ids leave the state alone. For example, setLikeId(5) on an
        // unselected view selects it.
        this.likeId = likeId;

        if (likeId > 0 && !isLiked())
            setSelected(true);
        else if (likeId == 0 && isLiked())
            setSelected(false);
    }

    /**
     * Sets the on toggle listener of the like view.
     * @param onLikeToggleListener The listener to set.
     */
    public void setOnLikeToggleListener(OnLikeToggleListener onLikeToggleListener)
    {
        this.onLikeToggleListener = onLikeToggleListener;
    }

    /**
     * Returns whether the like view is liked.
     * @return True if the like view is liked, otherwise false.
     */
    public boolean isLiked()
    {
        // Liked and selected are the same state, so a direct setSelected call also changes
        // isLiked.
        return isSelected();
    }

    /**
     * Sets the selected state of the like view and colours the image view.
     * @param selected The selected state of the like view.
     */
    @Override
    public void setSelected(boolean selected)
    {
        // The selected state is set before animating so that isLiked already reports the new
        // value.
        super.setSelected(selected);

        // The last argument is true when deselecting and is passed through to AnimationHelper
        // unchanged.
        AnimationHelper.animateImageViewColour(imageView, SELECTED_COLOUR, 200, !selected);
    }

    /**
     * Initialises the image view and text view
     */
    private void init()
    {
        inflate(getContext(), R.layout.like_view, this);

        View rootView = findViewById(R.id.like_view_layout);
        imageView = (ImageView)findViewById(R.id.like_image_view);
        textView = (TextView)findViewById(R.id.like_text_view);

        rootView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                // The state is flipped before the listener runs so that the listener receives the
                // new value.
                setSelected(!isSelected());

                if (onLikeToggleListener != null)
                    onLikeToggleListener.onToggle(LikeView.this, isLiked(), getStatusUpdateId(), getCommentId(), getReplyId(), getLikeId());
            }
        });
    }
}
