package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.activityfeed.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of comments on a status update: {"success","comments":[Comment],"next"}. The list is never null;
 * next is empty on the last page.
 */
public class CommentsResponse {

    private boolean success;
    private ArrayList<Comment> comments;
    private String next;

    public CommentsResponse(JSONObject json) {
        success = json.optBoolean("success");
        comments = new ArrayList<Comment>();
        // Accepts an array or a single object.
        JSONArray array = json.optJSONArray("comments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Non-object entries are skipped, so the list can be shorter than the array.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    comments.add(new Comment(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("comments");
            if (item != null) {
                comments.add(new Comment(item));
            }
        }
        // optString gives an empty string when the key is missing, which marks the last page.
        next = json.optString("next");
    }

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public String getNext() {
        return next;
    }
}
