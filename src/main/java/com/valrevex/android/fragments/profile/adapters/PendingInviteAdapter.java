package com.valrevex.android.fragments.profile.adapters;

import android.content.Context;

import com.valrevex.android.R;
import com.valrevex.android.fragments.profile.InviteButtonClickListener;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.InviteType;
import com.obdevan.android.library.utilities.CrashlyticsHelper;

import java.util.ArrayList;

/**
 * Array adapter for the friend invites ListView in UserFriendsFragment.
 */
public class PendingInviteAdapter extends BaseInviteAdapter {

    public PendingInviteAdapter(Context context, ArrayList<Invite> items, boolean imageDownloadAllowed,
                                int currentUserProfileId, InviteButtonClickListener buttonClickListener) {
        super(context, items, imageDownloadAllowed, currentUserProfileId, buttonClickListener);
    }

    @Override
    protected boolean includeConfirmButton() {
        return true;
    }

    @Override
    protected boolean includeDeleteButton() {
        return true;
    }

    @Override
    protected String getAvatarUrl(Invite item) {
        return item.getUserAvatarUrl();
    }

    @Override
    protected String getUsername(Invite item) {
        return item.getUserFullName();
    }

    @Override
    protected void onConfirmButtonClick(Invite item) {
        // Track this event in Google Analytics
        if (getContext() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getContext();
            baseActivity.trackEvent("User", "Confirm Friend Invite", "Invites");
        } else {
            CrashlyticsHelper.logNonFatalException(getContext(), new ObdeVanException(String
                    .format("Context of %s was %s, so could not track confirm invite event.",
                            getClass().getSimpleName(), getContext().getClass().getSimpleName())));
        }
        getButtonClickListener().onConfirmInvite(item.getId());
    }

    @Override
    protected int getConfirmDeleteInviteTitleResourceId() {
        return R.string.friends_confirm_decline_invite_title;
    }

    @Override
    protected int getConfirmDeleteInviteMessageResourceId() {
        return R.string.friends_confirm_decline_invite_message;
    }

    @Override
    protected InviteType getInviteType() {
        return InviteType.PENDING;
    }

    @Override
    protected String getGoogleAnalyticsDeleteAction() {
        return "Delete Friend Invite";
    }
}
