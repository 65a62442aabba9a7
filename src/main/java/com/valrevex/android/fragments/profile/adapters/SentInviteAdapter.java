package com.valrevex.android.fragments.profile.adapters;

import android.content.Context;

import com.valrevex.android.R;
import com.valrevex.android.fragments.profile.InviteButtonClickListener;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.InviteType;

import java.util.ArrayList;

/**
 * Array adapter for the sent invites ListView in UserFriendsFragment.
 */
public class SentInviteAdapter extends BaseInviteAdapter {

    public SentInviteAdapter(Context context, ArrayList<Invite> items, boolean imageDownloadAllowed,
                             int currentUserProfileId, InviteButtonClickListener buttonClickListener) {
        super(context, items, imageDownloadAllowed, currentUserProfileId, buttonClickListener);
    }

    @Override
    protected boolean includeConfirmButton() {
        return false;
    }

    @Override
    protected boolean includeDeleteButton() {
        return true;
    }

    @Override
    protected String getAvatarUrl(Invite item) {
        return item.getUserTargetAvatarUrl();
    }

    @Override
    protected String getUsername(Invite item) {
        return item.getUserTargetFullName();
    }

    @Override
    protected int getConfirmDeleteInviteTitleResourceId() {
        return R.string.friends_confirm_cancel_invite_title;
    }

    @Override
    protected int getConfirmDeleteInviteMessageResourceId() {
        return R.string.friends_confirm_cancel_invite_message;
    }

    @Override
    protected InviteType getInviteType() {
        return InviteType.SENT;
    }

    @Override
    protected String getGoogleAnalyticsDeleteAction() {
        return "Cancel Friend Invite";
    }
}
