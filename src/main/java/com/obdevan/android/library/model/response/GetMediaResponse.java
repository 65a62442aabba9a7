/*
 * Parses a media response from JSON into public success, status and mediaList fields, with no
 * accessors.
 */
package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.Media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMediaResponse {
    public boolean success;
    public String status;
    public ArrayList<Media> mediaList;

    public GetMediaResponse() {
    }

    public GetMediaResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");

        mediaList = new ArrayList<Media>();

        // media may hold an array or a single object, and mediaList is non-null either way. An
        // array of two objects and one number gives two items.
        JSONArray arrayMedia = json.optJSONArray("media");
        if (arrayMedia != null) {
            for (int i = 0; i < arrayMedia.length(); i++) {
                JSONObject item = arrayMedia.optJSONObject(i);
                if (item != null) {
                    mediaList.add(new Media(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("media");
            if (item != null) {
                mediaList.add(new Media(item));
            }
        }
    }
}
