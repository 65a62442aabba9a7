/*
 * Receives invite row actions from GroupInviteAdapter; onDeleteInvite arrives only after
 * confirmation.
 */
package com.valrevex.android.groups;

import com.obdevan.android.library.model.groups.GroupInvite;

public interface GroupInviteButtonClickListener {

    void onConfirmInvite(GroupInvite invite);

    void onDeleteInvite(GroupInvite invite);

}
