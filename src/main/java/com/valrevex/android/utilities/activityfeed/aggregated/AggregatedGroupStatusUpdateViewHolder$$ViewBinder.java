/*
 * Binds the group header views of a group aggregate holder to its fields: avatar image, avatar
 * progress bar, profile name, the in-the-group text and the header text container. It nulls them
 * again on unbind. The parent binder runs first in both directions, so inherited fields are bound
 * before these and cleared before these.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;

import org.apmem.tools.layouts.FlowLayout;

public class AggregatedGroupStatusUpdateViewHolder$$ViewBinder<T extends AggregatedGroupStatusUpdateViewHolder>
    extends AggregatedStatusUpdateViewHolder$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // Cast to this class's InnerUnbinder; if the parent's bind returned a different Unbinder this
    // would throw ClassCastException.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.status_update_group_header_avatar_image_view, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.status_update_group_header_avatar_image_view, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.status_update_group_header_avatar_progress_bar, "field 'avatarProgressBar'");
    target.avatarProgressBar = finder.castView(view, R.id.status_update_group_header_avatar_progress_bar, "field 'avatarProgressBar'");
    view = finder.findRequiredView(source, R.id.status_update_group_header_profile_name_text_view, "field 'profileNameTextView'");
    target.profileNameTextView = finder.castView(view, R.id.status_update_group_header_profile_name_text_view, "field 'profileNameTextView'");
    view = finder.findRequiredView(source, R.id.status_update_group_header_update_in_the_group_text_view, "field 'inTheGroupTextView'");
    target.inTheGroupTextView = finder.castView(view, R.id.status_update_group_header_update_in_the_group_text_view, "field 'inTheGroupTextView'");
    // The container is cast to FlowLayout. castView fails naming 'headerTextContainer' if the
    // layout puts another view type under this id, and findRequiredView fails the same way if the
    // id is missing.
    view = finder.findRequiredView(source, R.id.status_update_group_header_header_text_container, "field 'headerTextContainer'");
    target.headerTextContainer = finder.castView(view, R.id.status_update_group_header_header_text_container, "field 'headerTextContainer'");
    return unbinder;
  }

  /**
   * Returns this class's unbinder so the five group header fields are released together with the
   * parent's.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AggregatedGroupStatusUpdateViewHolder>
      extends AggregatedStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
      target.avatarImageView = null;
      target.avatarProgressBar = null;
      target.profileNameTextView = null;
      target.inTheGroupTextView = null;
      target.headerTextContainer = null;
    }
  }
}
