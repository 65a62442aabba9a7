/*
 * Holds a poll's settings: three runtime parts, an int active value, a description, a list of
 * choices, a destroy marker and an id. The JSON constructor accepts the choices as either an array
 * or a single object, and always produces a non-null list. destroy and id are never read from
 * JSON; they are set only through their setters or from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.obdevan.android.library.model.request.groups;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollAttributes implements Parcelable {
    @SerializedName("runtime(3i)")
    private String runtime3i;
    private int active;
    @SerializedName("runtime(1i)")
    private String runtime1i;
    @SerializedName("runtime(2i)")
    private String runtime2i;
    private String description;
    private ArrayList<PollChoicesAttributes> pollChoicesAttributes;
    @SerializedName("_destroy")
    private String destroy;
    private String id;

    public PollAttributes() {
        super();
    }

    public PollAttributes(JSONObject object) {
        this.runtime3i = object.optString("runtime(3i)");
        this.active = object.optInt("active");
        this.runtime1i = object.optString("runtime(1i)");
        this.runtime2i = object.optString("runtime(2i)");
        this.description = object.optString("description");

        // The list is created before parsing, so it is empty rather than null when the key is
        // missing.
        this.pollChoicesAttributes = new ArrayList<>();
        JSONArray statusPollChoiceArray = object.optJSONArray("poll_choices_attributes");

        // CHECK THE TYPE OF THE ARRAY
        if(statusPollChoiceArray!=null) {
            // Each object element becomes one choice. Elements that are not objects are skipped,
            // so [{...}, 5, {...}] gives two choices.
            int arrayLength = statusPollChoiceArray.length();
            for(int iItem=0; iItem<arrayLength; iItem++){
                JSONObject jsonObject = statusPollChoiceArray.optJSONObject(iItem);
                if (jsonObject!=null) {
                    PollChoicesAttributes pollChoicesAttributes = new PollChoicesAttributes(jsonObject);
                    this.pollChoicesAttributes.add(pollChoicesAttributes);
                }
            }
        }
        else {
            JSONObject jsonObject = object.optJSONObject("poll_choices_attributes");
            if (jsonObject != null) {
                PollChoicesAttributes pollChoicesAttributes = new PollChoicesAttributes(jsonObject);
                this.pollChoicesAttributes.add(pollChoicesAttributes);
            }
        }

    }

    public String getRuntime3i() { return this.runtime3i; }
    public void setRuntime3i(String value) { this.runtime3i = value; }

    public int getActive() { return this.active; }
    public void setActive(int value) { this.active = value; }

    public String getRuntime1i() { return this.runtime1i; }
    public void setRuntime1i(String value) { this.runtime1i = value; }

    public String getRuntime2i() { return this.runtime2i; }
    public void setRuntime2i(String value) { this.runtime2i = value; }

    public String getDescription() { return this.description; }
    public void setDescription(String value) { this.description = value; }

    public ArrayList<PollChoicesAttributes> getPollChoicesAttributes() { return this.pollChoicesAttributes; }
    public void setPollChoicesAttributes(ArrayList<PollChoicesAttributes> value) { this.pollChoicesAttributes = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.runtime3i);
        dest.writeInt(this.active);
        dest.writeString(this.runtime1i);
        dest.writeString(this.runtime2i);
        dest.writeString(this.description);
        // writeList records each element's class, so readList can rebuild the
        // PollChoicesAttributes entries with the given class loader.
        dest.writeList(this.pollChoicesAttributes);
        // destroy and id are written after the list, and the Parcel constructor reads them in that
        // same position.
        dest.writeString(this.destroy);
        dest.writeString(this.id);
    }

    protected PollAttributes(Parcel in) {
        this.runtime3i = in.readString();
        this.active = in.readInt();
        this.runtime1i = in.readString();
        this.runtime2i = in.readString();
        this.description = in.readString();
        // readList fills an existing list rather than returning a new one, so the list has to be
        // created first.
        this.pollChoicesAttributes = new ArrayList<>();
        in.readList(this.pollChoicesAttributes, PollChoicesAttributes.class.getClassLoader());
        this.destroy = in.readString();
        this.id = in.readString();
    }

    /**
     * Android looks up this field by name when it rebuilds PollAttributes objects from a parcel.
     */
    public static final Creator<PollAttributes> CREATOR = new Creator<PollAttributes>() {
        @Override
        public PollAttributes createFromParcel(Parcel source) {
            return new PollAttributes(source);
        }

        @Override
        public PollAttributes[] newArray(int size) {
            return new PollAttributes[size];
        }
    };

    public void setDestroy(String value) {
        this.destroy = value;
    }

    public String getDestroy() {
        return destroy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
