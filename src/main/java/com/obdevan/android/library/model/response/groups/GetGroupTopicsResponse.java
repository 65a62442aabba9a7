/*
 * Reads a group topics reply: a success flag, status text and a list of GroupTopic objects, each
 * parsed from one JSON object. The JSON constructor always leaves a non-null list, empty when the
 * key is missing.
 */
package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.groups.GroupTopic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupTopicsResponse {

    private boolean success;
    private String status;
    private ArrayList<GroupTopic> groupTopics;

    /**
     * groupTopics stays null with this constructor.
     */
    public GetGroupTopicsResponse() {
    }

    public GetGroupTopicsResponse(JSONObject json) {
        success = json.optBoolean("success");
        // Absent "status" becomes an empty string.
        status = json.optString("status");
        groupTopics = new ArrayList<>();
        JSONArray arrayGroupTopics = json.optJSONArray("group_topics");
        if (arrayGroupTopics != null) {
            int groupTopicsLength = arrayGroupTopics.length();
            for (int i = 0; i < groupTopicsLength; i++) {
                // Entries that are not JSON objects are skipped without error.
                JSONObject item = arrayGroupTopics.optJSONObject(i);
                if (item != null) {
                    groupTopics.add(new GroupTopic(item));
                }
            }
        } else {
            // Accepts a single topic object in place of an array, wrapping it as a list of one;
            // other values leave the list empty.
            JSONObject item = json.optJSONObject("group_topics");
            if (item != null) {
                groupTopics.add(new GroupTopic(item));
            }
        }
    }

    /**
     * Exposed as getSuccess rather than isSuccess.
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

    public ArrayList<GroupTopic> getGroupTopics() {
        return groupTopics;
    }

    public void setGroupTopics(ArrayList<GroupTopic> groupTopics) {
        this.groupTopics = groupTopics;
    }
}
