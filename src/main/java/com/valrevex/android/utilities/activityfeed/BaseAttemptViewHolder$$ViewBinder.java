/*
 * Extends the resource status update binder so that a BaseAttemptViewHolder also gets
 * parentResourceView bound. The unbinder also clears that field after the parent's fields are
 * cleared.
 */
package com.valrevex.android.utilities.activityfeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;

public class BaseAttemptViewHolder$$ViewBinder<T extends BaseAttemptViewHolder>
    extends ResourceStatusUpdateViewHolder$$ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // super.bind calls createUnbinder, which this class overrides, so the object returned is this
    // class's InnerUnbinder and the cast holds.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.status_update_attempt_resource_view, "field 'parentResourceView'");
    target.parentResourceView = finder.castView(view, R.id.status_update_attempt_resource_view, "field 'parentResourceView'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    // Returning this subclass makes unbinding also clear parentResourceView.
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BaseAttemptViewHolder>
      extends ResourceStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The parent's fields are cleared first, then the one this binder added.
      super.unbind(target);

      target.parentResourceView = null;
    }
  }
}
