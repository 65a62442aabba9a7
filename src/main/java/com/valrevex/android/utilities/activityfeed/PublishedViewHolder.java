package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.PublishedStatusUpdate;

/**
 * This class is responsible for populating fields in the Resource Status Update layout.
 */

public class PublishedViewHolder extends ResourceStatusUpdateViewHolder<PublishedStatusUpdate> {

    @BindView(R.id.status_update_published_resource_view)
    ResourceView parentResourceView;

    public PublishedViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void setData(Context context, final PublishedStatusUpdate update, final boolean isImageDownloadAllowed, final StatusUpdateClickListener listener, final int position) {
        super.setData(context, update, isImageDownloadAllowed, listener, position);

        // A published update is expected to always carry a parent resource; a null here throws
        // before the resource view is shown.
        final AttachedResource parentResource = update.getParentResource();
        // The parent resource is read twice; both calls must return the same object, since its
        // type labels the resource view while the view itself is filled from the second call.
        populateResourceView(context, parentResourceView, update.getParentResource(), StudyAidListing.getTypeString(context, parentResource.getType()), listener);
    }

    /**
     * This method executes the logic in setHeader() from the super class and populates
     * unique fields for the Resource Status Update viewholder
     *
     * @param context
     * @param update
     * @param isImageDownloadAllowed
     * @param listener
     */
    @Override
    protected void setHeader(Context context, PublishedStatusUpdate update, boolean isImageDownloadAllowed, StatusUpdateClickListener listener) {
        // The base header runs first so this description text replaces whatever the superclass
        // wrote to the same view.
        super.setHeader(context, update, isImageDownloadAllowed, listener);

        final AttachedResource resource = update.getParentResource();

        String descriptionFormat = context.getString(R.string.status_update_published_resource_label_format);
        // The format string takes one argument, the localized type name of the resource, so the
        // header describes what kind of study aid was published.
        descriptionTextView.setText(String.format(descriptionFormat, StudyAidListing.getTypeString(context, resource.getType())));
    }

}
