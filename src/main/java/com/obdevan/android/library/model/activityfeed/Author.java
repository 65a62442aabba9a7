/*
 * Holds the author name of an attached resource, read from JSON or a Parcel. A null object leaves
 * the field initialiser's empty string in place.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The author nested in an attached resource: {"name"}. A null JSON object gives an empty name.
 */
public class Author implements Parcelable {

    private String name = "";

    public Author(JSONObject json) {
        if (json != null) {
            // optString gives "" for a missing key, so after JSON parsing name is never null.
            name = json.optString("name");
        }
    }

    protected Author(Parcel in) {
        // The field initialiser runs first, but readString then replaces it with whatever was
        // written.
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
        // Only the name is written, matching the Parcel constructor.
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
