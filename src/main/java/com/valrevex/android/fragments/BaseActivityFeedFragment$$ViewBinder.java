/*
 * Binds the status_updates_list view to a BaseActivityFeedFragment's statusUpdatesList field and
 * returns an unbinder that sets that field back to null. bind looks the view up as required and
 * casts it, and createUnbinder can be overridden to supply a subclassed InnerUnbinder.
 */
package com.valrevex.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

public class BaseActivityFeedFragment$$ViewBinder<T extends BaseActivityFeedFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.status_updates_list, "field 'statusUpdatesList'");
    target.statusUpdatesList = finder.castView(view, R.id.status_updates_list, "field 'statusUpdatesList'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends BaseActivityFeedFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works only once: it clears the field through unbind(target) and then drops the
      // target, so a second call fails here instead of touching a released fragment.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.statusUpdatesList = null;
    }
  }
}
