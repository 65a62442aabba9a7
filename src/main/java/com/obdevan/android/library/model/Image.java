/*
 * Holds one image url, built from a JSON object or rebuilt from a Parcel. writeToParcel and the
 * Parcel constructor move the single string, and CREATOR lets Android recreate the object,
 * including inside other parcels.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An image reference: {"url"}. A null JSON object gives an image without a url.
 */
public class Image implements Parcelable {

    private String url;

    public Image(JSONObject json) {
        // With a null object the url stays null, while a present object with no url key gives an
        // empty string through optString.
        if (json != null) {
            url = json.optString("url");
        }
    }

    protected Image(Parcel in) {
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
        // Writes only the url, which is exactly what the Parcel constructor reads back.
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
