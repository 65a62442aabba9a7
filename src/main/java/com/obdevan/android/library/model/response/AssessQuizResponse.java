/*
 * Reads success and message; a missing message becomes "" rather than null, and the fields are
 * public as well as behind the success getter.
 */
package com.obdevan.android.library.model.response;

import org.json.JSONObject;

/**
 * Reply to a quiz assessment: {"success"} or {"success":false,"message"}.
 */
public class AssessQuizResponse {

    public boolean success;
    public String message;

    public AssessQuizResponse(JSONObject json) {
        success = json.optBoolean("success");
        message = json.optString("message");
    }

    public boolean isSuccess() {
        return success;
    }
}
