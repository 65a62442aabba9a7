/*
 * Reads a group invites reply: a success flag, status text and a list of GroupInvite objects, each
 * parsed from one JSON object. Whatever the payload, the JSON constructor always leaves a non-null
 * list.
 */
package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.groups.GroupInvite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupInvitesResponse {

    private boolean success;
    private String status;
    private ArrayList<GroupInvite> groupInvites;

    /**
     * With this constructor groupInvites stays null until setGroupInvites is called.
     */
    public GetGroupInvitesResponse() {
    }

    public GetGroupInvitesResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");
        groupInvites = new ArrayList<>();
        JSONArray arrayGroupInvites = json.optJSONArray("group_invites");
        if (arrayGroupInvites != null) {
            int groupInvitesLength = arrayGroupInvites.length();
            for (int i = 0; i < groupInvitesLength; i++) {
                // Entries that are not JSON objects are dropped, so [{...}, null] yields one
                // invite.
                JSONObject item = arrayGroupInvites.optJSONObject(i);
                if (item != null) {
                    groupInvites.add(new GroupInvite(item));
                }
            }
        } else {
            // A single invite object in place of an array becomes a one-element list; any other
            // value leaves the list empty.
            JSONObject item = json.optJSONObject("group_invites");
            if (item != null) {
                groupInvites.add(new GroupInvite(item));
            }
        }
    }

    /**
     * Named getSuccess rather than isSuccess, unlike the course replies, so callers of this class
     * use this name.
     */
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

    public ArrayList<GroupInvite> getGroupInvites() {
        return groupInvites;
    }

    public void setGroupInvites(ArrayList<GroupInvite> groupInvites) {
        this.groupInvites = groupInvites;
    }
}
