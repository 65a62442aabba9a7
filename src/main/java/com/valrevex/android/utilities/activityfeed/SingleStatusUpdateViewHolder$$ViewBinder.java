package com.valrevex.android.utilities.activityfeed;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;
import com.valrevex.android.views.social.LikeView;

/**
 * ButterKnife helper class which save me from having to make a bunch of calls to findViewById()
 */

public class SingleStatusUpdateViewHolder$$ViewBinder<T extends SingleStatusUpdateViewHolder> extends StatusUpdateViewHolder$$ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // Base fields are bound first; the cast depends on createUnbinder returning this nested
        // type.
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

        View view;
        // A missing id or wrong view class makes binding fail with the quoted field name.
        view = finder.findRequiredView(source, R.id.status_update_likes_text_view, "field 'likesTextView'");
        target.likesTextView = finder.castView(view, R.id.status_update_likes_text_view, "field 'likesTextView'");

        view = finder.findRequiredView(source, R.id.status_update_comments_text_view, "field 'commentsTextView'");
        target.commentsTextView = finder.castView(view, R.id.status_update_comments_text_view, "field 'commentsTextView'");

        view = finder.findRequiredView(source, R.id.status_update_like_view, "field 'likeView'");
        target.likeView = finder.castView(view, R.id.status_update_like_view, "field 'likeView'");

        view = finder.findRequiredView(source, R.id.status_update_comment_view, "field 'commentView'");
        target.commentView = finder.castView(view, R.id.status_update_comment_view, "field 'commentView'");

        return unbinder;
    }

    @Override
    protected InnerUnbinder<T> createUnbinder(T target) {
        // Overridden so the unbinder the base bind creates also clears the like and comment
        // fields.
        return new InnerUnbinder(target);
    }

    protected static class InnerUnbinder<T extends SingleStatusUpdateViewHolder> extends StatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {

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
            // The superclass clears its fields first, then these four, leaving no view referenced
            // after unbind.
            super.unbind(target);
            target.likesTextView = null;
            target.commentsTextView = null;
            target.likeView = null;
            target.commentView = null;
        }
    }
}
