package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.activityfeed.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of replies to a comment: {"success","replies":[Comment],"next"}. The list is never null;
 * next is empty on the last page.
 */
public class RepliesResponse {

    private boolean success;
    private ArrayList<Comment> replies;
    private String next;

    public RepliesResponse(JSONObject json) {
        success = json.optBoolean("success");
        replies = new ArrayList<Comment>();
        // Accepts an array or a single object.
        JSONArray array = json.optJSONArray("replies");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array.
                if (item != null) {
                    replies.add(new Comment(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("replies");
            if (item != null) {
                replies.add(new Comment(item));
            }
        }
        // optString gives "" when "next" is missing.
        next = json.optString("next");
    }

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<Comment> getReplies() {
        return replies;
    }

    public String getNext() {
        return next;
    }
}
