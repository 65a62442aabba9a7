/*
 * Binds the group-header and attached-resource views of a GroupStatusUpdateViewHolder to its
 * fields, and clears those fields again on unbind. bind first lets the parent binder fill the
 * fields it handles, then looks up each of this level's views by resource ID in the source and
 * casts it to the field's type. createUnbinder supplies this class's InnerUnbinder, which the cast
 * in bind expects the parent to return. That unbinder first clears the parent's fields and then
 * this level's ten fields.
 */
package com.valrevex.android.utilities.activityfeed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;

import org.apmem.tools.layouts.FlowLayout;

public class GroupStatusUpdateViewHolder$$ViewBinder<T extends GroupStatusUpdateViewHolder> extends SingleStatusUpdateViewHolder$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The parent binding runs first, so the inherited fields are set before these. The cast fails
    // with a ClassCastException if the parent returns any unbinder other than this class's
    // InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // findRequiredView fails the whole bind if the layout lacks this ID, and the quoted field
    // description names the field in the error. castView then checks that the view matches the
    // field's type.
    view = finder.findRequiredView(source, R.id.status_update_group_header_avatar_image_view, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.status_update_group_header_avatar_image_view, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.status_update_group_header_avatar_progress_bar, "field 'avatarProgressBar'");
    target.avatarProgressBar = finder.castView(view, R.id.status_update_group_header_avatar_progress_bar, "field 'avatarProgressBar'");
    view = finder.findRequiredView(source, R.id.status_update_group_header_profile_name_text_view, "field 'profileNameTextView'");
    target.profileNameTextView = finder.castView(view, R.id.status_update_group_header_profile_name_text_view, "field 'profileNameTextView'");
    view = finder.findRequiredView(source, R.id.status_update_group_header_update_in_the_group_text_view, "field 'inTheGroupTextView'");
    target.inTheGroupTextView = finder.castView(view, R.id.status_update_group_header_update_in_the_group_text_view, "field 'inTheGroupTextView'");
    view = finder.findRequiredView(source, R.id.status_update_group_header_header_text_container, "field 'headerTextContainer'");
    target.headerTextContainer = finder.castView(view, R.id.status_update_group_header_header_text_container, "field 'headerTextContainer'");
    // These four attached-resource views use IDs without the group-header prefix, so the layout
    // bound here must contain them as well.
    view = finder.findRequiredView(source, R.id.attached_resource_type_image_view, "field 'attachedResourceTypeImageView'");
    target.attachedResourceTypeImageView = finder.castView(view, R.id.attached_resource_type_image_view, "field 'attachedResourceTypeImageView'");
    view = finder.findRequiredView(source, R.id.attached_resource_title_text_view, "field 'attachedResourceTitleTextView'");
    target.attachedResourceTitleTextView = finder.castView(view, R.id.attached_resource_title_text_view, "field 'attachedResourceTitleTextView'");
    view = finder.findRequiredView(source, R.id.attached_resource_author_text_view, "field 'attachedResourceAuthorTextView'");
    target.attachedResourceAuthorTextView = finder.castView(view, R.id.attached_resource_author_text_view, "field 'attachedResourceAuthorTextView'");
    view = finder.findRequiredView(source, R.id.attached_resource_created_by_text_view, "field 'attachedResourceCreatedByTextView'");
    target.attachedResourceCreatedByTextView = finder.castView(view, R.id.attached_resource_created_by_text_view, "field 'attachedResourceCreatedByTextView'");
    view = finder.findRequiredView(source, R.id.status_update_overflow_image_view, "field 'overflowMenuBtn'");
    target.overflowMenuBtn = finder.castView(view, R.id.status_update_overflow_image_view, "field 'overflowMenuBtn'");
    return unbinder;
  }

  /**
   * Overriding this hook makes the returned unbinder clear this level's fields, not only the
   * parent's.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * The type bound matches the binder's own, so unbind can reach the group-header fields directly.
   */
  protected static class InnerUnbinder<T extends GroupStatusUpdateViewHolder> extends SingleStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * super.unbind runs first and then the ten fields bound above are nulled, so the holder drops
     * its references to the old views.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.avatarImageView = null;
      target.avatarProgressBar = null;
      target.profileNameTextView = null;
      target.inTheGroupTextView = null;
      target.headerTextContainer = null;
      target.attachedResourceTypeImageView = null;
      target.attachedResourceTitleTextView = null;
      target.attachedResourceAuthorTextView = null;
      target.attachedResourceCreatedByTextView = null;
      target.overflowMenuBtn = null;
    }
  }
}
