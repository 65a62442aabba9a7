/*
 * Turns an author JSON object into five fields and writes them to a Parcel and back. The Parcel
 * constructor must read two ints and then three strings, in the same order that writeToParcel
 * writes them. getDisplayName chooses between the two name fields each time it is called.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The author of a status update or comment: {"id","profile_id","name","full_name","avatar_url"}.
 * A null JSON object gives an empty user.
 */
public class User implements Parcelable {

    private int id;
    private int profileId;
    private String name;
    private String fullName;
    private String avatarUrl;

    public User(JSONObject json) {
        // With a null object every field keeps its default, ints 0 and strings null, so
        // getAvatarUrl and getDisplayName return null.
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        profileId = json.optInt("profile_id");
        // optString returns "" for a missing key and the text "null" for a JSON null, which is why
        // getDisplayName tests for that text.
        name = json.optString("name");
        fullName = json.optString("full_name");
        avatarUrl = json.optString("avatar_url");
    }

    /**
     * Reading in a different order from writeToParcel would put every later value into the wrong
     * field.
     */
    protected User(Parcel in) {
        id = in.readInt();
        profileId = in.readInt();
        name = in.readString();
        fullName = in.readString();
        avatarUrl = in.readString();
    }

    public int getProfileId() {
        return profileId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * The full name when there is one, else the name.
     */
    public String getDisplayName() {
        // Example: fullName "null", "" or null with name "sam" returns "sam"; fullName "Sam Lee"
        // returns "Sam Lee" whatever name holds.
        return !TextUtils.isEmpty(fullName) && !"null".equals(fullName) ? fullName : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(profileId);
        dest.writeString(name);
        dest.writeString(fullName);
        dest.writeString(avatarUrl);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
