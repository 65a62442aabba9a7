/*
 * Carries a note's theme and background colour, read from JSON or a Parcel. Both values may be
 * null, and the parcel keeps that null, so a restored config falls back to the same defaults as
 * the original.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The look of a note: {"theme","background_color"}. An absent key stays null, so the page keeps
 * its own default.
 */
public class NoteConfig implements Parcelable {

    private String theme;
    private String backgroundColor;

    public NoteConfig(JSONObject json) {
        // has() is needed because optString alone would turn an absent key into an empty string
        // and lose the null that means "no setting".
        theme = json.has("theme") ? json.optString("theme") : null;
        backgroundColor = json.has("background_color") ? json.optString("background_color") : null;
    }

    protected NoteConfig(Parcel in) {
        theme = in.readString();
        backgroundColor = in.readString();
    }

    public String getTheme() {
        return theme;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Theme is written before background colour, the same order the Parcel constructor reads
        // them; writeString and readString carry null through unchanged.
        dest.writeString(theme);
        dest.writeString(backgroundColor);
    }

    public static final Parcelable.Creator<NoteConfig> CREATOR = new Parcelable.Creator<NoteConfig>() {
        @Override
        public NoteConfig createFromParcel(Parcel source) {
            return new NoteConfig(source);
        }

        @Override
        public NoteConfig[] newArray(int size) {
            return new NoteConfig[size];
        }
    };
}
