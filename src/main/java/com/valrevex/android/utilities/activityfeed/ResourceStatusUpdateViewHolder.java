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
import com.obdevan.android.library.model.activityfeed.StatusUpdate;

/**
 * This class is responsible for populating fields in the Resource Status Update layout.
 */

public abstract class ResourceStatusUpdateViewHolder<TResourceStatusUpdate extends StatusUpdate> extends SingleStatusUpdateViewHolder<TResourceStatusUpdate> {

    @BindView(R.id.status_update_user_header_profile_name_text_view)
    TextView profileNameTextView;

    @BindView(R.id.status_update_user_header_avatar_progress_bar)
    ProgressBar avatarProgressBar;

    @BindView(R.id.status_update_user_header_avatar_image_view)
    ImageView avatarImageView;

    @BindView(R.id.status_update_user_header_description_text_view)
    TextView descriptionTextView;

    @BindView(R.id.attached_resource_type_image_view)
    ImageView parentResourceTypeImageView;

    @BindView(R.id.attached_resource_title_text_view)
    TextView parentResourceTitleTextView;

    @BindView(R.id.attached_resource_author_text_view)
    TextView parentResourceAuthorTextView;

    @BindView(R.id.attached_resource_created_by_text_view)
    TextView parentResourceCreatedByTextView;

    public ResourceStatusUpdateViewHolder(View itemView) {
        super(itemView);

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
     * Unlike the other getters this one overrides nothing; subclasses may reach the field directly
     * as well.
     */
    protected TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    /**
     * Populate all the features for the Resource associated with the Status Update for both
     * the Published and Saved Status Updates, so the code is not duplicated.
     *
     * @param context Context to use Android resources and it's features.
     * @param resourceView The resourceView that is being populated.
     * @param parentResource The parent Resource of either the Published or Saved Status Update.
     * @param type The resourceType of either the Published or Saved Status Update associated parent resource.
     * @param listener
     */
    protected void populateResourceView(final Context context, ResourceView resourceView, final AttachedResource parentResource, final String type, final StatusUpdateClickListener listener) {
        // The id is set before the click listener so a click reports the resource being shown.
        resourceView.setStudyAidId(parentResource.getId());
        // Views are recycled, so visibility is set each time in case a previous binding hid it.
        resourceView.setVisibility(View.VISIBLE);

        resourceView.setOnClickListener(listener);

        parentResourceTitleTextView.setText(parentResource.getSafeTitle(context));
        parentResourceAuthorTextView.setText(parentResource.getAuthorFullName());
        // The created by format takes the type label passed in rather than the author name, for
        // example a type label placed into the localized created by text.
        parentResourceCreatedByTextView.setText(String.format(context.getString(R.string.created_by), type));
        // The icon comes from the resource's own type, not from the type string argument, so both
        // should describe the same resource.
        parentResourceTypeImageView.setImageDrawable(StudyAidListing.getTypeIcon(context, parentResource.getType()));
    }
}
