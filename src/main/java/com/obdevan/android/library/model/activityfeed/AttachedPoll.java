/*
 * Models a poll attached to a feed entry: active and closed flags, an optional PollVote, its
 * choices, timestamps kept as raw strings, and the pollable type and id. The JSON constructor
 * parses each key and derives endDate from the runtime string, while writeToParcel and the Parcel
 * constructor move every field, including endDate, in one fixed order. getNumberOfVoters adds up
 * the vote counts of all choices.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.utilities.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachedPoll implements Parcelable {

    public static final Parcelable.Creator<AttachedPoll> CREATOR = new Parcelable.Creator<AttachedPoll>() {
        @Override
        public AttachedPoll createFromParcel(Parcel source) {
            return new AttachedPoll(source);
        }

        @Override
        public AttachedPoll[] newArray(int size) {
            return new AttachedPoll[size];
        }
    };
    private boolean active;
    private boolean closed;
    @SerializedName("poll_vote")
    private PollVote pollVote;
    private int id;
    @SerializedName("created_at")
    private String createdAt;
    private String runtime;
    @SerializedName("pollable_type")
    private String pollableType;
    @SerializedName("poll_choices")
    private ArrayList<PollChoice> pollChoices;
    @SerializedName("updated_at")
    private String updatedAt;
    private String description;
    @SerializedName("pollable_id")
    private int pollableId;
    /**
     * Not read from a JSON key: derived from runtime by the JSON constructor, so setRuntime alone
     * does not change it.
     */
    private Date endDate;

    public AttachedPoll() {
    }

    public AttachedPoll(JSONObject object) {
        this.active = object.optBoolean("active");
        this.closed = object.optBoolean("closed");
        // PollVote is built only when the key exists, so pollVote stays null for polls without it.
        if (object.has("poll_vote")) {
            this.pollVote = new PollVote(object.optJSONObject("poll_vote"));
        }
        this.id = object.optInt("id");
        this.createdAt = object.optString("created_at");
        this.runtime = object.optString("runtime");
        // Parses the runtime field assigned just above, so these two lines must keep this order.
        this.endDate = DateUtils.getDate(runtime, true);
        this.pollableType = object.optString("pollable_type");
        this.pollChoices = new ArrayList<>();
        final JSONArray arrayPollChoices = object.optJSONArray("poll_choices");
        // Array elements that are not objects are skipped; a single poll_choices object becomes a
        // one-element list, and with neither the list is empty, not null.
        if (arrayPollChoices != null) {
            for (int i = 0, pollChoicesLength = arrayPollChoices.length(); i < pollChoicesLength; i++) {
                JSONObject item = arrayPollChoices.optJSONObject(i);
                if (item != null) {
                    pollChoices.add(new PollChoice(item));
                }
            }
        } else {
            JSONObject item = object.optJSONObject("poll_choices");
            if (item != null) {
                pollChoices.add(new PollChoice(item));
            }
        }
        this.updatedAt = object.optString("updated_at");
        this.description = object.optString("description");
        this.pollableId = object.optInt("pollable_id");
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public PollVote getPollVote() {
        return pollVote;
    }

    public void setPollVote(PollVote pollVote) {
        this.pollVote = pollVote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getPollableType() {
        return pollableType;
    }

    public void setPollableType(String pollableType) {
        this.pollableType = pollableType;
    }

    public ArrayList<PollChoice> getPollChoices() {
        return pollChoices;
    }

    public void setPollChoices(ArrayList<PollChoice> pollChoices) {
        this.pollChoices = pollChoices;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPollableId() {
        return pollableId;
    }

    public void setPollableId(int pollableId) {
        this.pollableId = pollableId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Sums getChoiceVotes over all choices; choices with 3 and 5 votes give 8. A null choices
     * list, possible after setPollChoices(null) or unparceling one, yields 0.
     */
    public int getNumberOfVoters() {
        int numberOfVoters = 0;
        if (getPollChoices() != null) {
            for (PollChoice pollChoice : getPollChoices()) {
                numberOfVoters += pollChoice.getChoiceVotes();
            }
        }
        return numberOfVoters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeByte(closed ? (byte) 1 : (byte) 0);
        dest.writeValue(this.pollVote);
        dest.writeInt(this.id);
        dest.writeString(this.createdAt);
        dest.writeString(this.runtime);
        dest.writeString(this.pollableType);
        // A marker byte precedes the list, 0 for null and 1 for present, so the reader can restore
        // null instead of an empty list.
        if (this.pollChoices == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.pollChoices);
        }
        dest.writeString(this.updatedAt);
        dest.writeString(this.description);
        dest.writeInt(this.pollableId);
        // Stores endDate as epoch milliseconds, with 0 standing for no date.
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : 0);
    }

    protected AttachedPoll(Parcel in) {
        this.active = in.readByte() != 0;
        this.closed = in.readByte() != 0;
        // readValue restores the PollVote or null, mirroring writeValue, which records the type
        // alongside the value.
        this.pollVote = (PollVote) in.readValue(PollVote.class.getClassLoader());
        this.id = in.readInt();
        this.createdAt = in.readString();
        this.runtime = in.readString();
        this.pollableType = in.readString();
        if (in.readByte() == 1) {
            this.pollChoices = new ArrayList<PollChoice>();
            in.readList(this.pollChoices, PollChoice.class.getClassLoader());
        } else {
            this.pollChoices = null;
        }
        this.updatedAt = in.readString();
        this.description = in.readString();
        this.pollableId = in.readInt();
        long tmpEndDate = in.readLong();
        // A stored 0 comes back as null, matching the writer; a positive value becomes a Date with
        // that millisecond time.
        this.endDate = tmpEndDate > 0 ? new Date(tmpEndDate) : null;
    }
}
