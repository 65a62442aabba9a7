/*
 * Finds the view with id slide_set_activity_view_pager in the given source, casts it to
 * VerticalViewPager and stores it in the target activity's viewPager field. The returned unbinder
 * nulls that field again, and createUnbinder can be overridden to supply a different unbinder.
 */
package com.valrevex.android.slides;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class SlideSetActivity$$ViewBinder<T extends com.valrevex.android.slides.SlideSetActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The string names the field so that a missing view can be reported against it.
    view = finder.findRequiredView(source, R.id.slide_set_activity_view_pager, "field 'viewPager'");
    target.viewPager = (VerticalViewPager) finder.castView(view, R.id.slide_set_activity_view_pager, "field 'viewPager'");
    return unbinder;
  }

  /** Creates a unbinder bound to the views in {@code target}. Override to specify a different unbinder implementation. */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /** Simple unbinder that clears the bound views. */
  protected static class InnerUnbinder<T extends com.valrevex.android.slides.SlideSetActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulling the target marks this unbinder as spent, so a second unbind() hits the check above
      // and throws IllegalStateException.
      target = null;
    }

    protected void unbind(T target) {
      target.viewPager = null;
    }
  }
}
