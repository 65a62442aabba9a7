/*
 * A StudyAidActivity variant for profile suggestions; it adds nothing to the parent's parsing.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class StudyAidFromProfileActivity extends StudyAidActivity {

    public StudyAidFromProfileActivity(JSONObject json) {
        super(json);
    }
}
