/*
 * Shows an aggregated group of attempt updates through one bound resource view rather than a list
 * of child views. setHeader fills the inherited header, then writes a description built from the
 * first child's study-aid type and the number of children. populateChildUpdateLayout takes the
 * first child, fills resourceView through getChildUpdateView and attaches the status-update click
 * listener to it, so later children are not drawn one by one. Both paths read element 0, so the
 * aggregate needs at least one child or get throws IndexOutOfBoundsException.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AggregatedAttemptStatusUpdate;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.AttemptStatusUpdate;

public class AggregatedAttemptViewHolder extends AggregatedStatusUpdateViewHolder<AggregatedAttemptStatusUpdate, AttemptStatusUpdate> {

    @BindView(R.id.status_update_user_header_avatar_image_view)
    ImageView avatarImageView;

    @BindView(R.id.status_update_user_header_avatar_progress_bar)
    ProgressBar avatarProgressBar;

    @BindView(R.id.status_update_user_header_profile_name_text_view)
    TextView profileNameTextView;

    @BindView(R.id.status_update_user_header_description_text_view)
    TextView descriptionTextView;

    @BindView(R.id.status_update_attempt_resource_view)
    ResourceView resourceView;

    public AggregatedAttemptViewHolder(View view, ChildUpdateClickListener childUpdateClickListener, ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener) {
        super(view, childUpdateClickListener, viewAllChildUpdatesClickListener);
    }

    @Override
    protected void setHeader(Context context, AggregatedAttemptStatusUpdate statusUpdate, boolean allowImageDownloads, StatusUpdateClickListener statusUpdateClickListener) {
        super.setHeader(context, statusUpdate, allowImageDownloads, statusUpdateClickListener);
        final String descriptionLabelFormat = context.getString(R.string.status_update_attempted_resource_aggregated_label_format);
        // Only the first child's resource type feeds the label, so an aggregate whose attempts
        // cover several types is described by whichever comes first.
        final AttemptStatusUpdate childStatusUpdate = (AttemptStatusUpdate) statusUpdate.getStatusUpdates().get(0);
        String aidType = StudyAidListing.getTypeString(context, childStatusUpdate.getAttempt().getResource().getType());
        // The format receives the type string first and then the child count: three children give
        // the first attempt's type label and 3.
        descriptionTextView.setText(String.format(descriptionLabelFormat, aidType, statusUpdate.getStatusUpdates().size()));
    }

    @Override
    protected void populateChildUpdateLayout(Context context, AggregatedAttemptStatusUpdate aggregatedStatusUpdate, final StatusUpdateClickListener statusUpdateClickListener, final ChildUpdateClickListener childUpdateClickListener) {
        final AttemptStatusUpdate attemptStatusUpdate = (AttemptStatusUpdate) aggregatedStatusUpdate.getStatusUpdates().get(0);
        // getChildUpdateView returns the shared resourceView field itself, so this cast holds and
        // each bind overwrites its contents and replaces its click listener.
        final ResourceView studyAidMiniView = (ResourceView) getChildUpdateView(context, attemptStatusUpdate);
        studyAidMiniView.setOnClickListener(statusUpdateClickListener);
    }

    @Override
    protected View getChildUpdateView(Context context, AttemptStatusUpdate statusUpdate) {
        final AttachedResource resource = statusUpdate.getAttempt().getResource();

        // Fills the single bound resourceView instead of inflating a new view, and sets it visible
        // whatever visibility a reused holder left on it.
        resourceView.setStudyAidId(resource.getId());
        resourceView.setVisibility(View.VISIBLE);

        resourceView.getTitleTextView().setText(resource.getSafeTitle(context));
        resourceView.getAuthorTextView().setText(resource.getAuthorName());
        final String aidType = StudyAidListing.getTypeString(context, resource.getType());
        // created_by is formatted with the study-aid type string, while the author name goes to
        // its own text view just above.
        resourceView.getCreatedByTextView().setText(String.format(context.getString(R.string.created_by), aidType));
        resourceView.getResourceTypeImageView().setImageDrawable(StudyAidListing.getTypeIcon(context, resource.getType()));

        return resourceView;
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

    /**
     * Returns false for attempts; the child count is already part of the description text written
     * in setHeader.
     */
    @Override
    protected boolean showNumberOfOtherUpdates() {
        return false;
    }
}
