/*
 * Parses a group from JSON, building the logo as an Image and the featured update through
 * StatusUpdate's factory. Parceling nests both as Parcelables, and the Parcel constructor reads
 * every field in the order writeToParcel writes it. The JSON path always leaves a non-null logo.
 */
package com.obdevan.android.library.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.Image;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;

import org.json.JSONObject;

/**
 * A group: {"id","name","description","logo":{"url"},"member_count","resource_count",
 * "featured_status_update"}. A null JSON object gives an empty group (id 0, empty name, a logo
 * without url); the featured update is null unless the server sends one of a known type.
 */
public class Group implements Parcelable {

    private int id;
    /**
     * The "" defaults give a group built from null JSON an empty name and description rather than
     * null; the Parcel path overwrites them with whatever was written.
     */
    private String name = "";
    private String description = "";
    private Image logo;
    private int memberCount;
    private int resourceCount;
    private StatusUpdate featuredStatusUpdate;

    public Group(JSONObject json) {
        if (json == null) {
            // The cast selects Image's JSONObject constructor. The logo is set even here, so
            // getLogo is non-null for every JSON-built group.
            logo = new Image((JSONObject) null);
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
        description = json.optString("description");
        // optJSONObject gives null for a missing "logo", and Image receives that null.
        logo = new Image(json.optJSONObject("logo"));
        memberCount = json.optInt("member_count");
        resourceCount = json.optInt("resource_count");
        JSONObject featured = json.optJSONObject("featured_status_update");
        if (featured != null) {
            // A missing featured object skips the factory, and the field stays null.
            featuredStatusUpdate = StatusUpdate.getStatusUpdateFromJson(featured);
        }
    }

    protected Group(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        // Nested Parcelables need their own class loader for CREATOR lookup. Null values written
        // by writeParcelable read back as null.
        logo = in.readParcelable(Image.class.getClassLoader());
        memberCount = in.readInt();
        resourceCount = in.readInt();
        featuredStatusUpdate = in.readParcelable(StatusUpdate.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Image getLogo() {
        return logo;
    }

    public StatusUpdate getFeaturedStatusUpdate() {
        return featuredStatusUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeParcelable(logo, flags);
        dest.writeInt(memberCount);
        dest.writeInt(resourceCount);
        // This write comes last, and the Parcel constructor reads it last too.
        dest.writeParcelable(featuredStatusUpdate, flags);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
