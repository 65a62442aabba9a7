/*
 * Parses an invites response from JSON into a success flag, a status string and a list of Invite
 * objects, exposed through plain getters and setters.
 */
package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.Invite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInvitesResponse {

    private ArrayList<Invite> invites;
    private String status;
    private boolean success;

    public GetInvitesResponse() {
    }

    public GetInvitesResponse(JSONObject json) {

        success = json.optBoolean("success");
        status = json.optString("status");

        invites = new ArrayList<Invite>();
        // invites may be an array, whose entries that are not objects are skipped, or a single
        // object, which becomes a one-element list. After this constructor the list is never null,
        // while the no-argument constructor leaves it null.
        JSONArray arrayInvites = json.optJSONArray("invites");
        if (arrayInvites != null) {
            for (int i = 0; i < arrayInvites.length(); i++) {
                JSONObject item = arrayInvites.optJSONObject(i);
                if (item != null) {
                    invites.add(new Invite(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("invites");
            if (item != null) {
                invites.add(new Invite(item));
            }
        }
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Invite> getInvites() {
        return invites;
    }

    public void setInvites(ArrayList<Invite> invites) {
        this.invites = invites;
    }
}
