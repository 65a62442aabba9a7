/*
 * The Suggestion built for the "pin" list type; the base constructor calls getActivityFromJson
 * once for each entry to create a StudyAidFromPinActivity.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class StudyAidFromPinSuggestion extends Suggestion<StudyAidFromPinActivity> {

    public StudyAidFromPinSuggestion(JSONObject json) {
        super(json);
    }

    @Override
    protected StudyAidFromPinActivity getActivityFromJson(JSONObject item) {
        return new StudyAidFromPinActivity(item);
    }
}
