package com.obdevan.android.library.model.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * A subject offered or added during onboarding: existing subjects come from the user's account,
 * the others are suggested by the server or typed by the user, each with an exam level.
 */
public class Subject implements Parcelable {

    // Null for subjects typed by the user, so Gson leaves the key out of the request.
    private Integer id;
    private String name;
    @SerializedName("exam_level")
    private String examLevel;
    private boolean existing;

    /**
     * Leaves the id null and existing false.
     */
    public Subject(String name, String examLevel) {
        this.name = name;
        this.examLevel = examLevel;
    }

    /**
     * A missing or zero id is kept as null; a JSON null exam level is kept as null instead of the
     * text "null".
     */
    public Subject(JSONObject json) {
        int jsonId = json.optInt("id");
        // optInt gives 0 for a missing or non-numeric id, so both 0 and absent become null.
        id = jsonId != 0 ? jsonId : null;
        name = json.optString("name");
        examLevel = json.isNull("exam_level") ? null : json.optString("exam_level");
        // A missing flag reads as false.
        existing = json.optBoolean("existing");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExamLevel() {
        return examLevel;
    }

    public void setExamLevel(String examLevel) {
        this.examLevel = examLevel;
    }

    public boolean isExisting() {
        return existing;
    }

    protected Subject(Parcel in) {
        // A presence byte comes first: 0 means null, 1 means an int follows. readInt must run only
        // after a 1, or the name would be read from the id's place.
        id = in.readByte() == 0 ? null : in.readInt();
        name = in.readString();
        examLevel = in.readString();
        existing = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(examLevel);
        dest.writeByte((byte) (existing ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };
}
