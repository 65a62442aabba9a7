package com.obdevan.android.library.model.response;

import org.json.JSONObject;

/**
 * Reply to updating a study aid's title, description, tags and visibility.
 */
public class UpdateStudyAidMetadataResponse {

    private boolean success;
    private int id;

    public UpdateStudyAidMetadataResponse(JSONObject json) {
        success = json.optBoolean("success");
        // optInt gives 0 when "id" is missing or not a number.
        id = json.optInt("id");
    }

    public boolean isSuccess() {
        return success;
    }

    public int getId() {
        return id;
    }
}
