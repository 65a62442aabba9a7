/*
 * Mutable holder for four android.graphics.Point values named l, t, r and b, each with a getter
 * and setter; every field is null until it is set.
 */
package com.valrevex.android.mindmaps;

import android.graphics.Point;

public class EdgePoints {

    private Point l;
    private Point t;
    private Point r;
    private Point b;

    public Point getL() {
        return l;
    }

    public void setL(Point l) {
        this.l = l;
    }

    public Point getT() {
        return t;
    }

    public void setT(Point t) {
        this.t = t;
    }

    public Point getR() {
        return r;
    }

    public void setR(Point r) {
        this.r = r;
    }

    public Point getB() {
        return b;
    }

    public void setB(Point b) {
        this.b = b;
    }
}
