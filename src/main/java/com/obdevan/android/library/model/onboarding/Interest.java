/*
 * Adds no state. Its own CREATOR makes unparceling return an Interest rather than another option
 * type, and the base class handles all fields.
 */
package com.obdevan.android.library.model.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An onboarding interest option.
 */
public class Interest extends BaseOnboardingOption {

    public Interest(String name, boolean selected, boolean createdByUser) {
        super(name, selected, createdByUser);
    }

    public Interest(JSONObject json) {
        super(json);
    }

    protected Interest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Interest> CREATOR = new Parcelable.Creator<Interest>() {
        @Override
        public Interest createFromParcel(Parcel in) {
            // Goes through the base Parcel constructor, so the byte order matches
            // BaseOnboardingOption.writeToParcel.
            return new Interest(in);
        }

        @Override
        public Interest[] newArray(int size) {
            return new Interest[size];
        }
    };
}
