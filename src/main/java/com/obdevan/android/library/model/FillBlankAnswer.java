/*
 * Mutable holder for one blank's answer, passed between components as a Parcelable and sorted with
 * the comparator from getComparator. writeToParcel and the Parcel constructor handle the five
 * fields in the same order, position, answer, id, type, correct, with the boolean stored as a
 * byte. type has no setter, so only the constructors set it, and correct stays false until
 * setCorrect is called.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * The answer given for one blank of a quiz question: its position in the question, the text or
 * chosen answer id, the question type name and, once assessed, whether it was correct.
 */
public class FillBlankAnswer implements Parcelable {

    private int position;
    private String answer;
    private int id;
    private String type;
    private boolean correct;

    /**
     * Leaves every field at its default (0, null, false) for the setters to fill.
     */
    public FillBlankAnswer() {
    }

    /**
     * correct starts false; it is set only after the answer is assessed.
     */
    public FillBlankAnswer(int position, String answer, int id, String type) {
        this.position = position;
        this.answer = answer;
        this.id = id;
        this.type = type;
    }

    protected FillBlankAnswer(Parcel in) {
        position = in.readInt();
        answer = in.readString();
        id = in.readInt();
        type = in.readString();
        // Any non-zero byte reads back as true; writeToParcel writes 1 or 0.
        correct = in.readByte() != 0;
    }

    /**
     * Orders answers by ascending position.
     */
    public static Comparator<Object> getComparator() {
        // Builds a new comparator on each call; it is typed on Object, so callers can pass it
        // where plain objects are sorted.
        return new FillBlankAnswerComparator();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * No setter exists, so type is fixed at construction or unparcelling.
     */
    public String getType() {
        return type;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(answer);
        dest.writeInt(id);
        dest.writeString(type);
        // Stored as 1 or 0, matching the byte check in the Parcel constructor.
        dest.writeByte((byte) (correct ? 1 : 0));
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FillBlankAnswer> CREATOR = new Parcelable.Creator<FillBlankAnswer>() {
        @Override
        public FillBlankAnswer createFromParcel(Parcel source) {
            return new FillBlankAnswer(source);
        }

        @Override
        public FillBlankAnswer[] newArray(int size) {
            return new FillBlankAnswer[size];
        }
    };
}
