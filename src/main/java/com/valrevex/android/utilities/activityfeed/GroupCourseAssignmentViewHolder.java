/*
 * Shows a group status update about a course assignment. setData fills the shared group layout
 * first. It then wraps the item's course in an AttachedResource and shows it in resourceView, or
 * hides that view when there is no course. The header passes a fixed label to the group header
 * code. populateResourceView adds a click on the resource layout that reports the course id to the
 * listener.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.GroupCourseAssignmentUpdate;
import com.obdevan.android.library.model.courses.Course;

/**
 * View holder group course assignment share status updates.
 */
public class GroupCourseAssignmentViewHolder extends GroupStatusUpdateViewHolder<GroupCourseAssignmentUpdate> {
    /**
     * Shown or hidden on every setData, depending on whether the item has a course.
     */
    @BindView(R.id.status_update_group_share_resource_view)  ResourceView resourceView;

    public GroupCourseAssignmentViewHolder(View v) {
        super(v);
    }

    @Override public void setData(Context context, GroupCourseAssignmentUpdate statusItem,
            boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position) {
        super.setData(context, statusItem, isImageDownloadAllowed, listener, position);
        Course course = statusItem.getAttachedCourse();
        // A feed item without a course has nothing to show in the resource view.
        if (course == null) {
            resourceView.setVisibility(View.GONE);
            return;
        }
        // Holders are recycled, so a view hidden for an earlier item without a course must be made
        // visible again here.
        resourceView.setVisibility(View.VISIBLE);
        // Wrapping the course lets the shared resource-view code display it like any other
        // attached resource.
        AttachedResource parentResource = new AttachedResource(course);
        populateResourceView(context, resourceView, parentResource,
                context.getString(R.string.course_label), listener);
    }

    @Override protected void setHeader(Context context, GroupCourseAssignmentUpdate statusItem,
            boolean isImageDownloadAllowed, StatusUpdateClickListener listener) {
        // The resource string is handed to the parent as the header text without any arguments
        // being formatted into it.
        String pinnedTextFormat =
                context.getString(R.string.course_assignment_label);
        super.setHeader(context, statusItem, isImageDownloadAllowed, listener, pinnedTextFormat);
    }

    /**
     * Set resource view data.
     *
     * @param context            The context
     * @param resourceView       The resource view
     * @param attachedResource   The resource
     * @param resourceTypeString The resource type label
     * @param listener           The click listener
     */
    @Override
    protected void populateResourceView(final Context context,
            ResourceView resourceView,
            final AttachedResource attachedResource,
            String resourceTypeString,
            final StatusUpdateClickListener listener) {
        super.populateResourceView(context, resourceView, attachedResource, resourceTypeString, listener);
        // Set after the parent call, so this listener is the one left on the layout. Tapping
        // reports the attached resource's id, which is the course's id, to onCourseClicked.
        View resourceLayout = resourceView.findViewById(R.id.attached_resource_view_layout);
        resourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onCourseClicked(attachedResource.getId());
            }
        });
    }
}
