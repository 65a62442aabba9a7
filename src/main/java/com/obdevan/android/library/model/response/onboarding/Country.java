/*
 * Country is Parcelable so it can be passed between Android components. It is built once from JSON
 * or rebuilt from a parcel, and has no setters.
 */
package com.obdevan.android.library.model.response.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A country the user can pick during onboarding: its ISO code (for example "GB") and its name.
 */
public class Country implements Parcelable {

    private String code;
    private String name;

    /**
     * Missing keys give empty strings, not null.
     */
    public Country(JSONObject json) {
        code = json.optString("code");
        name = json.optString("name");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads in the same order writeToParcel writes, code first and then name; changing the order
     * on only one side would swap the two fields.
     */
    protected Country(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks this field up by name to rebuild instances; newArray only allocates the
     * empty array.
     */
    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
