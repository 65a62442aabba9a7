/*
 * Holds a course heading's id, title and position, parsed from JSON or rebuilt from a Parcel. The
 * Parcel constructor reads int, string, int, the same order writeToParcel uses.
 */
package com.obdevan.android.library.model.courses;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Heading that groups the items of a course: {"id","title","position"}.
 */
public class CourseHeading implements Parcelable {

    private int id;
    private String title;
    private int position;

    @Override
    public String toString() {
        return "[CourseHeading:id=" + id + ", title=" + title + ", position=" + position + "]";
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public CourseHeading() {
    }

    /**
     * The wrapper must be non-null. A missing id or position gives 0, which cannot be told apart
     * from an explicit 0.
     */
    public CourseHeading(JSONObject wrapper) {
        this.id = wrapper.optInt("id");
        this.title = wrapper.optString("title");
        this.position = wrapper.optInt("position");
    }

    /**
     * The reads must match the int, string, int order in writeToParcel.
     */
    protected CourseHeading(Parcel in) {
        id = in.readInt();
        title = in.readString();
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(position);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CourseHeading> CREATOR = new Parcelable.Creator<CourseHeading>() {
        @Override
        public CourseHeading createFromParcel(Parcel in) {
            return new CourseHeading(in);
        }

        @Override
        public CourseHeading[] newArray(int size) {
            return new CourseHeading[size];
        }
    };
}
