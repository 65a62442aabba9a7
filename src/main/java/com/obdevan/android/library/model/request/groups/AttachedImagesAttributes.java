/*
 * Holds two SomeClientId1 entries and moves them through a Parcel in a fixed order: the first
 * entry, then the second. The JSON constructor fills only the first entry. toString prints both
 * entries, each on its own line.
 */
package com.obdevan.android.library.model.request.groups;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AttachedImagesAttributes implements Parcelable {
    private SomeClientId1 someClientId1;
    private SomeClientId1 someClientId2;

    @Override
    public String toString() {
        return "[AttachedImagesAttributes:someClientId1="+someClientId1+
                "\nsomeClientId2="+someClientId2+
                "\n]";
    }

    public AttachedImagesAttributes() {
        super();
    }

    /**
     * Only "some_client_id_1" is read, so someClientId2 stays null here. A SomeClientId1 is always
     * constructed; when the key is missing it receives null.
     */
    public AttachedImagesAttributes(JSONObject object) {
        this.someClientId1 = new SomeClientId1(object.optJSONObject("some_client_id_1"));
    }

    public SomeClientId1 getSomeClientId1() { return this.someClientId1; }
    public void setSomeClientId1(SomeClientId1 value) { this.someClientId1 = value; }

    public SomeClientId1 getSomeClientId2() { return this.someClientId2; }
    public void setSomeClientId2(SomeClientId1 value) { this.someClientId2 = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, first entry then second, must match the reads in the Parcel
        // constructor. Swapping them would exchange the two entries after a round trip.
        dest.writeParcelable(this.someClientId1, flags);
        dest.writeParcelable(this.someClientId2, flags);
    }

    protected AttachedImagesAttributes(Parcel in) {
        // Both reads use SomeClientId1's class loader, because both fields share that type.
        this.someClientId1 = in.readParcelable(SomeClientId1.class.getClassLoader());
        this.someClientId2 = in.readParcelable(SomeClientId1.class.getClassLoader());
    }

    /**
     * Android looks up this field by name to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<AttachedImagesAttributes> CREATOR = new Parcelable.Creator<AttachedImagesAttributes>() {
        @Override
        public AttachedImagesAttributes createFromParcel(Parcel source) {
            return new AttachedImagesAttributes(source);
        }

        @Override
        public AttachedImagesAttributes[] newArray(int size) {
            return new AttachedImagesAttributes[size];
        }
    };
}
