/*
 * Holds one invitation record that pairs a user (the user_* fields) with a target user (the
 * user_target_* fields), along with an id, a message and an accepted flag. An instance can be
 * filled in three ways: by Gson through the @SerializedName keys, by the JSONObject constructor
 * reading the same keys, or from a Parcel written by writeToParcel. The Parcel constructor and
 * writeToParcel must visit the fields in the same order and with the same types, because a Parcel
 * stores no field names.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Invite implements Parcelable {
    /**
     * Each annotation binds a field to its snake_case JSON key for Gson; id and message carry none
     * because the field name already equals the key.
     */
    @SerializedName("user_target_name")
    private String userTargetName;
    @SerializedName("user_target_full_name")
    private String userTargetFullName;
    private int id;
    @SerializedName("user_profile_id")
    private int userProfileId;
    @SerializedName("user_target_avatar_url")
    private String userTargetAvatarUrl;
    private String message;
    @SerializedName("user_target_id")
    private int userTargetId;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("user_avatar_url")
    private String userAvatarUrl;
    @SerializedName("is_accepted")
    private boolean isAccepted;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_full_name")
    private String userFullName;
    @SerializedName("user_target_profile_id")
    private int userTargetProfileId;
    @SerializedName("user_target_email")
    private String userTargetEmail;

    /**
     * Leaves every String null, every int 0 and isAccepted false, whereas the JSONObject
     * constructor turns missing string keys into empty strings.
     */
    public Invite() {
    }

    /**
     * Reads each key with opt* calls, so absent or mistyped values fall back instead of throwing:
     * optString gives "", optInt gives 0 and optBoolean gives false. For example, {"id":"7"}
     * yields id 7, because optInt coerces numeric strings. A null json throws NullPointerException
     * on the first call.
     */
    public Invite(JSONObject json) {
        userTargetName = json.optString("user_target_name");
        userTargetFullName = json.optString("user_target_full_name");
        id = json.optInt("id");
        userProfileId = json.optInt("user_profile_id");
        userTargetAvatarUrl = json.optString("user_target_avatar_url");
        message = json.optString("message");
        userTargetId = json.optInt("user_target_id");
        userId = json.optInt("user_id");
        userAvatarUrl = json.optString("user_avatar_url");
        isAccepted = json.optBoolean("is_accepted");
        userName = json.optString("user_name");
        userFullName = json.optString("user_full_name");
        userTargetProfileId = json.optInt("user_target_profile_id");
        userTargetEmail = json.optString("user_target_email");
    }

    public String getUserTargetFullName() {
        return userTargetFullName;
    }

    public void setUserTargetFullName(String userTargetFullName) {
        this.userTargetFullName = userTargetFullName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserTargetName() {
        return userTargetName;
    }

    public void setUserTargetName(String userTargetName) {
        this.userTargetName = userTargetName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(int userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getUserTargetAvatarUrl() {
        return userTargetAvatarUrl;
    }

    public void setUserTargetAvatarUrl(String userTargetAvatarUrl) {
        this.userTargetAvatarUrl = userTargetAvatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUserTargetId() {
        return userTargetId;
    }

    public void setUserTargetId(int userTargetId) {
        this.userTargetId = userTargetId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserTargetProfileId() {
        return userTargetProfileId;
    }

    public void setUserTargetProfileId(int userTargetProfileId) {
        this.userTargetProfileId = userTargetProfileId;
    }

    // Getter for the target e-mail address
    public String Invite() {
        return userTargetEmail;
    }

    public void setUserTargetEmail(String userTargetEmail) {
        this.userTargetEmail = userTargetEmail;
    }

    /**
     * Rebuilds an instance from the Parcel layout produced by writeToParcel. A new field needs a
     * read here at the same position as its write, or every later field is read from the wrong
     * bytes.
     */
    protected Invite(Parcel in) {
        userTargetName = in.readString();
        userTargetFullName = in.readString();
        id = in.readInt();
        userProfileId = in.readInt();
        userTargetAvatarUrl = in.readString();
        message = in.readString();
        userTargetId = in.readInt();
        userId = in.readInt();
        userAvatarUrl = in.readString();
        // The boolean travels as one byte, and any nonzero byte counts as true.
        isAccepted = in.readByte() != 0;
        userName = in.readString();
        userFullName = in.readString();
        userTargetProfileId = in.readInt();
        userTargetEmail = in.readString();
    }

    /**
     * Zero declares that there are no file descriptors among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userTargetName);
        dest.writeString(userTargetFullName);
        dest.writeInt(id);
        dest.writeInt(userProfileId);
        dest.writeString(userTargetAvatarUrl);
        dest.writeString(message);
        dest.writeInt(userTargetId);
        dest.writeInt(userId);
        dest.writeString(userAvatarUrl);
        // Writes 1 for true and 0 for false, mirroring the byte test in the Parcel constructor.
        dest.writeByte((byte) (isAccepted ? 1 : 0));
        dest.writeString(userName);
        dest.writeString(userFullName);
        dest.writeInt(userTargetProfileId);
        dest.writeString(userTargetEmail);
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel Invite objects;
     * createFromParcel delegates to the protected Parcel constructor, and newArray allocates a
     * null-filled array.
     */
    public static final Parcelable.Creator<Invite> CREATOR = new Parcelable.Creator<Invite>() {
        @Override
        public Invite createFromParcel(Parcel in) {
            return new Invite(in);
        }

        @Override
        public Invite[] newArray(int size) {
            return new Invite[size];
        }
    };
}
