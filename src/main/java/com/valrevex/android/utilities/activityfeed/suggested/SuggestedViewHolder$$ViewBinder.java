/*
 * Binds a SuggestedViewHolder's card view and title text view by resource id through the Finder,
 * and returns an unbinder that later clears those same two fields.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;

public class SuggestedViewHolder$$ViewBinder<T extends SuggestedViewHolder> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup, but it is only returned once both required
        // views are found and cast.
        InnerUnbinder unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.suggested_card_view, "field 'cardView'");
        target.cardView = finder.castView(view, R.id.suggested_card_view, "field 'cardView'");
        view = finder.findRequiredView(source, R.id.suggested_card_view_title_text_view, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.suggested_card_view_title_text_view, "field 'titleTextView'");

        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends SuggestedViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // Unbinding twice throws, because the first call drops the target reference.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clears exactly the fields that bind sets, so the holder keeps no view references after
         * unbind.
         */
        protected void unbind(T target) {
            target.cardView = null;
            target.titleTextView = null;
        }
    }
}
