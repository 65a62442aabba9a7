/*
 * Binds and unbinds a StatusUpdateViewHolder's time text view through ButterKnife. bind finds the
 * view with id status_update_when_text_view in the source and fails if it is absent. It then casts
 * that view into the target's timeTextView field and returns an unbinder, which clears the field.
 */
package com.valrevex.android.utilities.activityfeed;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

public class StatusUpdateViewHolder$$ViewBinder<T extends StatusUpdateViewHolder> implements ViewBinder<T> {

  /**
   * Subclasses can override this to return their own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);

    View view;

    view = finder.findRequiredView(source, R.id.status_update_when_text_view, "field 'timeTextView'");
    target.timeTextView = finder.castView(view, R.id.status_update_when_text_view, "field 'timeTextView'");

    return unbinder;
  }

  public static class InnerUnbinder<T extends StatusUpdateViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Setting target to null after the first call makes any second call throw instead of
      // clearing the field again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.timeTextView = null;
    }
  }
}
