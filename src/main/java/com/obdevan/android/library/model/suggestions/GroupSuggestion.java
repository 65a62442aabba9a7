/*
 * A Suggestion whose base constructor turns each activity entry into a GroupActivity through
 * getActivityFromJson.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class GroupSuggestion extends Suggestion<GroupActivity> {

    public GroupSuggestion(JSONObject json) {
        super(json);
    }

    @Override
    protected GroupActivity getActivityFromJson(JSONObject item) {
        return new GroupActivity(item);
    }
}
