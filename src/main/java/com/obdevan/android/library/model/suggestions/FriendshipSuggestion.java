/*
 * A Suggestion whose base constructor turns each activity entry into a FriendshipActivity through
 * getActivityFromJson.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class FriendshipSuggestion extends Suggestion<FriendshipActivity> {

    public FriendshipSuggestion(JSONObject json) {
        super(json);
    }

    @Override
    protected FriendshipActivity getActivityFromJson(JSONObject item) {
        return new FriendshipActivity(item);
    }
}
