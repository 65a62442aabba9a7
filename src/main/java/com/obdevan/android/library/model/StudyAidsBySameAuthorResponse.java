/*
 * Parses a reply listing other study aids by one author into StudyAidListing objects, alongside
 * the success and status values.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyAidsBySameAuthorResponse {
    private boolean success;

    private String status;

    private ArrayList<StudyAidListing> studyAidsBySameAuthor;

    public StudyAidsBySameAuthorResponse() {

    }

    public StudyAidsBySameAuthorResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");

        // The list is created before parsing, so it is empty rather than null when the key is
        // missing or has another form.
        studyAidsBySameAuthor = new ArrayList<StudyAidListing>();
        // Accepts either an array, where entries that are not objects are skipped, or a single
        // object, which becomes a one-item list. Each element goes through the StudyAidListing
        // JSON constructor.
        JSONArray arrayStudyAidsBySameAuthor = json.optJSONArray("study_aids_by_same_author");
        if ( arrayStudyAidsBySameAuthor != null ) {
            int studyAidsBySameAuthorLength = arrayStudyAidsBySameAuthor.length();
            for (int i = 0; i < studyAidsBySameAuthorLength; i++) {
                JSONObject jObj = arrayStudyAidsBySameAuthor.optJSONObject(i);
                if ( jObj != null ) {
                    studyAidsBySameAuthor.add(new StudyAidListing(jObj));
                }
            }
        } else {
            JSONObject jObj = json.optJSONObject("study_aids_by_same_author");
            if ( jObj != null ) {
                studyAidsBySameAuthor.add(new StudyAidListing(jObj));
            }
        }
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

    public ArrayList<StudyAidListing> getStudyAidsBySameAuthor() {
        return studyAidsBySameAuthor;
    }

    public void setStudyAidsBySameAuthor(ArrayList<StudyAidListing> studyAidsBySameAuthor) {
        this.studyAidsBySameAuthor = studyAidsBySameAuthor;
    }
}
