/*
 * Adds no state to the group status update: JSON parsing, parcel writing and describeContents all
 * pass straight to the parent, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GroupDiscussionStatusUpdate extends GroupStatusUpdate implements Parcelable {


    public GroupDiscussionStatusUpdate(JSONObject json) {
        super(json);

    }

    @Override
    public void writeToParcel(Parcel dest, int flegs) {
        // Only the parent's fields are written, which matches the Parcel constructor reading only
        // through super.
        super.writeToParcel(dest, flegs);
    }

    public static final Parcelable.Creator<GroupDiscussionStatusUpdate> CREATOR = new Parcelable.Creator<GroupDiscussionStatusUpdate>() {
        public GroupDiscussionStatusUpdate createFromParcel(Parcel in) {
            return new GroupDiscussionStatusUpdate(in);
        }

        public GroupDiscussionStatusUpdate[] newArray(int size) {
            return new GroupDiscussionStatusUpdate[size];
        }
    };

    protected GroupDiscussionStatusUpdate(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
