/*
 * Shows an aggregate of published-resource updates. setHeader fills the inherited header, then a
 * description containing the number of children. getChildUpdateView inflates one icon-and-title
 * view per child from the child's parent resource. The three getters hand the bound user header
 * views to the parent class.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AggregatedPublishedStatusUpdate;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.PublishedStatusUpdate;

public class AggregatedPublishedViewHolder extends AggregatedStatusUpdateViewHolder<AggregatedPublishedStatusUpdate, PublishedStatusUpdate> {

    @BindView(R.id.status_update_user_header_avatar_image_view)
    ImageView avatarImageView;

    @BindView(R.id.status_update_user_header_avatar_progress_bar)
    ProgressBar avatarProgressBar;

    @BindView(R.id.status_update_user_header_profile_name_text_view)
    TextView profileNameTextView;

    @BindView(R.id.status_update_user_header_description_text_view)
    TextView descriptionTextView;

    public AggregatedPublishedViewHolder(View view, ChildUpdateClickListener childUpdateClickListener, ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener) {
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
    protected void setHeader(Context context, AggregatedPublishedStatusUpdate statusUpdate, boolean allowImageDownloads, StatusUpdateClickListener statusUpdateClickListener) {
        // The description is written after the parent's header work, and only the count goes into
        // it: with five children the format receives 5.
        super.setHeader(context, statusUpdate, allowImageDownloads, statusUpdateClickListener);
        final String descriptionLabelFormat = context.getString(R.string.status_update_published_resource_aggregated_label_format);
        descriptionTextView.setText(String.format(descriptionLabelFormat, statusUpdate.getStatusUpdates().size()));
    }

    @Override
    protected View getChildUpdateView(Context context, PublishedStatusUpdate statusUpdate) {
        // Every call inflates a new view with no parent and attachToRoot false, so the caller must
        // add it to a container, and the root's layout parameters apply only then.
        final View view = LayoutInflater.from(context).inflate(R.layout.study_aid_mini_view, null, false);
        // Both the icon and the title come from this parent resource's type and safe title.
        final AttachedResource resource = statusUpdate.getParentResource();

        final ImageView typeImageView = (ImageView) view.findViewById(R.id.study_aid_mini_view_type_image_view);
        typeImageView.setImageDrawable(StudyAidListing.getTypeIcon(context, resource.getType()));

        final TextView titleTextView = (TextView) view.findViewById(R.id.study_aid_mini_view_title_text_view);
        titleTextView.setText(resource.getSafeTitle(context));
        return view;
    }
}
