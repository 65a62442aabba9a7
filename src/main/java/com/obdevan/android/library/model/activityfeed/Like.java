/*
 * Records one like: its own id, the id and type of the liked item, and the liker. It is read from
 * JSON or a Parcel. The liker may be null, and the parcel keeps that null.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A like of a status update, comment or reply: {"id","likeable_id","likeable_type","liker":Liker}.
 * The liker is null when the server sends none.
 */
public class Like implements Parcelable {

    private int id;
    private int likeableId;
    private String likeableType;
    private Liker liker;

    public Like(JSONObject json) {
        id = json.optInt("id");
        likeableId = json.optInt("likeable_id");
        likeableType = json.optString("likeable_type");
        JSONObject likerJson = json.optJSONObject("liker");
        // A missing or non-object liker key gives null rather than an empty Liker, so getLiker can
        // return null.
        liker = likerJson != null ? new Liker(likerJson) : null;
    }

    protected Like(Parcel in) {
        id = in.readInt();
        likeableId = in.readInt();
        likeableType = in.readString();
        // The Liker class loader lets readParcelable find its CREATOR. A liker written as null
        // reads back as null.
        liker = in.readParcelable(Liker.class.getClassLoader());
    }

    public int getLikeableId() {
        return likeableId;
    }

    public Liker getLiker() {
        return liker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(likeableId);
        dest.writeString(likeableType);
        // The liker is written last, after the other three fields, matching the read order in the
        // Parcel constructor.
        dest.writeParcelable(liker, flags);
    }

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
