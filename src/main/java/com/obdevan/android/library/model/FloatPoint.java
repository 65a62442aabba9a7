package com.obdevan.android.library.model;

import java.io.Serializable;

/**
 * A point with float coordinates. toString gives "x,y " (with a trailing space) so points can be
 * listed one after another.
 */
public class FloatPoint implements Serializable {

    private float x;
    private float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        // The trailing space separates points when several strings are concatenated.
        return x + "," + y + " ";
    }
}
