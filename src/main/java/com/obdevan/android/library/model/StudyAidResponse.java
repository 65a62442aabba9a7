/*
 * Wraps a server reply about one study aid. success, status and message are read directly, and the
 * nested "study_aid" object becomes the StudyAid subclass named by its "clazz" key.
 */
package com.obdevan.android.library.model;

import org.json.JSONObject;

public class StudyAidResponse {
    private boolean success;

    private String status;

    private String message;

    private StudyAid studyAid;

    /**
     * Leaves studyAid null. The JSON constructor also leaves it null when no object is present, so
     * callers need to check getStudyAid.
     */
    public StudyAidResponse() {
    }

    public StudyAidResponse(JSONObject json) {
        // Missing keys give false and empty strings rather than exceptions.
        success = json.optBoolean("success");
        status = json.optString("status");
        message = json.optString("message");

        if( json.optJSONObject("study_aid") != null ) {
            // This is skipped if "study_aid" is absent or is not a JSON object,
            // for example null or a string.
            String resourceType = json.optJSONObject("study_aid").optString("clazz");
            // Class names are matched exactly and case-sensitively. Any other value, including a
            // missing clazz read as an empty string, becomes an UnsupportedStudyAid.
            if (resourceType.equals("MindMap")) {
                studyAid = new MindMap(json.optJSONObject("study_aid"));
            } else if ( resourceType.equals("Quiz") ) {
                studyAid = new Quiz(json.optJSONObject("study_aid"));
            } else if ( resourceType.equals("Note") ) {
                studyAid = new Note(json.optJSONObject("study_aid"));
            } else if ( resourceType.equals("FlashCardDeck") ) {
                studyAid = new FlashCardDeck(json.optJSONObject("study_aid"));
            } else if ( resourceType.equals("SlideSet") ) {
                studyAid = new SlideSet(json.optJSONObject("study_aid"));
            } else if ( resourceType.equals("Flowchart") ) {
                studyAid = new Flowchart(json.optJSONObject("study_aid"));
            } else {
                studyAid = new UnsupportedStudyAid(json.optJSONObject("study_aid"));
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StudyAid getStudyAid() {
        return studyAid;
    }

    public void setStudyAid(StudyAid studyAid) {
        this.studyAid = studyAid;
    }
}
