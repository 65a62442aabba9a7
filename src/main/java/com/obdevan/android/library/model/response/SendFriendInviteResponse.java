package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.Invite;

import org.json.JSONObject;

/**
 * Reply to a friend invite; the invite is null when the server sends none.
 */
public class SendFriendInviteResponse {

    private boolean success;
    private Invite invite;

    public SendFriendInviteResponse(JSONObject json) {
        // optBoolean gives false when "success" is missing.
        success = json.optBoolean("success");
        // A missing or non-object "invite" leaves invite null, so callers check it before use.
        JSONObject inviteJson = json.optJSONObject("invite");
        invite = inviteJson != null ? new Invite(inviteJson) : null;
    }

    public boolean getSuccess() {
        return success;
    }

    public Invite getInvite() {
        return invite;
    }
}
