package com.obdevan.android.library.model.response;

import org.json.JSONObject;

/**
 * Reply to a flashcard deck assessment: {"success"}.
 */
public class AssessFlashcardsResponse {

    private boolean success;

    public AssessFlashcardsResponse(JSONObject json) {
        // A missing "success" reads as false.
        success = json.optBoolean("success");
    }

    public boolean isSuccess() {
        return success;
    }
}
