/*
 * Holds a note read from a JSON object and carries it across a Parcel; the Parcel constructor
 * reads id then content in the same order writeToParcel writes them.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A note attached to a mind map node: {"id","content"}.
 */
public class Annotations implements Parcelable {

    private int id;
    private String content;

    public Annotations(JSONObject json) {
        // optInt and optString fall back to their defaults instead of throwing when a key is
        // missing.
        id = json.optInt("id");
        content = json.optString("content");
    }

    protected Annotations(Parcel in) {
        id = in.readInt();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(content);
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Annotations> CREATOR = new Parcelable.Creator<Annotations>() {
        @Override
        public Annotations createFromParcel(Parcel source) {
            return new Annotations(source);
        }

        @Override
        public Annotations[] newArray(int size) {
            return new Annotations[size];
        }
    };
}
