/*
 * Looks up the fragment's suggested-groups list and progress bar by resource id within the given
 * source and assigns them to its fields. It returns an unbinder that later nulls those same two
 * fields. The unbinder keeps its own reference to the fragment and drops it after the first
 * unbind, so the fragment must unbind exactly once per bind.
 */
package com.valrevex.android.groups;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

public class DiscoverGroupsFragment$$ViewBinder<T extends DiscoverGroupsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.discover_groups_fragment_suggested_groups_list, "field 'suggestedGroupsRecyclerView'");
    target.suggestedGroupsRecyclerView = finder.castView(view, R.id.discover_groups_fragment_suggested_groups_list, "field 'suggestedGroupsRecyclerView'");
    view = finder.findRequiredView(source, R.id.discover_groups_fragment_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.discover_groups_fragment_progress_bar, "field 'progressBar'");
    return viewBinding;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DiscoverGroupsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call finds target already null and throws, so unbinding twice is treated as a
     * caller error.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.suggestedGroupsRecyclerView = null;
      target.progressBar = null;
    }
  }
}
