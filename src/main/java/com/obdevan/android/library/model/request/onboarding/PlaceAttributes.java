package com.obdevan.android.library.model.request.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The "place_attributes" part of an onboarding profile. No screen sets or reads any attribute
 * yet (levels are sent without them), so it carries no fields.
 */
public class PlaceAttributes implements Parcelable {

    /**
     * Accepts a null object, as Profile passes whatever optJSONObject returned.
     */
    public PlaceAttributes(JSONObject json) {
    }

    /**
     * Reads nothing because writeToParcel writes nothing; a new field must be added to both in the
     * same order.
     */
    protected PlaceAttributes(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlaceAttributes> CREATOR = new Parcelable.Creator<PlaceAttributes>() {
        @Override
        public PlaceAttributes createFromParcel(Parcel in) {
            return new PlaceAttributes(in);
        }

        @Override
        public PlaceAttributes[] newArray(int size) {
            return new PlaceAttributes[size];
        }
    };
}
