/*
 * Reads the courses belonging to a group: a success flag, status text and a list of Course objects
 * built one per JSON object.
 */
package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.courses.Course;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupCoursesResponse {

    private boolean success;
    private String status;
    private ArrayList<Course> courses;

    /**
     * Leaves every field at its default, so courses stays null until set.
     */
    public GetGroupCoursesResponse() {
    }

    public GetGroupCoursesResponse(JSONObject json) {
        success = json.optBoolean("success");
        // optString yields an empty string when "status" is absent.
        status = json.optString("status");
        courses = new ArrayList<>();
        JSONArray arrayCourses = json.optJSONArray("courses");
        if (arrayCourses != null) {
            int coursesLength = arrayCourses.length();
            for (int i = 0; i < coursesLength; i++) {
                // Non-object entries in the array are skipped silently.
                JSONObject item = arrayCourses.optJSONObject(i);
                if (item != null) {
                    courses.add(new Course(item));
                }
            }
        } else {
            // Falls back to a single "courses" object, giving a one-element list; anything else
            // leaves the list empty.
            JSONObject item = json.optJSONObject("courses");
            if (item != null) {
                courses.add(new Course(item));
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

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<Course> courses) {
        this.courses = courses;
    }
}
