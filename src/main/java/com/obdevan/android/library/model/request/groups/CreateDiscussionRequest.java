/*
 * Pairs a StatusUpdate with a group id for creating a discussion. It can be built from JSON, from
 * a Parcel, or empty and then filled through setters. Over a Parcel, the nested StatusUpdate is
 * written first and the group id second, and the Parcel constructor reads them back in that order.
 */
package com.obdevan.android.library.model.request.groups;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CreateDiscussionRequest implements Parcelable {
    private StatusUpdate statusUpdate;
    private int groupId;

    public CreateDiscussionRequest() {
        super();
    }

    /**
     * A StatusUpdate is always built; an empty one when "status_update" is missing.
     */
    public CreateDiscussionRequest(JSONObject object) {
        // A value under "status_update" that is not an object is also treated as missing and gives
        // an empty StatusUpdate.
        this.statusUpdate = object.optJSONObject("status_update") == null ? new StatusUpdate() : new StatusUpdate(object.optJSONObject("status_update"));
        // A missing or non-numeric "group_id" gives 0.
        this.groupId = object.optInt("group_id");
    }

    public StatusUpdate getStatusUpdate() { return this.statusUpdate; }
    public void setStatusUpdate(StatusUpdate value) { this.statusUpdate = value; }

    public int getGroupId() { return this.groupId; }
    public void setGroupId(int value) { this.groupId = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested StatusUpdate is written through its own writeToParcel and receives the same
        // flags.
        dest.writeParcelable(this.statusUpdate, flags);
        dest.writeInt(this.groupId);
    }

    protected CreateDiscussionRequest(Parcel in) {
        // StatusUpdate's class loader lets readParcelable locate StatusUpdate's CREATOR.
        this.statusUpdate = in.readParcelable(StatusUpdate.class.getClassLoader());
        this.groupId = in.readInt();
    }

    /**
     * Android looks up this field by name when it unparcels a CreateDiscussionRequest or an array
     * of them.
     */
    public static final Parcelable.Creator<CreateDiscussionRequest> CREATOR = new Parcelable.Creator<CreateDiscussionRequest>() {
        @Override
        public CreateDiscussionRequest createFromParcel(Parcel source) {
            return new CreateDiscussionRequest(source);
        }

        @Override
        public CreateDiscussionRequest[] newArray(int size) {
            return new CreateDiscussionRequest[size];
        }
    };
}
