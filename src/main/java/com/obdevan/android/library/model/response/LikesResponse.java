/*
 * Parses one page of likes from JSON into a success flag, a status, a list of Like objects and a
 * next value. The same fields travel through a Parcel. writeToParcel and the Parcel constructor
 * must keep the order: success byte, status, likes list, next.
 */
package com.obdevan.android.library.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.activityfeed.Like;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikesResponse implements Parcelable {
    private String status;
    private ArrayList<Like> likes;
    private String next;
    private boolean success;

    public LikesResponse() {
    }

    public LikesResponse(JSONObject json) {
        success = json.optBoolean("success");
        status = json.optString("status");

        likes = new ArrayList<Like>();
        // Array entries that are not objects are skipped, and a single object under likes becomes
        // a one-element list.
        JSONArray arrayLikes = json.optJSONArray("likes");
        if (arrayLikes != null) {
            for (int i = 0; i < arrayLikes.length(); i++) {
                JSONObject item = arrayLikes.optJSONObject(i);
                if (item != null) {
                    likes.add(new Like(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("likes");
            if (item != null) {
                likes.add(new Like(item));
            }
        }

        // optString returns an empty string when next is absent, so next is never null after JSON
        // parsing.
        next = json.optString("next");
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Like> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<Like> likes) {
        this.likes = likes;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels success, status, likes and next.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // success takes one byte, 1 for true and 0 for false.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.status);
        dest.writeList(this.likes);
        dest.writeString(this.next);
    }

    /**
     * There is no presence byte for likes. The list is always created fresh here, so likes is
     * non-null after unparceling. Any nonzero success byte reads as true.
     */
    protected LikesResponse(Parcel in) {
        this.success = in.readByte() != 0;
        this.status = in.readString();
        this.likes = new ArrayList<Like>();
        in.readList(this.likes, Like.class.getClassLoader());
        this.next = in.readString();
    }

    public static final Creator<LikesResponse> CREATOR = new Creator<LikesResponse>() {
        @Override
        public LikesResponse createFromParcel(Parcel source) {
            return new LikesResponse(source);
        }

        @Override
        public LikesResponse[] newArray(int size) {
            return new LikesResponse[size];
        }
    };
}
