/*
 * Renders an aggregated set of group share updates. setHeader builds a description from the child
 * count and hands it to the group holder's five-argument setHeader. getChildUpdateView inflates a
 * small icon-and-title view for each child from that child's parent resource.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AggregatedGroupShareStatusUpdate;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.GroupShareStatusUpdate;

public class AggregatedGroupShareViewHolder extends AggregatedGroupStatusUpdateViewHolder<AggregatedGroupShareStatusUpdate, GroupShareStatusUpdate> {

    public AggregatedGroupShareViewHolder(View view, ChildUpdateClickListener childUpdateClickListener, ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener) {
        super(view, childUpdateClickListener, viewAllChildUpdatesClickListener);
    }

    @Override
    protected void setHeader(Context context, AggregatedGroupShareStatusUpdate statusUpdate, boolean allowImageDownloads, StatusUpdateClickListener statusUpdateClickListener) {
        final String descriptionLabelFormat = context.getString(R.string.status_update_pin_to_group_aggregated_label_format);
        // Only the count is formatted in, so with four shares the format receives the single
        // argument 4.
        final String textForDescription = String.format(descriptionLabelFormat, statusUpdate.getStatusUpdates().size());
        super.setHeader(context, statusUpdate, allowImageDownloads, statusUpdateClickListener, textForDescription);
    }

    @Override
    protected View getChildUpdateView(Context context, GroupShareStatusUpdate statusUpdate) {
        // A fresh view is inflated on each call with no parent and attachToRoot false, so the
        // layout root's layout parameters take effect only once the caller adds it to a container.
        final View view = LayoutInflater.from(context).inflate(R.layout.study_aid_mini_view, null, false);
        // The resource shown is the child's parent resource, not something attached to the child
        // itself.
        final AttachedResource resource = statusUpdate.getParentResource();

        final ImageView typeImageView = (ImageView) view.findViewById(R.id.study_aid_mini_view_type_image_view);
        typeImageView.setImageDrawable(StudyAidListing.getTypeIcon(context, resource.getType()));

        final TextView titleTextView = (TextView) view.findViewById(R.id.study_aid_mini_view_title_text_view);
        titleTextView.setText(resource.getSafeTitle(context));
        return view;
    }
}
