/*
 * Holds a success flag and the subjects parsed from a JSON response, each subject built by the
 * Subject JSON constructor.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectResponse {
    private boolean success;
    private ArrayList<Subject> subjects;

    public SubjectResponse() {
    }

    public SubjectResponse(JSONObject object) {
        // optBoolean yields false when success is absent or not a boolean.
        this.success = object.optBoolean("success");
        subjects = new ArrayList<>();
        JSONArray arraySubjects = object.optJSONArray("subjects");
        // Accepts either a subjects array, skipping non-object entries, or a single subjects
        // object wrapped as a one-element list; with neither, subjects is an empty list, never
        // null.
        if (arraySubjects != null){
            for (int i = 0, subjectsLength = arraySubjects.length(); i < subjectsLength; i++) {
                JSONObject item = arraySubjects.optJSONObject(i);
                if (item != null) {
                    subjects.add(new Subject(item));
                }
            }
        } else {
            JSONObject item = object.optJSONObject("subjects");
            if (item != null) {
                subjects.add(new Subject(item));
            }
        }
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<Subject> subjects) {
        this.subjects = subjects;
    }
}
