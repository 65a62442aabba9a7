/*
 * Holds an image answer's main URL plus optional thumb and desktop variants, parsed from JSON and
 * parcelled. A variant that is missing or null stays null. writeToParcel and the Parcel
 * constructor use the same order: url, thumb, desktop.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImageAnswer implements Parcelable {
    private String url;
    private Thumb thumb;
    private Desktop desktop;

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[ImageAnswer:url=");
        b.append(url);
        b.append(", thumb=").append(thumb);
        b.append(", desktop=").append(desktop);
        b.append("]");
        return b.toString();
    }


    public ImageAnswer() {

    }

    public ImageAnswer(JSONObject json) {
        // optString turns a JSON null into the text "null", which is mapped to an empty string; a
        // missing key also gives "".
        url = !json.optString("url").equals("null") ? json.optString("url") : "";

        // Only a JSON object produces a Thumb; an absent key or any non-object value leaves it
        // null.
        thumb = json.optJSONObject("thumb") != null ? new Thumb(json.optJSONObject("thumb")) : null;

        desktop = json.optJSONObject("desktop") != null ? new Desktop(json.optJSONObject("desktop")) : null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public void setThumb(Thumb thumb) {
        this.thumb = thumb;
    }

    public Desktop getDesktop() {
        return desktop;
    }

    public void setDesktop(Desktop desktop) {
        this.desktop = desktop;
    }


     /** Parcelable **/

    protected ImageAnswer(Parcel in) {
        // Reads url, thumb and desktop in the order writeToParcel writes them; readValue returns
        // null for a variant written as null.
        url = in.readString();
        thumb = (Thumb) in.readValue(Thumb.class.getClassLoader());
        desktop = (Desktop) in.readValue(Desktop.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // writeValue records the type and accepts null, so absent variants survive the round trip.
        dest.writeValue(thumb);
        dest.writeValue(desktop);
    }

    public static final Creator<ImageAnswer> CREATOR = new Creator<ImageAnswer>() {
        @Override
        public ImageAnswer createFromParcel(Parcel in) {
            return new ImageAnswer(in);
        }

        @Override
        public ImageAnswer[] newArray(int size) {
            return new ImageAnswer[size];
        }
    };
}
