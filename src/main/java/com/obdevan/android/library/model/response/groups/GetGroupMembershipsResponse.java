/*
 * Reads a group memberships reply: a success flag, status text and a list of GroupMembership
 * objects parsed one per JSON object. The JSON constructor always produces a non-null list, and
 * the setters replace fields afterwards.
 */
package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.groups.GroupMembership;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupMembershipsResponse {

    private boolean success;
    private String status;
    private ArrayList<GroupMembership> groupMemberships;

    /**
     * Leaves groupMemberships null until a setter fills it.
     */
    public GetGroupMembershipsResponse() {
    }

    public GetGroupMembershipsResponse(JSONObject json) {
        success = json.optBoolean("success");
        // A missing "status" key yields an empty string.
        status = json.optString("status");
        groupMemberships = new ArrayList<>();
        JSONArray arrayGroupMemberships = json.optJSONArray("group_memberships");
        if (arrayGroupMemberships != null) {
            int groupMembershipsLength = arrayGroupMemberships.length();
            for (int i = 0; i < groupMembershipsLength; i++) {
                // Items that are not JSON objects are skipped rather than throwing.
                JSONObject item = arrayGroupMemberships.optJSONObject(i);
                if (item != null) {
                    groupMemberships.add(new GroupMembership(item));
                }
            }
        } else {
            // A single membership object under the key, instead of an array, becomes a one-element
            // list; other values leave the list empty.
            JSONObject item = json.optJSONObject("group_memberships");
            if (item != null) {
                groupMemberships.add(new GroupMembership(item));
            }
        }
    }

    /**
     * Uses the getSuccess name, not isSuccess.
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

    public ArrayList<GroupMembership> getGroupMemberships() {
        return groupMemberships;
    }

    public void setGroupMemberships(ArrayList<GroupMembership> groupMemberships) {
        this.groupMemberships = groupMemberships;
    }
}
