/*
 * Base for status updates about an attempted resource. The parent fills the shared status layout.
 * Each subclass supplies two things through abstract methods: which resource was attempted and the
 * description text. setData then shows that resource in parentResourceView, labelled with its
 * type, and setHeader writes the description over the header's description view.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;

/**
 * Base view holder for status updates about an attempted resource.
 */
public abstract class BaseAttemptViewHolder<TAttemptStatusUpdate extends StatusUpdate>
        extends ResourceStatusUpdateViewHolder<TAttemptStatusUpdate> {

    /**
     * The view that displays the attempted resource, separate from any resource views the parent
     * manages.
     */
    @BindView(R.id.status_update_attempt_resource_view)  ResourceView parentResourceView;

    public BaseAttemptViewHolder(View v) {
        super(v);
    }

    @Override public void setData(Context context, TAttemptStatusUpdate statusItem,
            boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position) {
        // The parent runs first, so the shared parts of the item are in place before the attempt's
        // resource view is filled.
        super.setData(context, statusItem, isImageDownloadAllowed, listener, position);

        AttachedResource attemptedResource = getAttemptedResource(statusItem);

        // The label is the attempted resource's own type string, from the same resource passed in.
        populateResourceView(context, parentResourceView, attemptedResource,
                StudyAidListing.getTypeString(context, attemptedResource.getType()), listener);
    }

    @Override protected void setHeader(Context context, TAttemptStatusUpdate statusItem,
            boolean isImageDownloadAllowed, StatusUpdateClickListener listener) {
        super.setHeader(context, statusItem, isImageDownloadAllowed, listener);

        // This runs after the parent's header work, so the subclass text is the last value written
        // to descriptionTextView.
        descriptionTextView.setText(getDescriptionText(context, statusItem));
    }

    /**
     * Must return a resource for every item, since its type is read straight away in setData.
     */
    protected abstract AttachedResource getAttemptedResource(TAttemptStatusUpdate statusItem);

    protected abstract String getDescriptionText(Context context, TAttemptStatusUpdate statusItem);
}
