/*
 * Binds the three extra views of the aggregated status update holder on top of whatever the parent
 * binder binds, and clears them again on unbind. The parent's bind runs first and its returned
 * unbinder is reused, so one unbind call clears both the parent's fields and these three. The
 * child update layout is looked up as optional, while the other two views are required.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateViewHolder$$ViewBinder;

public class AggregatedStatusUpdateViewHolder$$ViewBinder<T extends AggregatedStatusUpdateViewHolder> extends StatusUpdateViewHolder$$ViewBinder<T> {

    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        // The cast expects the parent's bind to return this class's own InnerUnbinder, the type
        // createUnbinder below creates; any other unbinder type fails here with a
        // ClassCastException.
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

        // Optional lookup: a layout without this id leaves childUpdateLayout null instead of
        // failing the bind.
        View view1 = finder.findOptionalView(source, R.id.status_update_aggregated_child_update_layout, null);
        target.childUpdateLayout = finder.castView(view1, R.id.status_update_aggregated_child_update_layout, "field 'childUpdateLayout'");

        // Required lookups throw when the id is missing, and the quoted field name appears in that
        // error.
        View view2 = finder.findRequiredView(source, R.id.status_update_aggregated_number_of_other_updates_text_view, "field 'numberOfOtherUpdatesTextView'");
        target.numberOfOtherUpdatesTextView = finder.castView(view2, R.id.status_update_aggregated_number_of_other_updates_text_view, "field 'numberOfOtherUpdatesTextView'");

        View view3 = finder.findRequiredView(source, R.id.status_update_aggregated_view_all_button, "field 'viewAllButton'");
        target.viewAllButton = finder.castView(view3, R.id.status_update_aggregated_view_all_button, "field 'viewAllButton'");

        return unbinder;
    }

    @Override protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends AggregatedStatusUpdateViewHolder> extends StatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {
        protected InnerUnbinder(T target) {
            super(target);
        }

        /**
         * The parent's fields are cleared first, then the three fields bound by this class.
         */
        @Override protected void unbind(T target) {
            super.unbind(target);
            target.childUpdateLayout = null;
            target.numberOfOtherUpdatesTextView = null;
            target.viewAllButton = null;
        }
    }
}
