/*
 * Models one poll vote that carries its own id, a user id, a poll choice id and the created and
 * updated timestamps as raw strings. Instances come from a JSON object, from Gson through the
 * SerializedName keys, or from a Parcel. writeToParcel and the Parcel constructor move the five
 * fields in one shared order.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PollVote
    implements Parcelable {


    private int id;
    @SerializedName("user_id")
    private int userId;
    /**
     * Both timestamps stay as the strings the JSON carried; nothing in this class parses them.
     */
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("poll_choice_id")
    private int pollChoiceId;
    @SerializedName("created_at")
    private String createdAt;

    public PollVote() {
    }

    /**
     * optInt turns each absent numeric key into 0, and optString supplies its default for an
     * absent timestamp instead of throwing.
     */
    public PollVote(JSONObject json) {

        id = json.optInt("id");
        userId = json.optInt("user_id");
        updatedAt = json.optString("updated_at");
        pollChoiceId = json.optInt("poll_choice_id");
        createdAt = json.optString("created_at");
    }

    /**
     * The int id is widened to double on return.
     */
    public double getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int user_id) {
        this.userId = user_id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updated_at) {
        this.updatedAt = updated_at;
    }

    public int getPollChoiceId() {
        return pollChoiceId;
    }

    public void setPollChoiceId(int poll_choice_id) {
        this.pollChoiceId = poll_choice_id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String created_at) {
        this.createdAt = created_at;
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, userId, updatedAt, pollChoiceId,
     * createdAt; both methods must keep that order.
     */
    protected PollVote(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.updatedAt = in.readString();
        this.pollChoiceId = in.readInt();
        this.createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.pollChoiceId);
        dest.writeString(this.createdAt);
    }

    public static final Parcelable.Creator<PollVote> CREATOR = new Parcelable.Creator<PollVote>() {
        @Override
        public PollVote createFromParcel(Parcel in) {
            return new PollVote(in);
        }

        @Override
        public PollVote[] newArray(int size) {
            return new PollVote[size];
        }
    };
}
