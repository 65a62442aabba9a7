/*
 * Parses a response object into a success flag, a status string and a list of StudyAidListing
 * items built from its "study_aids" value. That value may be a JSON array or a single object, and
 * both forms end up in the same list.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedResponse {
    private boolean success;
    private String status;

    private ArrayList<StudyAidListing> studyAidListing;

    public FeaturedResponse() {

    }

    /**
     * The object must not be null, since it is read without a check. A missing "success" gives
     * false and a missing "status" gives "". The list is always created, so it is empty rather
     * than null when "study_aids" is absent.
     */
    public FeaturedResponse(JSONObject object) {
        this.success = object.optBoolean("success");
        this.status = object.optString("status");

        this.studyAidListing = new ArrayList<>();

        JSONArray arrayStudyAidListing = object.optJSONArray("study_aids");
        if (arrayStudyAidListing != null) {

            int StudyAidListingLength = arrayStudyAidListing.length();
            for (int i = 0; i < StudyAidListingLength; i++) {
                // Entries that are not JSON objects come back null and are skipped, so an array of
                // three entries with one number among them yields two listings.
                JSONObject item = arrayStudyAidListing.optJSONObject(i);
                if (item != null) {
                    this.studyAidListing.add(new StudyAidListing(item));
                }
            }
        } else {
            // Reached when "study_aids" is absent or not an array, and a single object becomes a
            // one-item list.
            JSONObject item = object.optJSONObject("study_aids");
            if (item != null) {
                this.studyAidListing.add(new StudyAidListing(item));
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

    public ArrayList<StudyAidListing> getStudyAidListing() {
        return studyAidListing;
    }

    public void setStudyAidListing(ArrayList<StudyAidListing> studyAidListing) {
        this.studyAidListing = studyAidListing;
    }
}
