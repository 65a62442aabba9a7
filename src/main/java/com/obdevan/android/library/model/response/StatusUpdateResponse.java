/*
 * Parses a page of status updates from JSON into a list of activity feed items, a count and a next
 * value. Each update object goes through StatusUpdate.getStatusUpdateFromJson. An object it cannot
 * turn into a StatusUpdate is kept as an UnrecognisedActivityFeedItem, so the list still holds an
 * item in its place.
 */
package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.ActivityFeedItem;
import com.obdevan.android.library.model.UnrecognisedActivityFeedItem;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusUpdateResponse {

    private ArrayList<ActivityFeedItem> statusUpdates;
    private String next;
    private int statusUpdateCount;

    /**
     * A response built this way has a null statusUpdates list and a count of 0.
     */
    public StatusUpdateResponse() {
        statusUpdateCount = 0;
    }

    public StatusUpdateResponse(JSONObject json) {
        statusUpdates = new ArrayList<ActivityFeedItem>();
        JSONArray arrayUpdates = json.optJSONArray("updates");
        if (arrayUpdates != null) {
            // The count is the raw array length, which includes entries that are not objects and
            // are skipped below. An array of three with one string entry gives a count of 3 but
            // two items.
            statusUpdateCount = arrayUpdates.length();
            for (int i = 0; i < statusUpdateCount; i++) {
                JSONObject item = arrayUpdates.optJSONObject(i);
                if (item != null) {
                    StatusUpdate statusUpdate = StatusUpdate.getStatusUpdateFromJson(item);
                    if (statusUpdate != null) {
                        statusUpdates.add(statusUpdate);
                    } else {
                        statusUpdates.add(new UnrecognisedActivityFeedItem());
                    }
                }
            }
        } else {
            JSONObject item = json.optJSONObject("updates");
            if (item != null) {
                StatusUpdate statusUpdate = StatusUpdate.getStatusUpdateFromJson(item);
                if (statusUpdate != null) {
                    statusUpdates.add(statusUpdate);
                } else {
                    statusUpdates.add(new UnrecognisedActivityFeedItem());
                }
                // A single object under updates counts as one.
                statusUpdateCount = 1;
            }
        }

        // next is read only when at least one item was added; otherwise it is null.
        next = (statusUpdates != null && statusUpdates.size() > 0) ? json.optString("next") : null;
    }

    public ArrayList<ActivityFeedItem> getStatusUpdates() {
        return statusUpdates;
    }

    public void setStatusUpdates(ArrayList<ActivityFeedItem> statusUpdates) {
        this.statusUpdates = statusUpdates;
    }

    public int getStatusUpdateCount() {
        return statusUpdateCount;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

}
