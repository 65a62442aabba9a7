/*
 * Binds six required views of the individual friend row into the holder's fields and returns an
 * unbinder that sets them back to null. Each lookup throws when its id is missing, naming the
 * field in the error. The unbinder keeps the target only until its first unbind. createUnbinder
 * and the protected unbind(T) let a subclass binder return its own unbinder and clear extra fields
 * after these.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;
import com.obdevan.android.library.views.FetchableImageView;

public class IndividualFriendViewHolder$$ViewBinder<T extends IndividualFriendViewHolder> implements ViewBinder<T> {

    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created before any lookup; if a required view is missing, bind throws
        // and it is never returned.
        InnerUnbinder unbinder = createUnbinder(target);

        // The view is fetched first, then cast to the field's type; a view of another type fails
        // in castView with the same field description.
        View view1 = finder.findRequiredView(source, R.id.suggested_friend_list_item_your_friend_name_text_view, "field 'yourFriendNameTextView'");
        target.yourFriendNameTextView = finder.castView(view1, R.id.suggested_friend_list_item_your_friend_name_text_view, "field 'yourFriendNameTextView'");

        View view2 = finder.findRequiredView(source, R.id.suggested_friend_list_item_avatar_image_view, "field 'avatarImageView'");
        target.avatarImageView = finder.castView(view2, R.id.suggested_friend_list_item_avatar_image_view, "field 'avatarImageView'");

        View view3 = finder.findRequiredView(source, R.id.suggested_friend_list_item_avatar_progress_bar, "field 'avatarProgressBar'");
        target.avatarProgressBar = finder.castView(view3, R.id.suggested_friend_list_item_avatar_progress_bar, "field 'avatarProgressBar'");

        View view4 = finder.findRequiredView(source, R.id.suggested_friend_list_item_profile_name_text_view, "field 'suggestedFriendNameTextView'");
        target.suggestedFriendNameTextView = finder.castView(view4, R.id.suggested_friend_list_item_profile_name_text_view, "field 'suggestedFriendNameTextView'");

        View view5 = finder.findRequiredView(source, R.id.suggested_friend_list_item_invite_button, "field 'inviteButton'");
        target.inviteButton = finder.castView(view5, R.id.suggested_friend_list_item_invite_button, "field 'inviteButton'");

        View view6 = finder.findRequiredView(source, R.id.suggested_friend_list_item_invite_sent_text_view, "field 'inviteSentTextView'");
        target.inviteSentTextView = finder.castView(view6, R.id.suggested_friend_list_item_invite_sent_text_view, "field 'inviteSentTextView'");

        return unbinder;
    }

    /**
     * Overridable so a subclass binder can return an unbinder that also clears its own fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the bound holder until unbind, so the holder stays reachable for as long as this
     * unbinder is.
     */
    protected static class InnerUnbinder<T extends IndividualFriendViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * Works once: the target is nulled after clearing, so a second call hits the null check
         * and throws.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Subclass unbinders override this and call super to clear these six fields along with
         * theirs.
         */
        protected void unbind(T target) {
            target.yourFriendNameTextView = null;
            target.avatarImageView = null;
            target.avatarProgressBar = null;
            target.suggestedFriendNameTextView = null;
            target.inviteButton = null;
            target.inviteSentTextView = null;
        }
    }
}
