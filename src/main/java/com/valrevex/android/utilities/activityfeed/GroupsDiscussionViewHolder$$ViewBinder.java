/*
 * Binds the group-discussion views of a GroupsDiscussionViewHolder (title, body, attached image,
 * poll, resource card and the URL preview block) and clears them on unbind. bind calls the
 * group-status-update binder, which in turn calls its own parent, so one call fills fields at all
 * three levels before this level's thirteen lookups run. createUnbinder returns this class's
 * InnerUnbinder, whose unbind clears the parent levels first and then this level's fields. Every
 * lookup here is required, so the layout must contain every listed ID.
 */
package com.valrevex.android.utilities.activityfeed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.PollView;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.views.EllipsizingTextView;

public class GroupsDiscussionViewHolder$$ViewBinder<T extends GroupsDiscussionViewHolder> extends GroupStatusUpdateViewHolder$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast expects the parent chain to return this class's InnerUnbinder. The createUnbinder
    // override below is what provides it.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // Each required lookup fails the bind, with the quoted field name in the message, if the ID is
    // absent or the view's type does not match the field.
    view = finder.findRequiredView(source, R.id.status_update_group_discussion_title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.status_update_group_discussion_title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.status_update_group_discussion_body_text_view, "field 'bodyTextView'");
    target.bodyTextView = finder.castView(view, R.id.status_update_group_discussion_body_text_view, "field 'bodyTextView'");
    view = finder.findRequiredView(source, R.id.status_update_group_discussion_attached_image_view, "field 'attachedImageView'");
    target.attachedImageView = finder.castView(view, R.id.status_update_group_discussion_attached_image_view, "field 'attachedImageView'");
    view = finder.findRequiredView(source, R.id.status_update_group_discussion_attached_poll_view, "field 'attachedPollView'");
    target.attachedPollView = finder.castView(view, R.id.status_update_group_discussion_attached_poll_view, "field 'attachedPollView'");
    view = finder.findRequiredView(source, R.id.attached_poll_title_text_view, "field 'attachedPollTitleTextView'");
    target.attachedPollTitleTextView = finder.castView(view, R.id.attached_poll_title_text_view, "field 'attachedPollTitleTextView'");
    view = finder.findRequiredView(source, R.id.status_update_group_discussion_attached_resource_view, "field 'attachedResourceView'");
    target.attachedResourceView = finder.castView(view, R.id.status_update_group_discussion_attached_resource_view, "field 'attachedResourceView'");
    // The URL preview block and its parts use short IDs such as info_wrap, title, url and
    // urlDescription. All of them are looked up in the same source as the rest of the row.
    view = finder.findRequiredView(source, R.id.status_update_url_preview, "field 'urlPreviewLayout'");
    target.urlPreviewLayout = finder.castView(view, R.id.status_update_url_preview, "field 'urlPreviewLayout'");
    view = finder.findRequiredView(source, R.id.info_wrap, "field 'infoWrap'");
    target.infoWrap = finder.castView(view, R.id.info_wrap, "field 'infoWrap'");
    view = finder.findRequiredView(source, R.id.image_post, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_post, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'urlTitleTextView'");
    target.urlTitleTextView = finder.castView(view, R.id.title, "field 'urlTitleTextView'");
    view = finder.findRequiredView(source, R.id.backupUrl, "field 'backupUrlTextView'");
    target.backupUrlTextView = finder.castView(view, R.id.backupUrl, "field 'backupUrlTextView'");
    view = finder.findRequiredView(source, R.id.url, "field 'urlTextView'");
    target.urlTextView = finder.castView(view, R.id.url, "field 'urlTextView'");
    view = finder.findRequiredView(source, R.id.urlDescription, "field 'urlDescriptionTextView'");
    target.urlDescriptionTextView = finder.castView(view, R.id.urlDescription, "field 'urlDescriptionTextView'");
    return unbinder;
  }

  /**
   * Returning the subclass unbinder is what lets one unbind call clear the discussion fields as
   * well as the inherited header fields.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Extends the group-status-update unbinder, so the chain of super.unbind calls covers every
   * level.
   */
  protected static class InnerUnbinder<T extends GroupsDiscussionViewHolder> extends GroupStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * super.unbind clears the inherited header and resource fields, then the thirteen discussion
     * fields are nulled so the holder keeps no views from the unbound layout.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.titleTextView = null;
      target.bodyTextView = null;
      target.attachedImageView = null;
      target.attachedPollView = null;
      target.attachedPollTitleTextView = null;
      target.attachedResourceView = null;
      target.urlPreviewLayout = null;
      target.infoWrap = null;
      target.imageView = null;
      target.urlTitleTextView = null;
      target.backupUrlTextView = null;
      target.urlTextView = null;
      target.urlDescriptionTextView = null;
    }
  }
}
