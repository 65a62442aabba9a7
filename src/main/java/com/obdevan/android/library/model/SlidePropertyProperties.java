/*
 * Holds one key, type and value entry tied to a slide property through slidePropertyId, built
 * either from a server JSON object or from a Parcel. The JSON constructor accepts a null object
 * and turns JSON null timestamps into empty strings. The Parcel constructor and writeToParcel move
 * the seven fields in one fixed order. Equality compares only key, propertyType and value, so ids
 * and timestamps are ignored.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SlidePropertyProperties implements Parcelable {

    private int id;
    private String key;
    private String propertyType;
    private int slidePropertyId;
    private String value;
    private String updated_at;
    private String created_at;

    @Override
    public String toString() {
        return "[SlidePropertyProperties:id=" + id +
                ", key=" + key +
                ", propertyType=" + propertyType +
                ", slidePropertyId=" + slidePropertyId +
                ", value=" + value +
                ", updated_at=" + updated_at +
                ", created_at=" + created_at + "]";
    }

    public SlidePropertyProperties() {

    }

    /**
     * A null jsonObject leaves every field at its default: 0 for the ints and null for the
     * strings. Missing keys give 0 or an empty string through the opt methods.
     */
    public SlidePropertyProperties(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optInt("id");
            this.propertyType = jsonObject.optString("property_type");
            this.key = jsonObject.optString("key");
            this.slidePropertyId = jsonObject.optInt("slide_property_id");
            this.value = jsonObject.optString("value");
            // optString returns a JSON null as the text "null", so that case is mapped to an empty
            // string. For {"updated_at": null} the field becomes "", and an absent key also yields
            // "".
            this.updated_at = (jsonObject.optString("updated_at").equals("null")) ? "" : jsonObject.optString("updated_at");
            this.created_at = (jsonObject.optString("created_at").equals("null")) ? "" : jsonObject.optString("created_at");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value.
     */
    protected SlidePropertyProperties(Parcel in) {
        this.id = in.readInt();
        this.key = in.readString();
        this.propertyType = in.readString();
        this.slidePropertyId = in.readInt();
        this.value = in.readString();
        this.updated_at = in.readString();
        this.created_at = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getSlidePropertyId() {
        return slidePropertyId;
    }

    public void setSlidePropertyId(int slidePropertyId) {
        this.slidePropertyId = slidePropertyId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Parcelables methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Strings may be null here, because writeString accepts null and readString gives it back
        // as null.
        dest.writeInt(this.id);
        dest.writeString(this.key);
        dest.writeString(this.propertyType);
        dest.writeInt(this.slidePropertyId);
        dest.writeString(this.value);
        dest.writeString(this.updated_at);
        dest.writeString(this.created_at);
    }

    /**
     * Lets Android rebuild instances when this object travels in a Bundle or Intent, and
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<SlidePropertyProperties> CREATOR = new Creator<SlidePropertyProperties>() {
        @Override
        public SlidePropertyProperties createFromParcel(Parcel in) {
            return new SlidePropertyProperties(in);
        }

        @Override
        public SlidePropertyProperties[] newArray(int size) {
            return new SlidePropertyProperties[size];
        }
    };

    /**
     * Two entries with the same key, propertyType and value are equal even if their id,
     * slidePropertyId or timestamps differ.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SlidePropertyProperties other = (SlidePropertyProperties) obj;
        if (!other.key.equals(this.key) || !other.propertyType.equals(this.propertyType) || !other.value.equals(this.value)) {
            return false;
        }
        return true;
    }

}
