/*
 * Abstract base holder for group status updates in the activity feed. It holds the group-header
 * views and the attached-resource card views. It hands the avatar and name views to the parent
 * through getter overrides. Its header step runs the parent's header setup and then
 * GroupHeaderDecorator with an action text, and the four-argument overload passes an empty action
 * text. Subclasses call populateResourceView to fill the resource card from an AttachedResource,
 * supplying their own type label.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.GroupStatusUpdate;

import org.apmem.tools.layouts.FlowLayout;

/**
 * ViewHolder responsible for displaying groupStatusUpdates in the activity feed
 */
public abstract class GroupStatusUpdateViewHolder<TGroupStatusUpdate extends GroupStatusUpdate> extends SingleStatusUpdateViewHolder<TGroupStatusUpdate>
{

    @BindView(R.id.status_update_group_header_profile_name_text_view)
    TextView profileNameTextView;

    @BindView(R.id.status_update_group_header_avatar_progress_bar)
    ProgressBar avatarProgressBar;

    @BindView(R.id.status_update_group_header_avatar_image_view)
    ImageView avatarImageView;

    @BindView(R.id.status_update_group_header_update_in_the_group_text_view)
    TextView inTheGroupTextView;

    /**
     * The FlowLayout that GroupHeaderDecorator receives along with the profile name and "in the
     * group" text views.
     */
    @BindView(R.id.status_update_group_header_header_text_container)
    FlowLayout headerTextContainer;


    /**
     * Bound here but used by subclasses, which decide when the overflow button is shown.
     */
    @BindView(R.id.status_update_overflow_image_view)
    ImageView overflowMenuBtn;

    /**
     * The {@link ImageView} for attached resource type
     */
    @BindView(R.id.attached_resource_type_image_view)
    ImageView attachedResourceTypeImageView;

    /**
     * The {@link TextView} for attached resource
     */
    @BindView(R.id.attached_resource_title_text_view)
    TextView attachedResourceTitleTextView;

    /**
     * The {@link TextView} for attached resource author
     */
    @BindView(R.id.attached_resource_author_text_view)
    TextView attachedResourceAuthorTextView;

    /**
     * The {@link TextView} for attached resource "created by" text
     */
    @BindView(R.id.attached_resource_created_by_text_view)
    TextView attachedResourceCreatedByTextView;

    public GroupStatusUpdateViewHolder(View itemView)
    {
        super(itemView);
    }

    /**
     * These three overrides hand the parent class the group-header views. Parent code that asks
     * for the profile name, avatar progress bar or avatar image therefore gets the views bound
     * here.
     */
    @Override
    protected TextView getProfileNameTextView()
    {
        return profileNameTextView;
    }

    @Override
    protected ProgressBar getAvatarProgressBar()
    {
        return avatarProgressBar;
    }

    @Override
    protected ImageView getAvatarImageView()
    {
        return avatarImageView;
    }

    /**
     * Runs the parent's four-argument setHeader explicitly through super and not this class's
     * overload, so a subclass that overrides the four-argument version and calls this one does not
     * loop. GroupHeaderDecorator then lays out the user, the group, the showGroupName flag and
     * actionText in the header views.
     */
    protected void setHeader(Context context, TGroupStatusUpdate groupStatusUpdate, boolean isImageDownloadAllowed, StatusUpdateClickListener listener, String actionText)
    {
        super.setHeader(context, groupStatusUpdate, isImageDownloadAllowed, listener);

        GroupHeaderDecorator.decorate(context, groupStatusUpdate.getUser(), groupStatusUpdate.getGroup(), headerTextContainer, profileNameTextView, inTheGroupTextView, listener, groupStatusUpdate.showGroupName(), actionText);
    }

    protected void setHeader(Context context, TGroupStatusUpdate groupStatusUpdate, boolean isImageDownloadAllowed, StatusUpdateClickListener listener)
    {
        // An empty action text is the default. Subclasses override this overload to pass their own
        // label.
        setHeader(context, groupStatusUpdate, isImageDownloadAllowed, listener, "");
    }

    /**
     * Shows the attached resource view and fills in its title, author, type text and type icon
     */
    protected void populateResourceView(Context context, ResourceView attachedResourceView, AttachedResource attachedResource, String type, StatusUpdateClickListener listener)
    {
        // The card takes the resource ID and the shared click listener, so a tap can be tied back
        // to this resource.
        attachedResourceView.setStudyAidId(attachedResource.getId());
        attachedResourceView.setVisibility(View.VISIBLE);
        attachedResourceView.setOnClickListener(listener);

        attachedResourceTitleTextView.setText(attachedResource.getSafeTitle(context));
        attachedResourceAuthorTextView.setText(attachedResource.getAuthorName());
        // The caller's type label fills the created_by string resource through String.format, so
        // that resource needs a placeholder that takes a string. The icon on the next line comes
        // from attachedResource.getType() and not from this label.
        attachedResourceCreatedByTextView.setText(String.format(context.getString(R.string.created_by), type));
        attachedResourceTypeImageView.setImageDrawable(StudyAidListing.getTypeIcon(context, attachedResource.getType()));
    }
}
