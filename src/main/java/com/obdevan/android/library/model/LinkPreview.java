/*
 * Keeps the url of a previewed link, built from JSON or rebuilt from a Parcel. The url is the only
 * value that travels through the parcel, and CREATOR rebuilds it.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The link a status update previews: {"url"}.
 */
public class LinkPreview implements Parcelable {

    private String url;

    public LinkPreview(JSONObject json) {
        // The JSON object must not be null, since optString is called on it directly; a missing
        // key gives an empty string rather than null.
        url = json.optString("url");
    }

    protected LinkPreview(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Parcelable.Creator<LinkPreview> CREATOR = new Parcelable.Creator<LinkPreview>() {
        @Override
        public LinkPreview createFromParcel(Parcel source) {
            return new LinkPreview(source);
        }

        @Override
        public LinkPreview[] newArray(int size) {
            return new LinkPreview[size];
        }
    };
}
