/*
 * The Suggestion built for the "study_aids" list type; the base constructor calls
 * getActivityFromJson once for each entry to create a StudyAidFromProfileActivity.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class StudyAidFromProfileSuggestion extends Suggestion<StudyAidFromProfileActivity> {

    public StudyAidFromProfileSuggestion(JSONObject json) {
        super(json);
    }

    @Override
    protected StudyAidFromProfileActivity getActivityFromJson(JSONObject item) {
        return new StudyAidFromProfileActivity(item);
    }
}
