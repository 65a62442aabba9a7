package com.valrevex.android.fragments.profile.adapters;

import android.content.Context;

import com.valrevex.android.fragments.profile.InviteButtonClickListener;
import com.obdevan.android.library.model.Invite;

import java.util.ArrayList;

/**
 * Array adapter for the friends ListView in UserFriendsFragment.
 */
public class FriendAdapter extends BaseInviteAdapter {

    public FriendAdapter(Context context, ArrayList<Invite> items, boolean imageDownloadAllowed,
                         int currentUserProfileId, InviteButtonClickListener buttonClickListener) {
        super(context, items, imageDownloadAllowed, currentUserProfileId, buttonClickListener);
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
    protected String getAvatarUrl(Invite item) {
        if (item.getUserProfileId() == getCurrentUserProfileId()) {
            return item.getUserTargetAvatarUrl();
        }
        return item.getUserAvatarUrl();
    }

    @Override
    protected String getUsername(Invite item) {
        if (item.getUserProfileId() == getCurrentUserProfileId()) {
            return item.getUserTargetFullName();
        }
        return item.getUserFullName();
    }
}
