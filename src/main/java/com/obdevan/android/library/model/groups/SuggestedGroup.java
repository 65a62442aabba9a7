/*
 * Mirrors Group's JSON fields, without the featured update and without Parcelable support; json
 * must be non-null, and the fields never change after construction.
 */
package com.obdevan.android.library.model.groups;

import com.obdevan.android.library.model.Image;

import org.json.JSONObject;

/**
 * A group suggested to join: {"id","name","description","logo":{"url"},"member_count",
 * "resource_count"}.
 */
public class SuggestedGroup {

    private int id;
    private String name;
    private String description;
    private Image logo;
    private int memberCount;
    private int resourceCount;

    public SuggestedGroup(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        description = json.optString("description");
        // The logo is never null; a missing "logo" passes null into Image.
        logo = new Image(json.optJSONObject("logo"));
        memberCount = json.optInt("member_count");
        resourceCount = json.optInt("resource_count");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Image getLogo() {
        return logo;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }
}
