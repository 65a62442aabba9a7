/*
 * Reads a page of suggested groups: a success flag, status text, a "next" string and a list of
 * SuggestedGroup objects parsed one per JSON object. The JSON constructor always creates the list,
 * and "next" has a getter but no setter.
 */
package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.groups.SuggestedGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuggestedGroupsResponse {

    private boolean success;
    private String status;
    private String next;
    private ArrayList<SuggestedGroup> groups;

    /**
     * Leaves next and groups null, and next can then never be changed because it has no setter.
     */
    public GetSuggestedGroupsResponse() {
    }

    public GetSuggestedGroupsResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");
        // Absent "next" gives an empty string, not null.
        next = json.optString("next");
        groups = new ArrayList<>();
        JSONArray arrayGroups = json.optJSONArray("groups");
        if (arrayGroups != null) {
            int groupsLength = arrayGroups.length();
            for (int i = 0; i < groupsLength; i++) {
                // Items that are not JSON objects are skipped.
                JSONObject item = arrayGroups.optJSONObject(i);
                if (item != null) {
                    groups.add(new SuggestedGroup(item));
                }
            }
        } else {
            // A single group object instead of an array becomes a one-element list; any other
            // value leaves it empty.
            JSONObject item = json.optJSONObject("groups");
            if (item != null) {
                groups.add(new SuggestedGroup(item));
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

    public ArrayList<SuggestedGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<SuggestedGroup> groups) {
        this.groups = groups;
    }

    /**
     * Read-only, so only the JSON constructor can give next a value.
     */
    public String getNext() {
        return next;
    }
}
