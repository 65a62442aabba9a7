/*
 * Binds the header and attached-resource views of a ResourceStatusUpdateViewHolder from its
 * layout, on top of the bindings made by SingleStatusUpdateViewHolder$$ViewBinder. bind first lets
 * the superclass bind its own fields, then looks up eight views by id and assigns each to the
 * holder's matching package-private field. createUnbinder supplies this level's InnerUnbinder,
 * whose unbind clears the superclass fields first and then these eight. A subclass binder such as
 * the published one extends this class in the same way to add its own fields.
 */
package com.valrevex.android.utilities.activityfeed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valrevex.android.R;

/**
 * ButterKnife helper class which save me from having to make a bunch of calls to findViewById()
 */
public class ResourceStatusUpdateViewHolder$$ViewBinder<T extends ResourceStatusUpdateViewHolder> extends SingleStatusUpdateViewHolder$$ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The inherited fields are bound first. The cast only succeeds if the returned Unbinder is
        // an InnerUnbinder of this class, such as the one createUnbinder below builds; any other
        // type throws ClassCastException.
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

        View view;
        // findRequiredView fails with the quoted field description if the id is not in the layout.
        // castView then converts the View to the field's declared type, for example ImageView for
        // avatarImageView.
        view = finder.findRequiredView(source, R.id.status_update_user_header_avatar_image_view, "field 'avatarImageView'");
        target.avatarImageView = finder.castView(view, R.id.status_update_user_header_avatar_image_view, "field 'avatarImageView'");

        view = finder.findRequiredView(source, R.id.status_update_user_header_avatar_progress_bar, "field 'avatarProgressBar'");
        target.avatarProgressBar = finder.castView(view, R.id.status_update_user_header_avatar_progress_bar, "field 'avatarProgressBar'");

        view = finder.findRequiredView(source, R.id.status_update_user_header_profile_name_text_view, "field 'profileNameTextView'");
        target.profileNameTextView = finder.castView(view, R.id.status_update_user_header_profile_name_text_view, "field 'profileNameTextView'");

        view = finder.findRequiredView(source, R.id.status_update_user_header_description_text_view, "field 'descriptionTextView'");
        target.descriptionTextView = finder.castView(view, R.id.status_update_user_header_description_text_view, "field 'descriptionTextView'");

        // These four attached-resource fields are the ones populateResourceView writes into, so
        // they must be bound before setData runs.
        view = finder.findRequiredView(source, R.id.attached_resource_type_image_view, "field 'parentResourceTypeImageView'");
        target.parentResourceTypeImageView = finder.castView(view, R.id.attached_resource_type_image_view, "field 'parentResourceTypeImageView'");

        view = finder.findRequiredView(source, R.id.attached_resource_title_text_view, "field 'parentResourceTitleTextView'");
        target.parentResourceTitleTextView = finder.castView(view, R.id.attached_resource_title_text_view, "field 'parentResourceTitleTextView'");

        view = finder.findRequiredView(source, R.id.attached_resource_author_text_view, "field 'parentResourceAuthorTextView'");
        target.parentResourceAuthorTextView = finder.castView(view, R.id.attached_resource_author_text_view, "field 'parentResourceAuthorTextView'");

        view = finder.findRequiredView(source, R.id.attached_resource_created_by_text_view, "field 'parentResourceCreatedByTextView'");
        target.parentResourceCreatedByTextView = finder.castView(view, R.id.attached_resource_created_by_text_view, "field 'parentResourceCreatedByTextView'");

        // Returns the unbinder from the superclass call rather than a new one, so a single object
        // clears the fields of every level.
        return unbinder;
    }

    /**
     * Overridden at each binder level so the unbinder built is the most specific InnerUnbinder,
     * and its unbind then chains through every superclass.
     */
    @Override
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    protected static class InnerUnbinder<T extends ResourceStatusUpdateViewHolder> extends SingleStatusUpdateViewHolder$$ViewBinder.InnerUnbinder<T> {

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
            // Superclass fields are cleared first, then the eight bound here, in the same order
            // that bind assigns them.
            super.unbind(target);
            target.avatarImageView = null;
            target.avatarProgressBar = null;
            target.profileNameTextView = null;
            target.descriptionTextView = null;

            target.parentResourceTypeImageView = null;
            target.parentResourceTitleTextView = null;
            target.parentResourceAuthorTextView = null;
            target.parentResourceCreatedByTextView = null;
        }
    }

}
