/*
 * Models one poll choice with its text, position, vote count and a destroy marker. It can be
 * filled from a JSON object, from the position-and-text constructor, or from a Parcel. The
 * SerializedName annotations give Gson the snake_case keys for those fields. writeToParcel and the
 * Parcel constructor move the five fields in one fixed order.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PollChoice
    implements Parcelable {


    private int id;
    @SerializedName("choice_text")
    private String choiceText;
    private int position;
    @SerializedName("choice_votes")
    private int choiceVotes;
    /**
     * Only the setter or a Parcel sets destroy; neither the JSON constructor nor the two-argument
     * constructor assigns it, so it stays null there.
     */
    @SerializedName("_destroy")
    private String destroy;

    public PollChoice() {
    }

    /**
     * Leaves id and choiceVotes at 0 and destroy null.
     */
    public PollChoice(int position, String choiceText) {

        this.position = position;
        this.choiceText = choiceText;
    }

    /**
     * optInt turns a missing numeric key into 0, and optString returns its default instead of
     * throwing when "choice_text" is absent; "_destroy" is not read here.
     */
    public PollChoice(JSONObject json) {

        id = json.optInt("id");
        choiceText = json.optString("choice_text");
        position = json.optInt("position");
        choiceVotes = json.optInt("choice_votes");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChoiceText() {
        return choiceText;
    }

    public void setChoiceText(String choice_text) {
        this.choiceText = choice_text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getChoiceVotes() {
        return choiceVotes;
    }

    public void setChoiceVotes(int choice_votes) {
        this.choiceVotes = choice_votes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.choiceText);
        dest.writeInt(this.position);
        dest.writeInt(this.choiceVotes);
        // destroy is written last, after the int and text fields, and the Parcel constructor reads
        // it last to match.
        dest.writeString(this.destroy);
    }

    public static final Parcelable.Creator<PollChoice> CREATOR = new Parcelable.Creator<PollChoice>() {
        public PollChoice createFromParcel(Parcel source) {
            return new PollChoice(source);
        }

        public PollChoice[] newArray(int size) {
            return new PollChoice[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: id, text, position, votes, destroy; a
     * mismatch would shift every later field.
     */
    protected PollChoice(Parcel in) {
        this.id = in.readInt();
        this.choiceText = in.readString();
        this.position = in.readInt();
        this.choiceVotes = in.readInt();
        this.destroy = in.readString();
    }

    public String getDestroy() {
        return destroy;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }
}
