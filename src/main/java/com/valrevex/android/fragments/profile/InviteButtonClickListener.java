/*
 * Invite button callbacks, sharing signatures with BaseProfileFragment's onDeleteInvite and
 * onConfirmInvite.
 */
package com.valrevex.android.fragments.profile;

import com.obdevan.android.library.model.InviteType;

public interface InviteButtonClickListener {
    void onDeleteInvite(int inviteId, InviteType type);

    void onConfirmInvite(int inviteId);
}
