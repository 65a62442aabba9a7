package com.valrevex.android.views.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;

/**
 * Compound view showing an attached poll. Its child views (attached_poll_view_layout with
 * attached_poll_title_text_view) are declared inside it in the layouts. A click reports the stored
 * position to the registered listener.
 */
public class PollView extends FrameLayout
{
    // Data members.
    private int position;

    // Views.
    private TextView titleTextView;

    // Listeners.
    private StatusUpdateClickListener onClickListener;

    public PollView(Context context)
    {
        super(context);
        init();
    }

    public PollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Children declared in XML exist only from here; the constructors cannot find them.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        titleTextView = (TextView) findViewById(R.id.attached_poll_title_text_view);
    }

    public TextView getTitleTextView()
    {
        // The lookup is repeated for callers that arrive before inflation finishes. This is still
        // null when there is no such child.
        if (titleTextView == null)
            titleTextView = (TextView) findViewById(R.id.attached_poll_title_text_view);
        return titleTextView;
    }

    /**
     * Read at click time, so the value current when the user taps is the one reported.
     */
    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Sets the on click listener of the PollView.
     * @param onClickListener The StatusUpdateClickListener to set.
     */
    public void setOnClickListener(StatusUpdateClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    private void init()
    {
        // The handler reads onClickListener and position when clicked, so setting them later
        // still takes effect. With no listener set, clicks are ignored.
        super.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (onClickListener != null)
                    onClickListener.onAttachedPollClicked(position);
            }
        });
    }
}
