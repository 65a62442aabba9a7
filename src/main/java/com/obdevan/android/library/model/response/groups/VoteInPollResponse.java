package com.obdevan.android.library.model.response.groups;

import com.obdevan.android.library.model.activityfeed.AttachedPoll;

import org.json.JSONObject;

/**
 * Reply to a vote: {"success","poll":AttachedPoll}, the poll carrying the viewer's vote. The poll
 * is null when absent.
 */
public class VoteInPollResponse {

    private boolean success;
    private AttachedPoll poll;

    public VoteInPollResponse(JSONObject json) {
        success = json.optBoolean("success");
        // A missing or non-object "poll" leaves poll null, so callers check it before reading the
        // vote.
        JSONObject item = json.optJSONObject("poll");
        poll = item != null ? new AttachedPoll(item) : null;
    }

    public boolean isSuccess() {
        return success;
    }

    public AttachedPoll getPoll() {
        return poll;
    }
}
