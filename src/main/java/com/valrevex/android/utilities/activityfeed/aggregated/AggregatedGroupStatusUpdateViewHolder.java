/*
 * Base holder for aggregates posted in a group, whose header shows the first child's user and the
 * group. It supplies the bound group header views to the parent through the three getters. Its
 * five-argument setHeader runs the parent's header setup, then hands the user, group, views, click
 * listener, group-name flag and description to GroupHeaderDecorator. Subclasses either override
 * the four-argument setHeader to compute a description and call the five-argument form, or keep
 * the default, which passes an empty description.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.GroupHeaderDecorator;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.obdevan.android.library.model.activityfeed.AggregatedGroupStatusUpdate;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.activityfeed.User;

import org.apmem.tools.layouts.FlowLayout;

public abstract class AggregatedGroupStatusUpdateViewHolder<TAggregatedGroupStatusUpdate extends AggregatedGroupStatusUpdate, TChildStatusUpdate extends StatusUpdate> extends AggregatedStatusUpdateViewHolder<TAggregatedGroupStatusUpdate, TChildStatusUpdate> {

    @BindView(R.id.status_update_group_header_avatar_image_view)
    ImageView avatarImageView;

    @BindView(R.id.status_update_group_header_avatar_progress_bar)
    ProgressBar avatarProgressBar;

    @BindView(R.id.status_update_group_header_profile_name_text_view)
    TextView profileNameTextView;

    @BindView(R.id.status_update_group_header_update_in_the_group_text_view)
    TextView inTheGroupTextView;

    /**
     * Passed to GroupHeaderDecorator together with the profile name and in-the-group text views.
     */
    @BindView(R.id.status_update_group_header_header_text_container)
    FlowLayout headerTextContainer;

    public AggregatedGroupStatusUpdateViewHolder(View view, ChildUpdateClickListener childUpdateClickListener, ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener) {
        super(view, childUpdateClickListener, viewAllChildUpdatesClickListener);
    }

    @Override
    protected TextView getProfileNameTextView() {
        return profileNameTextView;
    }

    @Override
    protected ProgressBar getAvatarProgressBar() {
        return avatarProgressBar;
    }

    @Override
    protected ImageView getAvatarImageView() {
        return avatarImageView;
    }

    @Override
    protected void setHeader(Context context, TAggregatedGroupStatusUpdate statusUpdate, boolean allowImageDownloads, StatusUpdateClickListener statusUpdateClickListener) {
        setHeader(context, statusUpdate, allowImageDownloads, statusUpdateClickListener, "");
    }

    protected void setHeader(Context context, TAggregatedGroupStatusUpdate statusUpdate, boolean allowImageDownloads, StatusUpdateClickListener statusUpdateClickListener, String textForDescription) {
        // super here is AggregatedStatusUpdateViewHolder's four-argument setHeader, not this
        // class's override, so the call does not loop back into the delegation above.
        super.setHeader(context, statusUpdate, allowImageDownloads, statusUpdateClickListener);
        // The header user comes from the first child, so the aggregate must not be empty.
        final User user = statusUpdate.getStatusUpdates().get(0).getUser();
        // Whether the group name appears is decided by the aggregate's showGroupName flag, not by
        // this holder.
        GroupHeaderDecorator.decorate(context, user, statusUpdate.getGroup(), headerTextContainer, profileNameTextView, inTheGroupTextView, statusUpdateClickListener, statusUpdate.showGroupName(), textForDescription);
    }
}
