/*
 * Holds the name of one tag, read from JSON or rebuilt from a Parcel, with the single string
 * carried through the parcel.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A tag of a study aid listing: {"name"}.
 */
public class Tag implements Parcelable {

    private String name;

    public Tag(JSONObject json) {
        // The JSON object must not be null, and a missing name gives an empty string.
        name = json.optString("name");
    }

    protected Tag(Parcel in) {
        name = in.readString();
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
        // Only the name is written, matching the single readString in the Parcel constructor.
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
