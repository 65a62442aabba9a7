/*
 * Binds the four user header views of the published-aggregate holder to its fields: avatar image,
 * avatar progress bar, profile name and description. This happens after the parent binder binds
 * its own fields, and on unbind these are nulled after the parent's.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;

public class AggregatedPublishedViewHolder$$ViewBinder<T extends AggregatedPublishedViewHolder>
    extends AggregatedStatusUpdateViewHolder$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast needs the parent's bind to return an InnerUnbinder, otherwise it throws
    // ClassCastException.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // Each findRequiredView fails with a message naming the quoted field when that id is missing
    // from source.
    view = finder.findRequiredView(source, R.id.status_update_user_header_avatar_image_view, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.status_update_user_header_avatar_image_view, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.status_update_user_header_avatar_progress_bar, "field 'avatarProgressBar'");
    target.avatarProgressBar = finder.castView(view, R.id.status_update_user_header_avatar_progress_bar, "field 'avatarProgressBar'");
    view = finder.findRequiredView(source, R.id.status_update_user_header_profile_name_text_view, "field 'profileNameTextView'");
    target.profileNameTextView = finder.castView(view, R.id.status_update_user_header_profile_name_text_view, "field 'profileNameTextView'");
    view = finder.findRequiredView(source, R.id.status_update_user_header_description_text_view, "field 'descriptionTextView'");
    target.descriptionTextView = finder.castView(view, R.id.status_update_user_header_description_text_view, "field 'descriptionTextView'");
    return unbinder;
  }

  /**
   * Returns this class's InnerUnbinder so its unbind clears these four fields as well as the
   * parent's.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AggregatedPublishedViewHolder>
      extends AggregatedStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // Parent fields are cleared first, then the four declared here.
      super.unbind(target);
      target.avatarImageView = null;
      target.avatarProgressBar = null;
      target.profileNameTextView = null;
      target.descriptionTextView = null;
    }
  }
}
