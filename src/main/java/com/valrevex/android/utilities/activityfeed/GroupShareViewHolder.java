/*
 * Shows a group status update about a shared resource. The item's parent resource drives both
 * parts of the display. setData shows it in resourceView, labelled with its type. setHeader
 * formats that same type label into a resource string and passes the result to the group header
 * code.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.GroupShareStatusUpdate;

/**
 * View holder group share status updates.
 */
public class GroupShareViewHolder extends GroupStatusUpdateViewHolder<GroupShareStatusUpdate> {
    @BindView(R.id.status_update_group_share_resource_view)  ResourceView resourceView;

    public GroupShareViewHolder(View v) {
        super(v);
    }

    @Override public void setData(Context context, GroupShareStatusUpdate statusItem,
            boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position) {
        super.setData(context, statusItem, isImageDownloadAllowed, listener, position);

        // Its type is read straight away, so this holder expects every item to carry a parent
        // resource.
        AttachedResource parentResource = statusItem.getParentResource();

        populateResourceView(context, resourceView, parentResource,
                StudyAidListing.getTypeString(context, parentResource.getType()), listener);
    }

    @Override protected void setHeader(Context context, GroupShareStatusUpdate statusItem,
            boolean isImageDownloadAllowed, StatusUpdateClickListener listener) {
        AttachedResource parentResource = statusItem.getParentResource();

        String pinnedTextFormat =
                context.getString(R.string.status_update_group_share_description_label_format);

        // The format receives exactly one argument, the parent resource's type label.
        String pinnedText = String.format(pinnedTextFormat,
                StudyAidListing.getTypeString(context, parentResource.getType()));

        // Unlike the course assignment holder, the text passed on here is already formatted.
        super.setHeader(context, statusItem, isImageDownloadAllowed, listener, pinnedText);
    }
}
