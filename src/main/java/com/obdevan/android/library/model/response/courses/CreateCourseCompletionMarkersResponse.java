/*
 * Reads a create-completion-markers reply: a success flag, a status string, an optional errors
 * object handed to CreateCourseCompletionMarkerErrors, and the markers, each built by the
 * CourseCompletionMarker constructor. The JSON constructor fills every field, and the setters let
 * callers overwrite any of them afterwards.
 */
package com.obdevan.android.library.model.response.courses;

import com.obdevan.android.library.model.courses.CourseCompletionMarker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateCourseCompletionMarkersResponse {

    private boolean success;
    private String status;
    private CreateCourseCompletionMarkerErrors errors;
    private ArrayList<CourseCompletionMarker> completionMarkers;

    public CreateCourseCompletionMarkersResponse() {
    }

    public CreateCourseCompletionMarkersResponse(JSONObject json) {
        success = json.optBoolean("success");
        // optString gives an empty string, not null, when "status" is missing.
        status = json.optString("status");
        JSONObject errorsJson = json.optJSONObject("errors");
        // errors is null when the reply has no "errors" key or its value is not a JSON object, so
        // callers must check for null before reading it.
        errors = errorsJson != null ? new CreateCourseCompletionMarkerErrors(errorsJson) : null;
        // The list is created before parsing, so after this constructor it is never null; a
        // missing key just leaves it empty.
        completionMarkers = new ArrayList<>();
        JSONArray arrayCompletionMarkers = json.optJSONArray("completion_markers");
        if (arrayCompletionMarkers != null) {
            int completionMarkersLength = arrayCompletionMarkers.length();
            for (int i = 0; i < completionMarkersLength; i++) {
                // Entries that are not JSON objects, such as numbers or nulls, are skipped rather
                // than failing the parse.
                JSONObject item = arrayCompletionMarkers.optJSONObject(i);
                if (item != null) {
                    completionMarkers.add(new CourseCompletionMarker(item));
                }
            }
        } else {
            // When "completion_markers" holds a single object instead of an array, that object is
            // wrapped as a one-element list. Any other value leaves the list empty.
            JSONObject item = json.optJSONObject("completion_markers");
            if (item != null) {
                completionMarkers.add(new CourseCompletionMarker(item));
            }
        }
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

    public CreateCourseCompletionMarkerErrors getErrors() {
        return errors;
    }

    public void setErrors(CreateCourseCompletionMarkerErrors errors) {
        this.errors = errors;
    }

    public ArrayList<CourseCompletionMarker> getCompletionMarkers() {
        return completionMarkers;
    }

    public void setCompletionMarkers(ArrayList<CourseCompletionMarker> completionMarkers) {
        this.completionMarkers = completionMarkers;
    }
}
