package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A study aid of a kind the app can't play (an unknown clazz). Only the common StudyAid fields are
 * kept, so it can still be listed and previewed.
 */
public class UnsupportedStudyAid extends StudyAid implements Parcelable {

    /**
     * Only the StudyAid fields are read, and the unknown clazz content is dropped.
     */
    public UnsupportedStudyAid(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * There is no writeToParcel here, so the parent's layout is read back as written.
     */
    protected UnsupportedStudyAid(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Without this CREATOR the object could not be rebuilt from a parcel as this subtype.
     */
    public static final Parcelable.Creator<UnsupportedStudyAid> CREATOR = new Parcelable.Creator<UnsupportedStudyAid>() {
        @Override
        public UnsupportedStudyAid createFromParcel(Parcel source) {
            return new UnsupportedStudyAid(source);
        }

        @Override
        public UnsupportedStudyAid[] newArray(int size) {
            return new UnsupportedStudyAid[size];
        }
    };
}
