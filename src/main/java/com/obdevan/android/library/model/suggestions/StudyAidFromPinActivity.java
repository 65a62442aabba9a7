/*
 * A StudyAidActivity variant for pin suggestions; it adds nothing to the parent's parsing.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class StudyAidFromPinActivity extends StudyAidActivity {

    public StudyAidFromPinActivity(JSONObject jsonObject) {
        super(jsonObject);
    }
}
