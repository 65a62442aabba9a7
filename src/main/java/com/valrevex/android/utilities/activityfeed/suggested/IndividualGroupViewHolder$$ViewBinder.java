/*
 * Connects the group suggestion holder's five view fields to views found in a source by resource
 * id, and later clears them. bind looks up each required view, casts it to its field's type and
 * stores it on the target, then returns an unbinder made by createUnbinder. Calling unbind on that
 * object nulls all five fields. Subclasses can override createUnbinder or the protected unbind(T)
 * to change what is cleared.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;
import com.obdevan.android.library.views.FetchableImageView;

public class IndividualGroupViewHolder$$ViewBinder <T extends IndividualGroupViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookups and keeps the same target that the fields are
    // written to.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description goes with each lookup and cast so that a failure can name the
    // field involved.
    view = finder.findRequiredView(source, R.id.suggested_group_list_item_logo_progress_bar, "field 'logoProgressBar'");
    target.logoProgressBar = finder.castView(view, R.id.suggested_group_list_item_logo_progress_bar, "field 'logoProgressBar'");
    view = finder.findRequiredView(source, R.id.suggested_group_list_item_logo_image_view, "field 'logoImageView'");
    target.logoImageView = finder.castView(view, R.id.suggested_group_list_item_logo_image_view, "field 'logoImageView'");
    view = finder.findRequiredView(source, R.id.suggested_group_list_item_group_name_text_view, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.suggested_group_list_item_group_name_text_view, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.suggested_group_list_item_request_to_join_button, "field 'requestToJoinButton'");
    target.requestToJoinButton = finder.castView(view, R.id.suggested_group_list_item_request_to_join_button, "field 'requestToJoinButton'");
    view = finder.findRequiredView(source, R.id.suggested_group_list_item_request_sent_text_view, "field 'requestSentTextView'");
    target.requestSentTextView = finder.castView(view, R.id.suggested_group_list_item_request_sent_text_view, "field 'requestSentTextView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends IndividualGroupViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding works once: the stored target is cleared after the first call, so a second call
     * throws IllegalStateException and does not touch the holder again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulling each field drops the holder's references to its row views.
     */
    protected void unbind(T target) {
      target.logoProgressBar = null;
      target.logoImageView = null;
      target.nameTextView = null;
      target.requestToJoinButton = null;
      target.requestSentTextView = null;
    }
  }
}
