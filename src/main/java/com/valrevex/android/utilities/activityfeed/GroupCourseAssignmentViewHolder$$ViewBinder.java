package com.valrevex.android.utilities.activityfeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;

/**
 * Extends the group status update binder so that a GroupCourseAssignmentViewHolder also gets
 * resourceView bound. Its unbinder also clears that field after the parent's fields are cleared.
 */
public class GroupCourseAssignmentViewHolder$$ViewBinder<T extends GroupCourseAssignmentViewHolder>
    extends GroupStatusUpdateViewHolder$$ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because the parent's bind obtains its unbinder from the createUnbinder
    // override below.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.status_update_group_share_resource_view, "field 'resourceView'");
    target.resourceView = finder.castView(view, R.id.status_update_group_share_resource_view, "field 'resourceView'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    // Returning this subclass makes unbinding also clear resourceView.
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GroupCourseAssignmentViewHolder>
      extends GroupStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The parent's fields are cleared first, then the one this binder added.
      super.unbind(target);

      target.resourceView = null;
    }
  }
}
