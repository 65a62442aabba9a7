/*
 * Parses an invitation; json must be non-null, while a missing "group" still gives a non-null
 * empty Group, because Group accepts null.
 */
package com.obdevan.android.library.model.groups;

import org.json.JSONObject;

/**
 * An invitation to join a group: {"id","status","group":Group}.
 */
public class GroupInvite {

    public static final String STATUS_PENDING = "pending";

    private int id;
    private String status;
    private Group group;

    public GroupInvite(JSONObject json) {
        id = json.optInt("id");
        status = json.optString("status");
        group = new Group(json.optJSONObject("group"));
    }

    public int getId() {
        return id;
    }

    public Group getGroup() {
        return group;
    }
}
