package com.obdevan.android.library.model.activityfeed;

import org.json.JSONObject;

/**
 * Reply to a like or unlike: {"success","like":Like}. The like is null when absent.
 */
public class LikeResponse {

    /**
     * A missing "success" reads as false.
     */
    private boolean success;
    private Like like;

    public LikeResponse(JSONObject json) {
        success = json.optBoolean("success");
        JSONObject likeJson = json.optJSONObject("like");
        // Left null unless "like" is an object.
        like = likeJson != null ? new Like(likeJson) : null;
    }

    public boolean isSuccess() {
        return success;
    }

    public Like getLike() {
        return like;
    }
}
