/*
 * Holds the url of an answer image's thumbnail, built from JSON or a Parcel, with a bracketed
 * toString for logs.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The thumb size of an answer image: {"url"}.
 */
public class Thumb implements Parcelable {

    private String url;

    public Thumb(JSONObject json) {
        // The JSON object must not be null, and a missing url key gives an empty string rather
        // than null.
        url = json.optString("url");
    }

    protected Thumb(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // For example, a url of "a.png" prints as "[Thumb:url=a.png]", and a null url prints as
        // "[Thumb:url=null]".
        return "[Thumb:url=" + url + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The url is the single value written, matching the Parcel constructor.
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Thumb> CREATOR = new Parcelable.Creator<Thumb>() {
        @Override
        public Thumb createFromParcel(Parcel source) {
            return new Thumb(source);
        }

        @Override
        public Thumb[] newArray(int size) {
            return new Thumb[size];
        }
    };
}
