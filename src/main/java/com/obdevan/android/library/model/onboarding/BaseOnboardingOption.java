/*
 * Shared state and parceling for the onboarding option subclasses. Each subclass adds a CREATOR
 * that calls its Parcel constructor, which delegates here, so the base fields are read back in the
 * order writeToParcel wrote them.
 */
package com.obdevan.android.library.model.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An onboarding list option (a level or an interest): its name, whether the user chose it and
 * whether the user added it (only those can be deleted).
 */
public abstract class BaseOnboardingOption implements OnboardingOption, Parcelable {

    private String name;
    private boolean selected;
    private boolean createdByUser;

    protected BaseOnboardingOption(String name, boolean selected, boolean createdByUser) {
        this.name = name;
        this.selected = selected;
        this.createdByUser = createdByUser;
    }

    protected BaseOnboardingOption(JSONObject json) {
        name = json.optString("name");
        // Missing boolean keys read as false, so an option from the server is unselected and not
        // user-made unless it says otherwise.
        selected = json.optBoolean("selected");
        createdByUser = json.optBoolean("created_by_user");
    }

    protected BaseOnboardingOption(Parcel in) {
        name = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        selected = in.readByte() != 0;
        createdByUser = in.readByte() != 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection is the only field that can change after construction; name and createdByUser stay
     * fixed.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCreatedByUser() {
        return createdByUser;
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
}
