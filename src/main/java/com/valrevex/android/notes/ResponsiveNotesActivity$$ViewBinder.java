/*
 * Connects ResponsiveNotesActivity's page counter and view pager fields to views found by id, and
 * returns an unbinder that clears them. Both views are required, so bind must run after the layout
 * holding both ids is in place.
 */
package com.valrevex.android.notes;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

public class ResponsiveNotesActivity$$ViewBinder<T extends com.valrevex.android.notes.ResponsiveNotesActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.activity_notes_page_count, "field 'pageCountTextView'");
    target.pageCountTextView = finder.castView(view, R.id.activity_notes_page_count, "field 'pageCountTextView'");
    view = finder.findRequiredView(source, R.id.notes_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.notes_view_pager, "field 'viewPager'");
    return unbinder;
  }

  /**
   * Overridable so a subclass can return an unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.valrevex.android.notes.ResponsiveNotesActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding a second time throws, because the target reference is set to null after the first
     * call.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.pageCountTextView = null;
      target.viewPager = null;
    }
  }
}
