/*
 * Binds the five views the attempt holder reads onto its fields: the user header's avatar image,
 * avatar progress bar, profile name and description, plus the attempt's resource view. It clears
 * them again on unbind. In both directions the parent binder runs first, so inherited fields are
 * bound before these and released before these.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;

public class AggregatedAttemptViewHolder$$ViewBinder<T extends AggregatedAttemptViewHolder>
    extends AggregatedStatusUpdateViewHolder$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The parent's result is cast to InnerUnbinder, so if the parent returned any other Unbinder
    // this line would throw ClassCastException.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from
    // source. castView fails the same way if the found view is not the field's type.
    view = finder.findRequiredView(source, R.id.status_update_user_header_avatar_image_view, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.status_update_user_header_avatar_image_view, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.status_update_user_header_avatar_progress_bar, "field 'avatarProgressBar'");
    target.avatarProgressBar = finder.castView(view, R.id.status_update_user_header_avatar_progress_bar, "field 'avatarProgressBar'");
    view = finder.findRequiredView(source, R.id.status_update_user_header_profile_name_text_view, "field 'profileNameTextView'");
    target.profileNameTextView = finder.castView(view, R.id.status_update_user_header_profile_name_text_view, "field 'profileNameTextView'");
    view = finder.findRequiredView(source, R.id.status_update_user_header_description_text_view, "field 'descriptionTextView'");
    target.descriptionTextView = finder.castView(view, R.id.status_update_user_header_description_text_view, "field 'descriptionTextView'");
    view = finder.findRequiredView(source, R.id.status_update_attempt_resource_view, "field 'resourceView'");
    target.resourceView = finder.castView(view, R.id.status_update_attempt_resource_view, "field 'resourceView'");
    return unbinder;
  }

  /**
   * Supplies this class's InnerUnbinder so that unbinding also clears the five fields added here,
   * not only the parent's.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AggregatedAttemptViewHolder>
      extends AggregatedStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * The parent's unbind runs before these fields are nulled, so the holder keeps no view
     * references once unbinding finishes.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.avatarImageView = null;
      target.avatarProgressBar = null;
      target.profileNameTextView = null;
      target.descriptionTextView = null;
      target.resourceView = null;
    }
  }
}
