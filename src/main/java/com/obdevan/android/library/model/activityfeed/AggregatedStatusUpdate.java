/*
 * Abstract status update that groups nested status updates, parsing them from the updates key
 * through StatusUpdate.getStatusUpdateFromJson so each entry becomes whatever subtype that factory
 * returns. The nested list is parceled right after the inherited StatusUpdate fields, and
 * AggregatedGroupStatusUpdate appends its group after it.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AggregatedStatusUpdate extends StatusUpdate implements Parcelable {
    /**
     * Initialised at declaration, so the list already exists when the Parcel constructor's
     * readList fills it; field initialisers run right after super(in) returns.
     */
    private ArrayList<StatusUpdate> statusUpdates = new ArrayList<>();

    public AggregatedStatusUpdate(JSONObject json) {
        super(json);
        final JSONArray arrayUpdates = json.optJSONArray("updates");
        // Non-object array elements are skipped, a single updates object becomes a one-element
        // list, and with no updates key the list stays empty.
        if (arrayUpdates != null){
            for (int i = 0, updatesLength = arrayUpdates.length(); i < updatesLength; i++) {
                JSONObject item = arrayUpdates.optJSONObject(i);
                if (item != null) {
                    statusUpdates.add(StatusUpdate.getStatusUpdateFromJson(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("updates");
            if (item != null) {
                statusUpdates.add(StatusUpdate.getStatusUpdateFromJson(item));
            }
        }
    }

    protected AggregatedStatusUpdate(Parcel in) {
        super(in);
        in.readList(statusUpdates, StatusUpdate.class.getClassLoader());
    }

    public ArrayList<StatusUpdate> getStatusUpdates() {
        return statusUpdates;
    }

    public void setStatusUpdates(ArrayList<StatusUpdate> statusUpdates) {
        this.statusUpdates = statusUpdates;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(statusUpdates);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
