package com.obdevan.android.library.model.response.groups;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The join request the server recorded: {"group_id"}. Filled by Gson (Retrofit) or from JSON,
 * where a missing "request" object gives group id 0.
 */
public class RequestToJoinGroup {

    /**
     * The JSON key differs from the field name, so Gson needs this mapping.
     */
    @SerializedName("group_id")
    private int groupId;

    @Override
    public String toString() {
        return "[RequestToJoinGroup:groupId=" + groupId + "]";
    }

    public RequestToJoinGroup() {
    }

    public RequestToJoinGroup(JSONObject json) {
        // A null object leaves groupId at 0, the same as a JSON object without "group_id".
        if (json != null) {
            groupId = json.optInt("group_id");
        }
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
