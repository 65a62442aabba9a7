/*
 * Holds one topic's id and name, read from JSON or from a Parcel, with reads and writes in the
 * same int-then-string order.
 */
package com.obdevan.android.library.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A topic that a group's study aids are filed under: {"id","name"}.
 */
public class GroupTopic implements Parcelable {

    private int id;
    private String name;

    /**
     * The json must be non-null. A missing id gives 0 and a missing name gives "".
     */
    public GroupTopic(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
    }

    /**
     * The reads must keep writeToParcel's order of id then name.
     */
    protected GroupTopic(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<GroupTopic> CREATOR = new Parcelable.Creator<GroupTopic>() {
        @Override
        public GroupTopic createFromParcel(Parcel source) {
            return new GroupTopic(source);
        }

        @Override
        public GroupTopic[] newArray(int size) {
            return new GroupTopic[size];
        }
    };
}
