/*
 * A StudyAidActivity variant for rating suggestions; it adds nothing to the parent's parsing.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class StudyAidFromRatingActivity extends StudyAidActivity {

    public StudyAidFromRatingActivity(JSONObject json) {
        super(json);
    }
}
