/*
 * Represents a marked point on an image question: coordinates, an id, the question id and the ids
 * of answers placed there. It can be created from one Answer, from JSON or from a Parcel. Equality
 * and hashing use only the question id and the two coordinates, so hotspots for the same point of
 * the same question compare equal whatever their id or answer list.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSpot implements Parcelable{
    private double x;
    private double y;
    private int id;
    private int questionId;
    /**
     * Null after the no-argument constructor; the Parcel constructor restores null when null was
     * written.
     */
    private ArrayList<Integer> answerIds;

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[HotSpot:");
        b.append("id=").append(id);
        b.append(", x=").append(x);
        b.append(", y=").append(y);
        b.append(", questionId=").append(questionId);
        b.append(", answerIds={");
        // Each id is followed by ", ", so two answers print as "{4, 9, }".
        for (Integer a : answerIds) {
            b.append(a).append(", ");
        }
        b.append("}]");
        return b.toString();
    }

    public HotSpot() {

    }

    /**
     * Copies the answer's question id and coordinates and starts the list with that answer's id;
     * the hotspot's own id stays 0.
     */
    public HotSpot(Answer answer) {
        questionId = answer.getQuizQuestionId();
        x = answer.getX();
        y = answer.getY();
        answerIds = new ArrayList<Integer>();
        answerIds.add(answer.getId());
    }


    public HotSpot(JSONObject json) {
        // Coordinates are read as doubles, so fractional JSON values are kept; a missing key gives 0.
        x = json.optDouble("x", 0);
        y = json.optDouble("y", 0);
        // The JSON keys here are camelCase ("questionId", "answerIds"), unlike the snake_case keys
        // in the other model classes.
        id = json.optInt("id");
        questionId = json.optInt("questionId");
        answerIds = new ArrayList<Integer>();
        // An "answerIds" array gives one entry per element, each read with optInt, so non-numeric
        // entries become 0. A non-array value is read as a single int and becomes the only entry.
        JSONArray arrayAnswerIds = json.optJSONArray("answerIds");
        if (arrayAnswerIds != null) {
            int answerIdsLength = arrayAnswerIds.length();
            for (int i = 0; i < answerIdsLength; i++) {
                Integer item = arrayAnswerIds.optInt(i);
                if (item != null) {
                    answerIds.add(item);
                }
            }
        } else {
            Integer item = json.optInt("answerIds");
            if (item != null) {
                answerIds.add(item);
            }
        }
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public ArrayList<Integer> getAnswerIds() {
        return answerIds;
    }

    public void setAnswerIds(ArrayList<Integer> answerIds) {
        this.answerIds = answerIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotSpot hotSpot = (HotSpot) o;

        // id and answerIds are left out, so a hotspot built from an Answer can equal one parsed
        // from JSON at the same place.
        if (questionId != hotSpot.questionId) return false;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0,
        // matching the bit-based hashCode below.
        if (Double.compare(hotSpot.x, x) != 0) return false;
        return Double.compare(hotSpot.y, y) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // The 64 bits of each double are folded to 32 by XOR of the high and low halves, then
        // combined with the multiplier 31. Only the fields that equals uses take part.
        temp = Double.doubleToLongBits(x);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + questionId;
        return result;
    }

    protected HotSpot(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
        id = in.readInt();
        questionId = in.readInt();
        // Flag byte 0x01 means a list follows; otherwise answerIds is restored as null, mirroring
        // writeToParcel.
        if (in.readByte() == 0x01) {
            answerIds = new ArrayList<Integer>();
            in.readList(answerIds, Integer.class.getClassLoader());
        } else {
            answerIds = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in the order the Parcel constructor reads: x, y, id, questionId, flag, then
        // the list.
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeInt(id);
        dest.writeInt(questionId);
        if (answerIds == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(answerIds);
        }
    }

    public static final Creator<HotSpot> CREATOR = new Creator<HotSpot>() {
        @Override
        public HotSpot createFromParcel(Parcel in) {
            return new HotSpot(in);
        }

        @Override
        public HotSpot[] newArray(int size) {
            return new HotSpot[size];
        }
    };
}
