/*
 * Pairs a user id and profile path with a nested Profile and AvatarInformation, built either from
 * a JSONObject or from a Parcel. The nested objects are created only when the JSON holds an object
 * under their key; otherwise they stay null. Parceling uses writeValue and readValue, which can
 * carry those null members.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PublicAuthor implements Parcelable {

    // VARIABLES
    private int id;
    private String userProfilePath;
    private Profile profile;
    private AvatarInformation avatarInformation;
    // END: VARIABLES


    // METHODS
    public PublicAuthor() {
    }

    public PublicAuthor(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        userProfilePath = jsonObject.optString("user_profile_path");
        // optJSONObject returns null when the key is missing or not an object. In that case
        // profile stays null instead of becoming an empty Profile.
        profile = jsonObject.optJSONObject("profile") != null ? new Profile(jsonObject.optJSONObject("profile")) : null;
        avatarInformation = jsonObject.optJSONObject("avatar_information") != null ? new AvatarInformation(jsonObject.optJSONObject("avatar_information")) : null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserProfilePath() {
        return userProfilePath;
    }

    public void setUserProfilePath(String userProfilePath) {
        this.userProfilePath = userProfilePath;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public AvatarInformation getAvatarInformation() {
        return avatarInformation;
    }

    public void setAvatarInformation(AvatarInformation avatarInformation) {
        this.avatarInformation = avatarInformation;
    }
    // END: METHODS


    // PARCELABLE
    protected PublicAuthor(Parcel in) {
        id = in.readInt();
        userProfilePath = in.readString();
        // readValue restores the Parcelable, or null, that writeValue stored, and it needs the
        // class loader to find the Profile type. The order must match writeToParcel.
        profile = (Profile) in.readValue(Profile.class.getClassLoader());
        avatarInformation = (AvatarInformation) in.readValue(AvatarInformation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userProfilePath);
        // writeValue records the value's type along with it, so a null profile or avatar survives
        // the round trip.
        dest.writeValue(profile);
        dest.writeValue(avatarInformation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicAuthor> CREATOR = new Creator<PublicAuthor>() {
        @Override
        public PublicAuthor createFromParcel(Parcel in) {
            return new PublicAuthor(in);
        }

        @Override
        public PublicAuthor[] newArray(int size) {
            return new PublicAuthor[size];
        }
    };
    // END: PARCELABLE
}
