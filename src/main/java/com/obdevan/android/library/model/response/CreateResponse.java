package com.obdevan.android.library.model.response;

import org.json.JSONObject;

/**
 * Reply to creating a study aid: the new id on success, or a status such as "quota_reached".
 */
public class CreateResponse {

    private boolean success;
    private String status;
    private int id;

    public CreateResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");
        // A missing id reads as 0; check isSuccess or the status before using it.
        id = json.optInt("id");
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Never null; a missing status is an empty string.
     */
    public String getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }
}
