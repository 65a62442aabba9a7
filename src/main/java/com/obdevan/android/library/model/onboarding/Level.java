/*
 * Adds no state to the base option. It has its own CREATOR so that unparceling gives back a Level,
 * and the base class reads and writes every field.
 */
package com.obdevan.android.library.model.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An onboarding level option.
 */
public class Level extends BaseOnboardingOption {

    public Level(String name, boolean selected, boolean createdByUser) {
        super(name, selected, createdByUser);
    }

    public Level(JSONObject json) {
        super(json);
    }

    protected Level(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {
        @Override
        public Level createFromParcel(Parcel in) {
            // Delegates to the base Parcel constructor, which reads name and the two flag bytes.
            return new Level(in);
        }

        @Override
        public Level[] newArray(int size) {
            return new Level[size];
        }
    };
}
