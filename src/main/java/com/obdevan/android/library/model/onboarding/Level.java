package com.obdevan.android.library.model.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An onboarding level option: its name, whether the user chose it and whether the user added it
 * (only those can be deleted).
 */
public class Level implements OnboardingOption, Parcelable {

    private String name;
    private boolean selected;
    private boolean createdByUser;

    public Level(String name, boolean selected, boolean createdByUser) {
        this.name = name;
        this.selected = selected;
        this.createdByUser = createdByUser;
    }

    public Level(JSONObject json) {
        name = json.optString("name");
        selected = json.optBoolean("selected");
        createdByUser = json.optBoolean("created_by_user");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCreatedByUser() {
        return createdByUser;
    }

    protected Level(Parcel in) {
        name = in.readString();
        selected = in.readByte() != 0;
        createdByUser = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (createdByUser ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {
        @Override
        public Level createFromParcel(Parcel in) {
            return new Level(in);
        }

        @Override
        public Level[] newArray(int size) {
            return new Level[size];
        }
    };
}
