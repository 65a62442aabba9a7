package com.obdevan.android.library.model;

import org.json.JSONObject;

/**
 * The image of a flash card question: {"url"}. A null object, a missing key or a JSON null give
 * an empty url.
 */
public class ImageQuestion {

    private String url = "";

    public ImageQuestion(JSONObject json) {
        // optString turns a JSON null into the string "null", so that value is kept out of the
        // url.
        if (json != null && !"null".equals(json.optString("url"))) {
            url = json.optString("url");
        }
    }

    public String getUrl() {
        return url;
    }
}
