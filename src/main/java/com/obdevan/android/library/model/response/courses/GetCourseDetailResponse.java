/*
 * Reads a course detail reply into a Course plus an optional list of completion markers, copying
 * success and status straight across. Unlike the list-bearing replies beside it, the marker list
 * is created only when its key exists. So a null list means the reply did not carry the key at
 * all.
 */
package com.obdevan.android.library.model.response.courses;

import com.obdevan.android.library.model.courses.Course;
import com.obdevan.android.library.model.courses.CourseCompletionMarker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCourseDetailResponse {

    private boolean success;
    private String status;
    private Course course;
    private ArrayList<CourseCompletionMarker> courseCompletionMarkers;

    public GetCourseDetailResponse() {
    }

    public GetCourseDetailResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");
        // optJSONObject returns null when "course" is absent or not an object, and that null is
        // passed to the Course constructor as is.
        course = new Course(json.optJSONObject("course"));
        // Gating on has() lets callers tell an absent key apart from an empty one. An absent key
        // makes the getter return null, while [] makes it return an empty list.
        if (json.has("course_completion_markers")) {
            courseCompletionMarkers = new ArrayList<>();
            JSONArray arrayCourseCompletionMarkers = json.optJSONArray("course_completion_markers");
            if (arrayCourseCompletionMarkers != null) {
                int courseCompletionMarkersLength = arrayCourseCompletionMarkers.length();
                for (int i = 0; i < courseCompletionMarkersLength; i++) {
                    // Array entries that are not JSON objects are skipped.
                    JSONObject item = arrayCourseCompletionMarkers.optJSONObject(i);
                    if (item != null) {
                        courseCompletionMarkers.add(new CourseCompletionMarker(item));
                    }
                }
            } else {
                // A lone object under the key becomes a one-element list. A value that is neither
                // an array nor an object leaves the list empty but non-null.
                JSONObject item = json.optJSONObject("course_completion_markers");
                if (item != null) {
                    courseCompletionMarkers.add(new CourseCompletionMarker(item));
                }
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

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public ArrayList<CourseCompletionMarker> getCourseCompletionMarkers() {
        return courseCompletionMarkers;
    }

    public void setCourseCompletionMarkers(ArrayList<CourseCompletionMarker> courseCompletionMarkers) {
        this.courseCompletionMarkers = courseCompletionMarkers;
    }
}
