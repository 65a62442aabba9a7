/*
 * Wraps one url read from JSON, with a getter and a string form for logging, and carries it across
 * a Parcel as a single string.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The desktop size of an answer image: {"url"}.
 */
public class Desktop implements Parcelable {

    private String url;

    public Desktop(JSONObject json) {
        // A missing key falls back to optString's default rather than throwing.
        url = json.optString("url");
    }

    protected Desktop(Parcel in) {
        // Reads the single string that writeToParcel writes.
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "[Desktop:url=" + url + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Desktop> CREATOR = new Parcelable.Creator<Desktop>() {
        @Override
        public Desktop createFromParcel(Parcel source) {
            return new Desktop(source);
        }

        @Override
        public Desktop[] newArray(int size) {
            return new Desktop[size];
        }
    };
}
