/*
 * Connects CreateDiscussionFragment's view fields and click handlers to the views of an inflated
 * layout, and returns an unbinder that later undoes this. bind looks up each view by resource id
 * through the Finder and casts it into the matching target field. For eight buttons it also stores
 * the view on the InnerUnbinder and installs a click listener that forwards to a fragment method.
 * The unbinder keeps the target until unbind runs; unbind then nulls the ten view fields and
 * detaches the eight listeners, and it may be called only once.
 */
package com.valrevex.android.groups;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.PollView;
import com.valrevex.android.views.attachment.ResourceView;

public class CreateDiscussionFragment$$ViewBinder<T extends CreateDiscussionFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each click-bound view can be recorded on it as
    // soon as it is found.
    InnerUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    // The description string names the field or method in the error raised when a required id is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_title_text_view, "field 'titleTextView'");
    // castView checks the found view against the declared field type, so a layout widget of the
    // wrong class fails here rather than at first use.
    target.titleTextView = (TextView) finder.castView(view, R.id.create_edit_group_discussion_title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_body_text_view, "field 'bodyTexView'");
    target.bodyTexView = (TextView) finder.castView(view, R.id.create_edit_group_discussion_body_text_view, "field 'bodyTexView'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_title_validation_error_text_view, "field 'titleValidationTextView'");
    target.titleValidationTextView = (TextView) finder.castView(view, R.id.create_edit_group_discussion_title_validation_error_text_view, "field 'titleValidationTextView'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_body_validation_error_text_view, "field 'bodyValidationTextView'");
    target.bodyValidationTextView = (TextView) finder.castView(view, R.id.create_edit_group_discussion_body_validation_error_text_view, "field 'bodyValidationTextView'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attached_image_view, "field 'attachedImageView'");
    target.attachedImageView = (ImageView) finder.castView(view, R.id.create_edit_group_discussion_attached_image_view, "field 'attachedImageView'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attached_poll_view, "field 'attachedPollView'");
    target.attachedPollView = (PollView) finder.castView(view, R.id.create_edit_group_discussion_attached_poll_view, "field 'attachedPollView'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attached_resource_view, "field 'attachedResourceView'");
    target.attachedResourceView = (ResourceView) finder.castView(view, R.id.create_edit_group_discussion_attached_resource_view, "field 'attachedResourceView'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attached_image_layout, "field 'attachedImageLayout'");
    target.attachedImageLayout = (FrameLayout) finder.castView(view, R.id.create_edit_group_discussion_attached_image_layout, "field 'attachedImageLayout'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attached_poll_layout, "field 'attachedPollLayout'");
    target.attachedPollLayout = (FrameLayout) finder.castView(view, R.id.create_edit_group_discussion_attached_poll_layout, "field 'attachedPollLayout'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attached_resource_layout, "field 'attachedResourceLayout'");
    target.attachedResourceLayout = (FrameLayout) finder.castView(view, R.id.create_edit_group_discussion_attached_resource_layout, "field 'attachedResourceLayout'");
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_remove_image_btn, "method 'removeImage'");
    // The view is kept on the unbinder so unbind can clear this listener later; the fragment
    // itself keeps no reference to its buttons.
    viewBinding.removeImageView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so a double tap on a button runs
    // its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.removeImage();
      }
    });
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_remove_poll_btn, "method 'removePoll'");
    viewBinding.removePollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.removePoll();
      }
    });
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_remove_resource_btn, "method 'removeResource'");
    viewBinding.removeResourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.removeResource();
      }
    });
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attach_image_button, "method 'addImage'");
    viewBinding.addImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addImage();
      }
    });
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attach_poll_button, "method 'addPoll'");
    viewBinding.addPollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addPoll();
      }
    });
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_attach_resource_button, "method 'addResource'");
    viewBinding.addResourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addResource();
      }
    });
    view = finder.findRequiredView(source, R.id.create_edit_group_discussion_post_discussion_button, "method 'post'");
    viewBinding.postView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.post();
      }
    });
    // Unlike the other handlers, this one is bound to the poll preview's own layout id, so tapping
    // the attached poll opens it for editing.
    view = finder.findRequiredView(source, R.id.attached_poll_view_layout, "method 'editPoll'");
    viewBinding.editPollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editPoll();
      }
    });
    // The fragment stores this in its unbinder field and calls unbind from onDestroyView.
    return viewBinding;
  }

  /**
   * Protected hook, so a subclass of this binder can return its own InnerUnbinder subclass with
   * extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and the listener-bearing views between bind and unbind, so the listeners can
   * be detached when the fragment's view is destroyed.
   */
  protected static class InnerUnbinder<T extends CreateDiscussionFragment> implements Unbinder {
    /**
     * Non-null while bindings are live; set to null by unbind, which marks them as cleared.
     */
    private T target;

    /**
     * Package-visible so bind can fill it in directly while it walks the layout.
     */
    View removeImageView;

    View removePollView;

    View removeResourceView;

    View addImageView;

    View addPollView;

    View addResourceView;

    View postView;

    View editPollView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the once-only guard cannot be bypassed; subclasses extend cleanup through unbind(T)
     * instead.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the target is what makes a second unbind call throw instead of nulling fields
      // twice.
      target = null;
    }

    /**
     * Nulls the ten view fields so the fragment no longer holds views from the destroyed layout.
     */
    protected void unbind(T target) {
      target.titleTextView = null;
      target.bodyTexView = null;
      target.titleValidationTextView = null;
      target.bodyValidationTextView = null;
      target.attachedImageView = null;
      target.attachedPollView = null;
      target.attachedResourceView = null;
      target.attachedImageLayout = null;
      target.attachedPollLayout = null;
      target.attachedResourceLayout = null;

      // Removing each listener drops the anonymous listener, which refers to the fragment, from
      // views that may outlive it.
      removeImageView.setOnClickListener(null);
      removePollView.setOnClickListener(null);
      removeResourceView.setOnClickListener(null);
      addImageView.setOnClickListener(null);
      addPollView.setOnClickListener(null);
      addResourceView.setOnClickListener(null);
      postView.setOnClickListener(null);
      editPollView.setOnClickListener(null);
    }
  }
}
