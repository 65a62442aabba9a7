/*
 * Holds a slide set's display settings (theme, font and font size) together with ids and
 * timestamps, built from server JSON or from a Parcel. SlideSet reads theme and font from it when
 * comparing sets. writeToParcel and the Parcel constructor move the seven fields in one fixed
 * order.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SlideSetConfig implements Parcelable {

    private int id;
    private int slide_set_id;
    private String theme;
    private String font;
    /**
     * Kept as text rather than a number, exactly as optString returns it.
     */
    private String font_size;
    private String updated_at;
    private String created_at;

    @Override
    public String toString() {
        return "[SlideSetConfig:id=" + id +
                ", slideSetId=" + slide_set_id +
                ", theme=" + theme +
                ", font=" + font +
                ", fontSize=" + font_size +
                ", updated_at=" + updated_at +
                ", created_at=" + created_at + "]";
    }

    public SlideSetConfig() {

    }

    /**
     * Expects a non-null object, and SlideSet only calls this after optJSONObject has found one.
     * Missing keys become 0 or an empty string.
     */
    public SlideSetConfig(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.slide_set_id = jsonObject.optInt("slide_set_id");
        this.theme = jsonObject.optString("theme");
        this.font = jsonObject.optString("font");
        this.font_size = jsonObject.optString("font_size");
        // optString returns a JSON null as the text "null", which is stored as an empty string.
        // Any other value, such as a timestamp string, is kept as is.
        this.updated_at = (jsonObject.optString("updated_at").equals("null")) ? "" : jsonObject.optString("updated_at");
        this.created_at = (jsonObject.optString("created_at").equals("null")) ? "" : jsonObject.optString("created_at");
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

    public int getSlideSetId() {
        return slide_set_id;
    }

    public void setSlideSetId(int slide_set_id) {
        this.slide_set_id = slide_set_id;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFontSize() {
        return font_size;
    }

    public void setFontSize(String font_size) {
        this.font_size = font_size;
    }

    // Parcelables methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.id);
        dest.writeInt(this.slide_set_id);
        dest.writeString(this.theme);
        dest.writeString(this.font);
        dest.writeString(this.font_size);
        dest.writeString(this.updated_at);
        dest.writeString(this.created_at);
    }

    /**
     * Reads in the exact order writeToParcel writes, two ints and then five strings, so reordering
     * either side misaligns the fields.
     */
    protected SlideSetConfig(Parcel in) {
        this.id = in.readInt();
        this.slide_set_id = in.readInt();
        this.theme = in.readString();
        this.font = in.readString();
        this.font_size = in.readString();
        this.updated_at = in.readString();
        this.created_at = in.readString();
    }

    /**
     * Parcel.readValue in SlideSet uses this to rebuild the config.
     */
    public static final Creator<SlideSetConfig> CREATOR = new Creator<SlideSetConfig>() {
        @Override
        public SlideSetConfig createFromParcel(Parcel source) {
            return new SlideSetConfig(source);
        }

        @Override
        public SlideSetConfig[] newArray(int size) {
            return new SlideSetConfig[size];
        }
    };
}
