package com.valrevex.android.utilities.activityfeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.ResourceView;

/**
 * ButterKnife helper class which save me from having to make a bunch of calls to findViewById()
 */
public class PublishedViewHolder$$ViewBinder<T extends PublishedViewHolder> extends ResourceStatusUpdateViewHolder$$ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The superclass binds its own fields first and creates the unbinder through
        // createUnbinder, so the cast holds only while that override returns this class's
        // InnerUnbinder.
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

        View view;
        // A layout without this id makes findRequiredView throw, naming the field in the message.
        view = finder.findRequiredView(source, R.id.status_update_published_resource_view, "field 'parentResourceView'");
        target.parentResourceView = finder.castView(view, R.id.status_update_published_resource_view, "field 'parentResourceView'");

        return unbinder;
    }

    @Override
    protected InnerUnbinder<T> createUnbinder(T target) {
        // Overridden at each level so the unbinder created by the base bind also clears this
        // level's fields.
        return new InnerUnbinder(target);
    }

    protected static class InnerUnbinder<T extends PublishedViewHolder> extends ResourceStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {

        /**
         * The field names are replaced by ButterKnife using the @BindView annotation.
         * Annotated fields must be declared package-private, or the constructor it relies on will not have access.
         *
         * @param target
         */
        protected InnerUnbinder(T target) {
            super(target);
        }

        @Override
        protected void unbind(T target) {
            super.unbind(target);
            // Cleared after the superclass so every inherited field is released too and the holder
            // keeps no view after unbinding.
            target.parentResourceView = null;
        }
    }

}
