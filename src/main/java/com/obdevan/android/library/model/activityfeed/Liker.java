/*
 * Holds a liker's profile id, name and avatar url from JSON, plus an invite type set later through
 * setInviteType. The Parcel pair carries all four fields, with the enum travelling as its ordinal.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.InviteType;

import org.json.JSONObject;

/**
 * The person behind a like: {"profile_id","name","avatar_url"}. The invite type (friend, pending,
 * sent or none) is worked out on the device from the current user's invites.
 */
public class Liker implements Parcelable {

    private int profileId;
    private String name;
    private String avatarUrl;
    /**
     * This field is never read from JSON, so it is null until setInviteType is called.
     */
    private InviteType inviteType;

    public Liker(JSONObject json) {
        // The JSON object must not be null. Missing keys give 0 or an empty string.
        profileId = json.optInt("profile_id");
        name = json.optString("name");
        avatarUrl = json.optString("avatar_url");
    }

    protected Liker(Parcel in) {
        profileId = in.readInt();
        name = in.readString();
        avatarUrl = in.readString();
        int type = in.readInt();
        // -1 stands for null. Any other value must be a valid index into InviteType.values(), so
        // writer and reader need the same enum order.
        inviteType = type >= 0 ? InviteType.values()[type] : null;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public InviteType getInviteType() {
        return inviteType;
    }

    public void setInviteType(InviteType inviteType) {
        this.inviteType = inviteType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(profileId);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        // For example, the third constant of InviteType is written as 2, and a null type is
        // written as -1.
        dest.writeInt(inviteType != null ? inviteType.ordinal() : -1);
    }

    public static final Parcelable.Creator<Liker> CREATOR = new Parcelable.Creator<Liker>() {
        @Override
        public Liker createFromParcel(Parcel source) {
            return new Liker(source);
        }

        @Override
        public Liker[] newArray(int size) {
            return new Liker[size];
        }
    };
}
