/*
 * Parses the errors object of a create-completion-marker reply into a map. Each integer key maps
 * to a list of non-empty message strings. The JSON constructor does all the parsing, and the
 * setter can replace the map afterwards.
 */
package com.obdevan.android.library.model.response.courses;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateCourseCompletionMarkerErrors {

    /**
     * Stays null with the no-argument constructor or when the JSON object has no keys, because the
     * map is created only when the first key is read.
     */
    private Map<Integer, ArrayList<String>> courseItemErrors;

    public CreateCourseCompletionMarkerErrors() {
    }

    public CreateCourseCompletionMarkerErrors(JSONObject json) {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            if (courseItemErrors == null) {
                courseItemErrors = new HashMap<>();
            }
            String key = iterator.next();
            // Keys whose value is not a JSON array are skipped and get no map entry.
            JSONArray valuesJson = json.optJSONArray(key);
            if (valuesJson != null) {
                ArrayList<String> values = new ArrayList<>();
                for (int i = 0; i < valuesJson.length(); i++) {
                    String value = valuesJson.optString(i);
                    // Blank entries are dropped, so ["", "Too long"] yields a one-element list.
                    if (!TextUtils.isEmpty(value)) {
                        values.add(value);
                    }
                }
                // Integer.valueOf throws NumberFormatException for a key that is not a decimal
                // integer. Keys "1" and "01" both become 1, so whichever is iterated later
                // replaces the earlier list.
                courseItemErrors.put(Integer.valueOf(key), values);
            }
        }
    }

    public Map<Integer, ArrayList<String>> getCourseItemErrors() {
        return courseItemErrors;
    }

    public void setCourseItemErrors(Map<Integer, ArrayList<String>> courseItemErrors) {
        this.courseItemErrors = courseItemErrors;
    }
}
