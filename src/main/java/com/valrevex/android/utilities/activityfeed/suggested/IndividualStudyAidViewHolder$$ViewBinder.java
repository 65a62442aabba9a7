/*
 * Connects the study aid holder's type icon and title fields to views found by id, and clears them
 * again. bind looks up and casts both required views onto the target. The returned unbinder nulls
 * both fields on its first unbind call.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

public class IndividualStudyAidViewHolder$$ViewBinder <T extends IndividualStudyAidViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder holds the same target that both lookups write to, so it can clear those fields
    // later.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.study_aid_mini_view_type_image_view, "field 'typeImageView'");
    target.typeImageView = finder.castView(view, R.id.study_aid_mini_view_type_image_view, "field 'typeImageView'");
    view = finder.findRequiredView(source, R.id.study_aid_mini_view_title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.study_aid_mini_view_title_text_view, "field 'titleTextView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends IndividualStudyAidViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call throws IllegalStateException because the target was already cleared.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.typeImageView = null;
      target.titleTextView = null;
    }
  }
}
