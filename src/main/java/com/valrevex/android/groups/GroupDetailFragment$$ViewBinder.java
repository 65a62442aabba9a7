/*
 * Binds the floating action button for GroupDetailFragment on top of the base feed binder: bind
 * finds the required fab view, sends its clicks to the fragment's onClick and keeps the view in
 * the unbinder, whose unbind clears that listener after the base unbind.
 */
package com.valrevex.android.groups;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.fragments.BaseActivityFeedFragment$$ViewBinder;

public class GroupDetailFragment$$ViewBinder<T extends GroupDetailFragment> extends BaseActivityFeedFragment$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast only works if the base bind returns the object built by createUnbinder, which is
    // overridden below to make this subclass.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.fab, "method 'onClick'");
    unbinder.fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GroupDetailFragment> extends BaseActivityFeedFragment$$ViewBinder.InnerUnbinder<T> {
    View fabView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      fabView.setOnClickListener(null);
    }
  }
}
