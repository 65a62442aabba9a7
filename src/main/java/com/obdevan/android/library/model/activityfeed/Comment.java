/*
 * Models one comment or reply and carries it between Android components as a Parcel. The JSON
 * constructor and the Parcel pair cover the same eight fields. The like count and like id can be
 * changed in place through their setters, so the object reflects a like or unlike without a
 * reload. A parcel written before such a change keeps the old values.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A comment on a status update, or a reply to one: {"id","body","created_at","like_count",
 * "like_id","reply_count","parent_id","user":User}. A like id above 0 means the viewer liked it.
 */
public class Comment implements Parcelable {

    private int id;
    private String body;
    private String createdAt;
    private int likeCount;
    private int likeId;
    private int replyCount;
    /**
     * parentId is read and parceled but has no getter here.
     */
    private int parentId;
    private User user;

    public Comment(JSONObject json) {
        // Missing numeric keys give 0, so a comment without like_id reads as not liked, and one
        // without parent_id has parent 0.
        id = json.optInt("id");
        body = json.optString("body");
        createdAt = json.optString("created_at");
        likeCount = json.optInt("like_count");
        likeId = json.optInt("like_id");
        replyCount = json.optInt("reply_count");
        parentId = json.optInt("parent_id");
        // optJSONObject gives null when the user key is missing or isn't an object, and that null
        // is what User receives.
        user = new User(json.optJSONObject("user"));
    }

    /**
     * Each read must match writeToParcel in position and type. For example, swapping likeCount and
     * likeId on one side would silently exchange their values.
     */
    protected Comment(Parcel in) {
        id = in.readInt();
        body = in.readString();
        createdAt = in.readString();
        likeCount = in.readInt();
        likeId = in.readInt();
        replyCount = in.readInt();
        parentId = in.readInt();
        // User's class loader is needed for readParcelable to find its CREATOR.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * setLikeCount and setLikeId should change together, so the count and the liked state stay
     * consistent.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeId() {
        return likeId;
    }

    public void setLikeId(int likeId) {
        this.likeId = likeId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public User getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(body);
        dest.writeString(createdAt);
        dest.writeInt(likeCount);
        dest.writeInt(likeId);
        dest.writeInt(replyCount);
        dest.writeInt(parentId);
        dest.writeParcelable(user, flags);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
