/*
 * Adapts likers to BaseProfileAdapter's profile rows, with no confirm or delete button and an
 * add-friend action passed to a listener. Each row's controls depend on the liker's invite type,
 * which the likers screen sets while sorting. A liker with no type gets the add-friend button, and
 * PENDING or SENT shows a label instead. The current user's own row gets neither.
 */
package com.valrevex.android.activities.social.likes;

import android.content.Context;

import com.valrevex.android.R;
import com.valrevex.android.utilities.BaseProfileAdapter;
import com.obdevan.android.library.model.InviteType;
import com.obdevan.android.library.model.activityfeed.Liker;
import com.obdevan.android.library.utilities.Globals;

import java.util.ArrayList;

public class LikerAdapter extends BaseProfileAdapter<Liker> {

    private AddFriendButtonClickListener addFriendButtonClickListener;

    public LikerAdapter(Context context, ArrayList<Liker> items, boolean imageDownloadAllowed, AddFriendButtonClickListener addFriendButtonClickListener) {
        super(context, items, imageDownloadAllowed);
        this.addFriendButtonClickListener = addFriendButtonClickListener;
    }

    @Override
    public Liker getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are profile ids, so each row's id identifies the liker's profile.
        return getItems().get(position).getProfileId();
    }

    @Override
    protected int getBackgroundDrawableResourceId() {
        return R.color.likers_background;
    }

    @Override
    protected String getAvatarUrl(Liker like) {
        return like.getAvatarUrl();
    }

    @Override
    protected String getUsername(Liker like) {
        return like.getName();
    }

    @Override
    protected boolean includeConfirmButton() {
        return false;
    }

    @Override
    protected boolean includeDeleteButton() {
        return false;
    }

    @Override
    protected boolean includeAddFriendButton(Liker like) {
        // Only a null type qualifies, so a FRIEND tag also hides the button.
        return like.getInviteType() == null && like.getProfileId() != Globals.profile.getId();
    }

    @Override
    protected boolean includeMessageTextView(Liker like) {
        return (like.getInviteType() == InviteType.PENDING || like.getInviteType() == InviteType.SENT) && like.getProfileId() != Globals.profile.getId();
    }

    @Override
    protected int getInviteMessageResourceId(Liker like) {
        // Any type other than PENDING gets the sent label; paired with includeMessageTextView,
        // that means SENT.
        return like.getInviteType() == InviteType.PENDING ? R.string.friends_invite_pending_label : R.string.friends_invite_sent_label;
    }

    @Override
    protected void onAddFriendButtonClick(Liker like) {
        // The listener may be null, in which case taps do nothing.
        if (addFriendButtonClickListener != null) {
            addFriendButtonClickListener.onAddFriendButtonClicked(like.getProfileId());
        }
    }

}
