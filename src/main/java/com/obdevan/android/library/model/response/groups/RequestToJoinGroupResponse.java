/*
 * Holds the reply to a request to join a group: a success flag, status text and the request parsed
 * by RequestToJoinGroup. It can be filled by its JSON constructor or by Gson, which the annotation
 * tells to read the "request" key into the field.
 */
package com.obdevan.android.library.model.response.groups;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RequestToJoinGroupResponse {

    private boolean success;
    private String status;
    /**
     * The JSON constructor reads the same "request" key by hand, so a renamed key must be changed
     * in both places.
     */
    @SerializedName("request")
    private RequestToJoinGroup requestToJoinGroup;

    @Override
    public String toString() {
        // String concatenation prints "null" for an unset request instead of throwing.
        return "[RequestToJoinGroupResponse:" +
                "success=" + success +
                ", status=" + status +
                ", requestToJoinGroup=" + requestToJoinGroup +
                "]";
    }

    public RequestToJoinGroupResponse() {
    }

    public RequestToJoinGroupResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");
        // The RequestToJoinGroup constructor is called even when "request" is absent or not an
        // object, and receives null in that case.
        requestToJoinGroup = new RequestToJoinGroup(json.optJSONObject("request"));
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

    public RequestToJoinGroup getRequestToJoinGroup() {
        return requestToJoinGroup;
    }

    public void setRequestToJoinGroup(RequestToJoinGroup requestToJoinGroup) {
        this.requestToJoinGroup = requestToJoinGroup;
    }
}
