/*
 * Holds one hot spot's id, the id and position of its answer, and the spot's x and y. Two indexes
 * are equal whenever their hot spot ids match, whatever their other fields hold, so a hash set or
 * map keeps at most one entry per hot spot.
 */
package com.valrevex.android.quiz;

public class HotSpotIndex {

    private int hotSpotId;
    private int answerId;
    private int answerPosition;
    private double x;
    private double y;

    public HotSpotIndex(int hotSpotId, int answerId, int answerPosition, double x, double y) {
        this.hotSpotId = hotSpotId;
        this.answerId = answerId;
        this.answerPosition = answerPosition;
        this.x = x;
        this.y = y;
    }

    public int getAnswerId() {
        return answerId;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public int getHotSpotId() {
        return hotSpotId;
    }

    public void setHotSpotId(int hotSpotId) {
        this.hotSpotId = hotSpotId;
    }

    public int getAnswerPosition() {
        return answerPosition;
    }

    public void setAnswerPosition(int answerPosition) {
        this.answerPosition = answerPosition;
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

    /**
     * The same object is equal at once, and null or another class is unequal. Otherwise only
     * hotSpotId is compared.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = true;
        if (this != object) {
            if (object == null || getClass() != object.getClass()) {
                isEqual = false;
            } else {
                HotSpotIndex that = (HotSpotIndex) object;

                if (hotSpotId != that.hotSpotId) isEqual = false;
            }
        }
        return isEqual;
    }

    /**
     * Built from hotSpotId alone, matching equals; for id 3 this gives 31 * 3 + 3 = 96.
     */
    @Override
    public int hashCode() {
        int result = hotSpotId;
        result = 31 * result + hotSpotId;
        return result;
    }
}
