package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.activityfeed.StatusUpdate;

import org.json.JSONObject;

/**
 * One status update: {"success","status_update":StatusUpdate}. The update is null when absent or
 * of an unknown type.
 */
public class GetSingleStatusUpdateResponse {

    private boolean success;
    private StatusUpdate statusUpdate;

    public GetSingleStatusUpdateResponse(JSONObject json) {
        success = json.optBoolean("success");
        JSONObject item = json.optJSONObject("status_update");
        // Only an object value is parsed; a missing key or JSON null leaves the update null
        // without calling the factory.
        statusUpdate = item != null ? StatusUpdate.getStatusUpdateFromJson(item) : null;
    }

    public boolean isSuccess() {
        return success;
    }

    public StatusUpdate getStatusUpdate() {
        return statusUpdate;
    }
}
