/*
 * Binds the feed fragment's filter text view on top of the base fragment's bindings. bind lets the
 * superclass build the unbinder, looks up the required view, stores it in the unbinder and sends
 * debounced clicks to showFilters. Unbinding first undoes the base bindings, then clears that
 * click listener.
 */
package com.valrevex.android.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.valrevex.android.R;

public class ActivityFeedFragment$$ViewBinder<T extends ActivityFeedFragment> extends BaseActivityFeedFragment$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast relies on the base bind returning the InnerUnbinder made by createUnbinder below.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.activity_feed_fragment_filter_text_view, "method 'showFilters'");
    unbinder.filterTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showFilters(view);
      }
    });
    return unbinder;
  }

  @Override protected ActivityFeedFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new ActivityFeedFragment$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActivityFeedFragment> extends BaseActivityFeedFragment$$ViewBinder.InnerUnbinder<T> {
    View filterTextView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
      this.filterTextView.setOnClickListener(null);
    }
  }
}
