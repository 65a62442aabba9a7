/*
 * Holds whether the viewer may copy a study aid, read from JSON or rebuilt from a Parcel, where
 * the flag travels as one byte.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What the viewer may do with a study aid: {"copy"}.
 */
public class Permissions implements Parcelable {

    private boolean copy;

    public Permissions(JSONObject json) {
        // A missing key or a value that isn't a boolean reads as false, so copying is off unless
        // the server says so.
        copy = json.optBoolean("copy");
    }

    protected Permissions(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        copy = in.readByte() != 0;
    }

    public boolean isCopy() {
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (copy ? 1 : 0));
    }

    public static final Parcelable.Creator<Permissions> CREATOR = new Parcelable.Creator<Permissions>() {
        @Override
        public Permissions createFromParcel(Parcel source) {
            return new Permissions(source);
        }

        @Override
        public Permissions[] newArray(int size) {
            return new Permissions[size];
        }
    };
}
