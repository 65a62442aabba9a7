/*
 * Reads a page of a group's resources: a success flag, status text, a "next" string and a list of
 * StudyAidListing objects parsed one per JSON object. The JSON constructor always creates the
 * list, so it is empty rather than null when no study aids are present.
 */
package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.StudyAidListing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupResourcesResponse {

    private boolean success;
    private String status;
    private String next;
    private ArrayList<StudyAidListing> studyAids;

    /**
     * Leaves next and studyAids null; only the JSON constructor turns a missing value into an
     * empty string or list.
     */
    public GetGroupResourcesResponse() {
    }

    public GetGroupResourcesResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");
        // next is an empty string, not null, when the reply has no "next" key, so checks must test
        // for emptiness rather than null.
        next = json.optString("next");
        studyAids = new ArrayList<>();
        JSONArray arrayStudyAids = json.optJSONArray("study_aids");
        if (arrayStudyAids != null) {
            int studyAidsLength = arrayStudyAids.length();
            for (int i = 0; i < studyAidsLength; i++) {
                // Non-object entries are skipped, so the list can be shorter than the array.
                JSONObject item = arrayStudyAids.optJSONObject(i);
                if (item != null) {
                    studyAids.add(new StudyAidListing(item));
                }
            }
        } else {
            // A lone study aid object instead of an array becomes a one-element list; any other
            // value leaves it empty.
            JSONObject item = json.optJSONObject("study_aids");
            if (item != null) {
                studyAids.add(new StudyAidListing(item));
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

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public ArrayList<StudyAidListing> getStudyAids() {
        return studyAids;
    }

    public void setStudyAids(ArrayList<StudyAidListing> studyAids) {
        this.studyAids = studyAids;
    }
}
