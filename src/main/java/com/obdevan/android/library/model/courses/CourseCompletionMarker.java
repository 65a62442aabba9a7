/*
 * Records one completion marker for a course module, read from JSON or a Parcel, with getters,
 * setters and a toString for logging. The only nullable number, externalPrivateShareId, is parsed
 * from text in the JSON constructor. It crosses the Parcel with a presence byte written ahead of
 * its value.
 */
package com.obdevan.android.library.model.courses;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class CourseCompletionMarker implements Parcelable {

    private int id;
    /**
     * Boxed so that an absent share id can be null, kept apart from 0.
     */
    private Integer externalPrivateShareId;
    private String updatedAt;
    /**
     * Taken from the JSON key course_module_id.
     */
    private int courseItemId;
    private int userId;
    private String createdAt;

    @Override
    public String toString() {
        String toString = "[CourseCompletionMarker" +
                ":id=" + id +
                ", externalPrivateShareId=" + externalPrivateShareId +
                ", updated_at=" + updatedAt +
                ", courseItemId=" + courseItemId +
                ", user_id=" + userId +
                ", created_at=" + createdAt +
                "]";

        return toString;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getExternalPrivateShareId() {
        return this.externalPrivateShareId;
    }

    public void setExternalPrivateShareId(Integer externalPrivateShareId) {
        this.externalPrivateShareId = externalPrivateShareId;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getCourseItemId() {
        return courseItemId;
    }

    public void setCourseItemId(int courseItemId) {
        this.courseItemId = courseItemId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public CourseCompletionMarker() {
    }

    public CourseCompletionMarker(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");

        String externalPrivateShareIdStr = jsonObject.optString("external_private_share_id");
        // optString yields an empty string for a missing key and the text null for a JSON null,
        // and both become null here. A value of 42 or "42" gives 42. Text that is not a whole
        // number makes Integer.valueOf throw NumberFormatException out of the constructor.
        this.externalPrivateShareId = !TextUtils.isEmpty(externalPrivateShareIdStr) && !externalPrivateShareIdStr.equals("null") ? Integer.valueOf(externalPrivateShareIdStr) : null;

        this.updatedAt = jsonObject.optString("updated_at");
        this.courseItemId = jsonObject.optInt("course_module_id");
        this.userId = jsonObject.optInt("user_id");
        this.createdAt = jsonObject.optString("created_at");
}

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected CourseCompletionMarker(Parcel in) {
        id = in.readInt();
        // The flag byte is read before the int, so a 0x00 flag consumes no int and yields null.
        externalPrivateShareId = in.readByte() == 0x00 ? null : in.readInt();
        updatedAt = in.readString();
        courseItemId = in.readInt();
        userId = in.readInt();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);

        // Passing a null Integer to writeInt would fail on unboxing, hence the flag byte: 0x00
        // alone for null, or 0x01 followed by the value.
        if (externalPrivateShareId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(externalPrivateShareId);
        }

        dest.writeString(updatedAt);
        dest.writeInt(courseItemId);
        dest.writeInt(userId);
        dest.writeString(createdAt);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild markers from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CourseCompletionMarker> CREATOR = new Parcelable.Creator<CourseCompletionMarker>() {
        @Override
        public CourseCompletionMarker createFromParcel(Parcel in) {
            return new CourseCompletionMarker(in);
        }

        @Override
        public CourseCompletionMarker[] newArray(int size) {
            return new CourseCompletionMarker[size];
        }
    };
}
