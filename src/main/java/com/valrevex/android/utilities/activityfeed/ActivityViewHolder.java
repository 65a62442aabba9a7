/*
 * Generic RecyclerView holder that all feed item holders extend, typed by the feed item they
 * display. The constructor does not call initialise, so ButterKnife-bound fields stay null until
 * initialise runs; it must come before setData.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.obdevan.android.library.model.ActivityFeedItem;

public abstract class ActivityViewHolder<TActivityFeedItem extends ActivityFeedItem>
        extends RecyclerView.ViewHolder {

    public ActivityViewHolder(View v) {
        super(v);
    }

    public void initialise(View v) {
        ButterKnife.bind(this, v);
    }

    /**
     * Fills the bound views from one feed item; position is the adapter position of that item.
     */
    public abstract void setData(Context context, TActivityFeedItem statusItem,
            boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position);
}
