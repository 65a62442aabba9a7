/*
 * Holds the parsed reply to leaving a course; it is filled either from a JSONObject or through the
 * no-argument constructor and the setters.
 */
package com.obdevan.android.library.model.response.courses;

import org.json.JSONObject;

/**
 * Reply to leaving a course: {"success","status"}.
 */
public class UnenrollCourseReponse {

    private boolean success;
    private String status;

    public UnenrollCourseReponse() {
    }

    /**
     * Missing keys give false and an empty status string rather than null, since optBoolean and
     * optString fall back to those defaults.
     */
    public UnenrollCourseReponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");
    }

    public boolean isSuccess() {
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
}
