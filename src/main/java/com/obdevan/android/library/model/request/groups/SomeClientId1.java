/*
 * Holds one image entry's url, filled from JSON, from setUrl or from a Parcel that carries only
 * that string.
 */
package com.obdevan.android.library.model.request.groups;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One attached image entry of a status update, keyed by a client-side id: {"url"}. A null JSON
 * object (key missing) gives an entry without url.
 */
public class SomeClientId1 implements Parcelable {
    private String url;

    @Override
    public String toString() {
        return "[SomeClientId1:url=" + url + "]";
    }

    public SomeClientId1() {
        super();
    }

    /**
     * A null object leaves url null, while an object without "url" gives "". Callers can use this
     * to tell an absent entry from an empty one.
     */
    public SomeClientId1(JSONObject object) {
        if (object != null) {
            this.url = object.optString("url");
        }
    }

    public String getUrl() { return this.url; }
    public void setUrl(String value) { this.url = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    /**
     * readString returns the null or text that writeString stored, so a null url survives the
     * round trip.
     */
    protected SomeClientId1(Parcel in) {
        this.url = in.readString();
    }

    public static final Parcelable.Creator<SomeClientId1> CREATOR = new Parcelable.Creator<SomeClientId1>() {
        @Override
        public SomeClientId1 createFromParcel(Parcel source) {
            return new SomeClientId1(source);
        }

        @Override
        public SomeClientId1[] newArray(int size) {
            return new SomeClientId1[size];
        }
    };
}
