/*
 * Holds a course's start time and the group it is assigned to, filled from JSON, from setters or
 * from a Parcel. The group nests as its own Parcelable, so a round trip goes through Group's
 * writeToParcel and CREATOR. The Parcel constructor reads in the same order that writeToParcel
 * writes.
 */
package com.obdevan.android.library.model.courses;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.groups.Group;

import org.json.JSONObject;

/**
 * Assignment of a course to a group: {"start_time","group"}. The start time is kept as the
 * server's date string; a missing "group" object leaves the group null.
 */
public class CourseAssignment implements Parcelable {

    private String startTime;
    private Group group;

    @Override
    public String toString() {
        return "[CourseAssignment:startTime=" + startTime + ", group=" + group + "]";
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public CourseAssignment() {
    }

    /**
     * The wrapper must be non-null, because the first opt call on a null argument throws
     * NullPointerException.
     */
    public CourseAssignment(JSONObject wrapper) {
        // A missing key gives "", so startTime is null only when the no-arg constructor or a
        // setter left it so.
        this.startTime = wrapper.optString("start_time");
        JSONObject jGroup = wrapper.optJSONObject("group");
        this.group = jGroup != null ? new Group(jGroup) : null;
    }

    protected CourseAssignment(Parcel in) {
        startTime = in.readString();
        // Group's class loader lets the nested CREATOR be found; a null group written by
        // writeParcelable reads back as null.
        group = in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeParcelable(group, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CourseAssignment> CREATOR = new Parcelable.Creator<CourseAssignment>() {
        @Override
        public CourseAssignment createFromParcel(Parcel in) {
            return new CourseAssignment(in);
        }

        @Override
        public CourseAssignment[] newArray(int size) {
            return new CourseAssignment[size];
        }
    };
}
