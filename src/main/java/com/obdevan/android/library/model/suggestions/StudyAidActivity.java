package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

/**
 * A suggested study aid: {"id","type","title"}, the type being the study aid's class name.
 */
public abstract class StudyAidActivity extends Activity {

    public StudyAidActivity(JSONObject json) {
        super(json);
    }

    @Override
    public int getModelId() {
        // For a study aid the suggestion's own id is the model id.
        return getId();
    }
}
