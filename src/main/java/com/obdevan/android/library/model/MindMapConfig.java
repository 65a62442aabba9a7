/*
 * Holds the display settings of one mind map, linked by mind_map_id: a lightness filter,
 * background colour and opacity, and a palette. It is built from JSON, from a Parcel, or empty
 * through the no-arg constructor, which leaves the strings null. writeToParcel and the Parcel
 * constructor share one field order.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MindMapConfig implements Parcelable {
    private int id;
    private String createdAt;
    private int mindMapId;
    private boolean lightnessFilter;
    private String backgroundColor;
    private String updatedAt;
    private String backgroundOpacity;
    private String palette;

    public MindMapConfig() {
    }

    public MindMapConfig(JSONObject json) {
        id = json.optInt("id");
        createdAt = json.optString("created_at");
        mindMapId = json.optInt("mind_map_id");
        lightnessFilter = json.optBoolean("lightness_filter");
        // optString returns the text "null" for a JSON null, so this test stores "" instead:
        // {"background_color": null} gives "", and a missing key also gives "". background_opacity
        // and palette follow the same rule, but createdAt and updatedAt do not and keep "null".
        backgroundColor = !json.optString("background_color").equals("null") ? json.optString("background_color") : "";
        updatedAt = json.optString("updated_at");
        backgroundOpacity = !json.optString("background_opacity").equals("null") ? json.optString("background_opacity") : "";
        palette = !json.optString("palette").equals("null") ? json.optString("palette") : "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * isLightnessFilter and getLightnessFilter return the same field.
     */
    public boolean isLightnessFilter() {
        return lightnessFilter;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public void setBackgroundOpacity(String backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
    }

    public int getMindMapId() {
        return mindMapId;
    }

    public void setMindMapId(int mindMapId) {
        this.mindMapId = mindMapId;
    }

    public boolean getLightnessFilter() {
        return lightnessFilter;
    }

    public void setLightnessFilter(boolean lightnessFilter) {
        this.lightnessFilter = lightnessFilter;
    }

    public String getPalette() {
        return palette;
    }

    public void setPalette(String palette) {
        this.palette = palette;
    }

    /**
     * Reads in the exact order writeToParcel writes, and the boolean comes back from one byte,
     * with nonzero meaning true.
     */
    protected MindMapConfig(Parcel in) {
        id = in.readInt();
        createdAt = in.readString();
        mindMapId = in.readInt();
        lightnessFilter = in.readByte() != 0;
        backgroundColor = in.readString();
        updatedAt = in.readString();
        backgroundOpacity = in.readString();
        palette = in.readString();
    }

    /**
     * Zero means there are no file descriptors among the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(createdAt);
        dest.writeInt(mindMapId);
        // The boolean goes out as a single byte, 1 or 0.
        dest.writeByte((byte) (lightnessFilter ? 1 : 0));
        dest.writeString(backgroundColor);
        dest.writeString(updatedAt);
        dest.writeString(backgroundOpacity);
        dest.writeString(palette);
    }

    /**
     * Android reads this static CREATOR by name when unparceling, including when MindMap restores
     * its config through readValue.
     */
    public static final Parcelable.Creator<MindMapConfig> CREATOR = new Parcelable.Creator<MindMapConfig>() {
        @Override
        public MindMapConfig createFromParcel(Parcel in) {
            return new MindMapConfig(in);
        }

        @Override
        public MindMapConfig[] newArray(int size) {
            return new MindMapConfig[size];
        }
    };

}
