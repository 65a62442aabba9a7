/*
 * Binds a GroupSuggestionViewHolder to its row layout and returns an unbinder that undoes the
 * binding. bind finds each required view by id, casts it to its field's type and assigns it; the
 * description strings name the field or method for the finder's error messages. The join button is
 * not a holder field, so the unbinder keeps it in order to remove the click listener later.
 */
package com.valrevex.android.groups;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;
import com.obdevan.android.library.views.FetchableImageView;

public class GroupSuggestionViewHolder$$ViewBinder<T extends GroupSuggestionViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.list_item_group_suggestion_logo_image_view, "field 'logoImageView'");
    target.logoImageView = (FetchableImageView) finder.castView(view, R.id.list_item_group_suggestion_logo_image_view, "field 'logoImageView'");
    view = finder.findRequiredView(source, R.id.list_item_group_suggestion_logo_progress_bar, "field 'logoProgressBar'");
    target.logoProgressBar = (ProgressBar) finder.castView(view, R.id.list_item_group_suggestion_logo_progress_bar, "field 'logoProgressBar'");
    view = finder.findRequiredView(source, R.id.list_item_group_suggestion_name_text_view, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.list_item_group_suggestion_name_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.list_item_group_suggestion_description_text_view, "field 'descriptionTextView'");
    target.descriptionTextView = (TextView) finder.castView(view, R.id.list_item_group_suggestion_description_text_view, "field 'descriptionTextView'");
    view = finder.findRequiredView(source, R.id.list_item_group_suggestion_member_count_text_view, "field 'memberCountTextView'");
    target.memberCountTextView = (TextView) finder.castView(view, R.id.list_item_group_suggestion_member_count_text_view, "field 'memberCountTextView'");
    view = finder.findRequiredView(source, R.id.list_item_group_suggestion_resource_count_text_view, "field 'resourceCountTextView'");
    target.resourceCountTextView = (TextView) finder.castView(view, R.id.list_item_group_suggestion_resource_count_text_view, "field 'resourceCountTextView'");
    view = finder.findRequiredView(source, R.id.list_item_group_suggestion_request_to_join_button, "method 'requestToJoinClicked'");
    unbinder.requestToJoinButton = view;
    // The debouncing listener filters rapid repeat taps before calling the holder's
    // requestToJoinClicked, which reports the group id to the row's listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.requestToJoinClicked();
      }
    });
    return unbinder;
  }

  /**
   * A subclass binder can override this to return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GroupSuggestionViewHolder> implements Unbinder {
    /**
     * Nulled after the first unbind, which marks the bindings as cleared.
     */
    private T target;

    View requestToJoinButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call finds target null and throws instead of touching the views again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Releases the six view fields and removes the join button's listener so the row no longer
     * calls back into the holder.
     */
    protected void unbind(T target) {
      target.logoImageView = null;
      target.logoProgressBar = null;
      target.titleTextView = null;
      target.descriptionTextView = null;
      target.memberCountTextView = null;
      target.resourceCountTextView = null;

      requestToJoinButton.setOnClickListener(null);
    }
  }
}
