/*
 * Fills a row suggesting one friend of an existing friend: the existing friend's name, the
 * suggested person's avatar and name, and either an invite button or an invite-sent label. The
 * row's itemView is tagged with the class name and suggested profile id, and onClick parses the id
 * back out of a clicked view's tag to report which suggestion was tapped. Every tap goes through
 * the parent's suggestion activity listener and does nothing while it is null. Avatars load
 * through Picasso only when image download is allowed; otherwise a default avatar is shown at
 * once.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.suggestions.FriendshipActivity;
import com.obdevan.android.library.utilities.CircleTransform;
import com.obdevan.android.library.views.FetchableImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class IndividualFriendViewHolder extends IndividualSuggestionViewHolder<FriendshipActivity> {

    /**
     * Class simple name, underscore, profile id; profile 42 gives IndividualFriendViewHolder_42.
     */
    private static String itemViewTagFormat = "%s_%d";

    @BindView(R.id.suggested_friend_list_item_your_friend_name_text_view) TextView yourFriendNameTextView;
    @BindView(R.id.suggested_friend_list_item_avatar_image_view) FetchableImageView avatarImageView;
    @BindView(R.id.suggested_friend_list_item_avatar_progress_bar) ProgressBar avatarProgressBar;
    @BindView(R.id.suggested_friend_list_item_profile_name_text_view) TextView suggestedFriendNameTextView;
    @BindView(R.id.suggested_friend_list_item_invite_button) Button inviteButton;
    @BindView(R.id.suggested_friend_list_item_invite_sent_text_view) TextView inviteSentTextView;

    private boolean imageDownloadAllowed = false;

    /**
     * Static so code holding only a profile id can build the same tag, for example to find this
     * row's view by tag.
     */
    public static String getItemViewTag(int profileId) {
        return String.format(itemViewTagFormat, IndividualFriendViewHolder.class.getSimpleName(), profileId);
    }

    public IndividualFriendViewHolder(View itemView, boolean imageDownloadAllowed,
                                      SuggestionActivityClickListener suggestionActivityClickListener) {
        super(itemView, suggestionActivityClickListener);
        this.imageDownloadAllowed = imageDownloadAllowed;
    }

    @Override
    public void setData(final Context context, final FriendshipActivity friendshipActivity) {
        super.setData(context, friendshipActivity);

        // Retagged on every bind because a reused holder would otherwise keep the previous
        // suggestion's id.
        String itemViewTag = getItemViewTag(friendshipActivity.getSuggestedFriend().getProfileId());
        itemView.setTag(itemViewTag);
        // The invite button carries the holder itself, unlike itemView, which carries the string
        // tag.
        inviteButton.setTag(this);

        yourFriendNameTextView.setText(friendshipActivity.getExistingFriend().getFullname());
        yourFriendNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on each tap, so a listener that is null at that moment makes the tap a
                // no-op.
                if (getSuggestionActivityClickListener() != null) {
                    getSuggestionActivityClickListener().onExistingFriendClick(friendshipActivity.getExistingFriend().getProfileId());
                }
            }
        });

        // When downloads are allowed the progress bar stays until Picasso reports success or
        // error; both callbacks hide it.
        if (imageDownloadAllowed) {
            Picasso.with(context).load(friendshipActivity.getSuggestedFriend().getAvatarUrl())
                    .transform(new CircleTransform()).into(avatarImageView, new Callback() {
                @Override public void onSuccess() {
                    avatarProgressBar.setVisibility(View.GONE);
                    avatarImageView.setVisibility(View.VISIBLE);
                }

                // On a failed download a bundled drawable is loaded into the same view with the
                // same circle transform.
                @Override public void onError() {
                    avatarProgressBar.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.avatar_group)
                            .transform(new CircleTransform()).into(avatarImageView);
                    avatarImageView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // No network load, so the progress bar is hidden straight away and the default avatar
            // drawable is used.
            avatarProgressBar.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.user_default_avatar)
                    .transform(new CircleTransform()).into(avatarImageView);
            avatarImageView.setVisibility(View.VISIBLE);
        }

        suggestedFriendNameTextView.setText(friendshipActivity.getSuggestedFriend().getFullname());

        // A null result means no invite exists for this profile, so the invite button is offered;
        // otherwise the sent label replaces it.
        Invite existingInviteForSuggestedFriend = Profile.findInviteForProfileId(friendshipActivity.getSuggestedFriend().getProfileId());

        if (existingInviteForSuggestedFriend == null) {
            inviteButton.setVisibility(View.VISIBLE);
            // Re-enabled on each bind, since a reused holder may have had its button disabled by
            // an earlier tap.
            inviteButton.setEnabled(true);
            inviteSentTextView.setVisibility(View.GONE);

            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (getSuggestionActivityClickListener() != null) {
                        // The button is disabled before the callback to stop repeat invites from
                        // repeated taps; a failed invite or a new bind re-enables it.
                        inviteButton.setEnabled(false);
                        getSuggestionActivityClickListener().onInviteSuggestedFriendButtonClick(friendshipActivity.getSuggestedFriend().getProfileId());
                    }
                }
            });
        } else {
            // Only visibility changes here; any listener set by an earlier bind stays on the
            // hidden button.
            inviteButton.setVisibility(View.GONE);
            inviteSentTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (getSuggestionActivityClickListener() != null) {
            // The clicked view must carry a tag from getItemViewTag; a view with no tag throws on
            // toString.
            getSuggestionActivityClickListener().onSuggestedFriendshipClick(getProfileIdFromTag(view.getTag().toString()));
        }
    }

    // The tag has the form "<class name>_<profile id>"
    private int getProfileIdFromTag(String tag) {
        // Element 1 is the id because the class simple name holds no underscore:
        // IndividualFriendViewHolder_42 gives 42; a tag without an underscore or with a
        // non-numeric part throws.
        return Integer.valueOf(tag.split("_")[1]);
    }
}
