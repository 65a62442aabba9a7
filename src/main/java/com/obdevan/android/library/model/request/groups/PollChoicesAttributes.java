/*
 * One poll choice's text and position. It is filled by setters or from JSON, and it round-trips
 * through a Parcel as a string followed by an int. The Parcel constructor must read in the order
 * writeToParcel writes.
 */
package com.obdevan.android.library.model.request.groups;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One poll choice sent with a discussion: {"choice_text","position"} (snake_case through the
 * request's Gson naming policy).
 */
public class PollChoicesAttributes implements Parcelable {
    private String choiceText;
    private int position;

    @Override
    public String toString() {
        return "[PollChoicesAttributes:choiceText=" + choiceText + ", position=" + position + "]";
    }

    public PollChoicesAttributes() {
        super();
    }

    /**
     * The object must be non-null. A missing text gives "" and a missing position gives 0.
     */
    public PollChoicesAttributes(JSONObject object) {
        this.choiceText = object.optString("choice_text");
        this.position = object.optInt("position");
    }

    public String getChoiceText() { return this.choiceText; }
    public void setChoiceText(String value) { this.choiceText = value; }

    /**
     * Position is whatever the caller sets; nothing here checks for duplicates among choices or
     * for negative values.
     */
    public int getPosition() { return this.position; }
    public void setPosition(int value) { this.position = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.choiceText);
        dest.writeInt(this.position);
    }

    /**
     * The reads mirror writeToParcel: choice text first, then position.
     */
    protected PollChoicesAttributes(Parcel in) {
        this.choiceText = in.readString();
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<PollChoicesAttributes> CREATOR = new Parcelable.Creator<PollChoicesAttributes>() {
        @Override
        public PollChoicesAttributes createFromParcel(Parcel source) {
            return new PollChoicesAttributes(source);
        }

        @Override
        public PollChoicesAttributes[] newArray(int size) {
            return new PollChoicesAttributes[size];
        }
    };
}
