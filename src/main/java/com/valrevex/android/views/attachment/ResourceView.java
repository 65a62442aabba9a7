/*
 * Compound view showing an attached resource: it inflates the attached_resource_view layout into
 * itself and keeps references to its title, author, created-by text views and type image. Callers
 * fill those child views through the getters. A click anywhere on the layout's root is passed to a
 * StatusUpdateClickListener together with the stored study aid id.
 */
package com.valrevex.android.views.attachment;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;

public class ResourceView extends FrameLayout
{
    // Data members.
    private int studyAidId;

    // Views.
    private ImageView resourceTypeImageView;
    private TextView titleTextView;
    private TextView authorTextView;
    private TextView createdByTextView;

    // Listeners.
    private StatusUpdateClickListener onClickListener;

    /**
     * Every constructor calls init, so the child views exist however the view is created.
     */
    public ResourceView(Context context)
    {
        super(context);
        init();
    }

    public ResourceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ResourceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public ResourceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ImageView getResourceTypeImageView()
    {
        return resourceTypeImageView;
    }

    /**
     * This only replaces the stored reference; the view that is actually shown in the layout is
     * unchanged.
     */
    public void setResourceTypeImageView(ImageView resourceTypeImageView)
    {
        this.resourceTypeImageView = resourceTypeImageView;
    }

    public TextView getTitleTextView()
    {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView)
    {
        this.titleTextView = titleTextView;
    }

    public TextView getAuthorTextView()
    {
        return authorTextView;
    }

    public void setAuthorTextView(TextView authorTextView)
    {
        this.authorTextView = authorTextView;
    }

    public TextView getCreatedByTextView()
    {
        return createdByTextView;
    }

    public void setCreatedByTextView(TextView createdByTextView)
    {
        this.createdByTextView = createdByTextView;
    }

    public int getStudyAidId()
    {
        return studyAidId;
    }

    /**
     * The id is read when a click happens, so a later change is what the listener receives; until
     * set it is 0.
     */
    public void setStudyAidId(int studyAidId)
    {
        this.studyAidId = studyAidId;
    }

    /**
     * Sets the on click listener of the ResourceView.
     * @param onClickListener The StatusUpdateClickListener to set.
     */
    public void setOnClickListener(StatusUpdateClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }
    /**
     * Initialises the text views and image views using the layout R.layout.attached_resource_view.
     */
    private void init()
    {
        // The layout is attached to this view, so the findViewById calls that follow search inside
        // it.
        inflate(getContext(), R.layout.attached_resource_view, this);

        View rootView = findViewById(R.id.attached_resource_view_layout);
        titleTextView = (TextView)findViewById(R.id.attached_resource_title_text_view);
        resourceTypeImageView = (ImageView)findViewById(R.id.attached_resource_type_image_view);
        authorTextView = (TextView)findViewById(R.id.attached_resource_author_text_view);
        createdByTextView = (TextView)findViewById(R.id.attached_resource_created_by_text_view);

        // Clicks are caught on the inner root layout, and nothing happens when no listener has
        // been set.
        rootView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                if (onClickListener != null)
                    onClickListener.onAttachedResourceClicked(studyAidId);
            }
        });
    }
}
