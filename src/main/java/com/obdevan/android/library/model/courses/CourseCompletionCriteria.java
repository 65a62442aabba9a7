/*
 * Holds one completion rule of a course module, parsed from JSON and sent through Parcels. The
 * fields are set only by the constructors, and the getters expose them read-only. The Parcel
 * constructor must read two ints and then two strings, in the order writeToParcel writes them.
 */
package com.obdevan.android.library.model.courses;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What a user must do to complete a course module: {"id","course_module_id","criteria_type",
 * "value"}.
 */
public class CourseCompletionCriteria implements Parcelable {

    private int id;
    private int courseModuleId;
    private String criteriaType;
    private String value;

    @Override
    public String toString() {
        // Prints all four fields in one bracketed line, for logging.
        return "[CourseCompletionCriteria:id=" + id +
                ", courseModuleId=" + courseModuleId +
                ", criteriaType=" + criteriaType +
                ", value=" + value +
                "]";
    }

    public int getId() {
        return id;
    }

    public int getCourseModuleId() {
        return courseModuleId;
    }

    public String getCriteriaType() {
        return criteriaType;
    }

    public String getValue() {
        return value;
    }

    public CourseCompletionCriteria() {
    }

    /**
     * The wrapper must be non-null. Missing int keys become 0 and missing strings become "".
     */
    public CourseCompletionCriteria(JSONObject wrapper) {
        this.id = wrapper.optInt("id");
        this.courseModuleId = wrapper.optInt("course_module_id");
        this.criteriaType = wrapper.optString("criteria_type");
        // optString turns a non-string value into its text, so a numeric 5 is kept as "5".
        this.value = wrapper.optString("value");
    }

    /**
     * The reads mirror writeToParcel; changing the order on one side only would mix up id and
     * courseModuleId.
     */
    protected CourseCompletionCriteria(Parcel in) {
        id = in.readInt();
        courseModuleId = in.readInt();
        criteriaType = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(courseModuleId);
        dest.writeString(criteriaType);
        dest.writeString(value);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CourseCompletionCriteria> CREATOR = new Parcelable.Creator<CourseCompletionCriteria>() {
        @Override
        public CourseCompletionCriteria createFromParcel(Parcel in) {
            return new CourseCompletionCriteria(in);
        }

        @Override
        public CourseCompletionCriteria[] newArray(int size) {
            return new CourseCompletionCriteria[size];
        }
    };
}
