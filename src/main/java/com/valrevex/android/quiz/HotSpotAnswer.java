/*
 * A FillBlankAnswer that also records which hot spot it belongs to and the x and y of that spot,
 * and that can travel inside a Parcel. The Parcel constructor and writeToParcel mirror each other:
 * the superclass fields come first, then hotSpotId, x and y. Both must keep that order, or the
 * values read back will not match the ones written.
 */
package com.valrevex.android.quiz;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.FillBlankAnswer;

public class HotSpotAnswer extends FillBlankAnswer implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and newArray to size typed arrays
     * of these answers.
     */
    public static final Creator<HotSpotAnswer> CREATOR = new Creator<HotSpotAnswer>() {
        public HotSpotAnswer createFromParcel(Parcel in) {
            return new HotSpotAnswer(in);
        }

        public HotSpotAnswer[] newArray(int size) {
            return new HotSpotAnswer[size];
        }
    };

    private int hotSpotId;
    private double x;
    private double y;

    public HotSpotAnswer() {
        super();
    }

    public HotSpotAnswer(int position, int hotSpotId, double x, double y, String answerText, int answerId, String type) {
        super(position, answerText, answerId, type);
        this.hotSpotId = hotSpotId;
        this.x = x;
        this.y = y;
    }

    /**
     * Sets correctness after the seven-argument constructor has filled every other field.
     */
    public HotSpotAnswer(int position, int hotSpotId, double x, double y, String answerText, int answerId, String type, boolean isCorrect) {
        this(position, hotSpotId, x, y, answerText, answerId, type);
        this.setCorrect(isCorrect);
    }

    protected HotSpotAnswer(Parcel in) {
        super(in);
        this.hotSpotId = in.readInt();
        this.x = in.readDouble();
        this.y = in.readDouble();
    }

    public int getHotSpotId() {
        return hotSpotId;
    }

    public void setHotSpotId(int hotSpotId) {
        this.hotSpotId = hotSpotId;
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

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors or other special objects are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hotSpotId);
        dest.writeDouble(x);
        dest.writeDouble(y);
    }
}
