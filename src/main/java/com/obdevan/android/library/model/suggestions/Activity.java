package com.obdevan.android.library.model.suggestions;

import android.content.Context;
import android.text.TextUtils;

import com.obdevan.android.library.R;

import org.json.JSONObject;

/**
 * One suggested thing inside a suggestion: {"id","type"} with a "title" (study aids) or a "name"
 * (groups). Subclasses say which model id identifies it.
 */
public abstract class Activity {

    private int id;
    private String type;
    private String title;

    public Activity(JSONObject json) {
        id = json.optInt("id");
        type = json.optString("type");
        // has() decides, so a present but empty title is kept, not replaced by the name;
        // getSafeTitle then shows "untitled".
        title = json.has("title") ? json.optString("title") : json.optString("name");
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * The title, or the localized "untitled" text when it is empty or the text "null".
     */
    public String getSafeTitle(Context context) {
        // A JSON null title can come through optString as the text "null", so it is treated like
        // an empty one.
        if (TextUtils.isEmpty(title) || title.equals("null")) {
            return context.getString(R.string.untitled);
        }
        return title;
    }

    /**
     * Which id identifies the model is up to each subclass.
     */
    public abstract int getModelId();
}
