/*
 * The Suggestion built for the "rating" list type; the base constructor calls getActivityFromJson
 * once for each entry to create a StudyAidFromRatingActivity.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class StudyAidFromRatingSuggestion extends Suggestion<StudyAidFromRatingActivity> {

    public StudyAidFromRatingSuggestion(JSONObject json) {
        super(json);
    }

    @Override
    protected StudyAidFromRatingActivity getActivityFromJson(JSONObject item) {
        return new StudyAidFromRatingActivity(item);
    }
}
