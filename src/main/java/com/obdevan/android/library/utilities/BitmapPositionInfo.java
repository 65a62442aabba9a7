/*
 * Holds a rectangle as left and top plus width and height; right and bottom are worked out from
 * these.
 */
package com.obdevan.android.library.utilities;

/**
 * Where a bitmap is drawn inside its ImageView, in the view's pixels.
 */
public class BitmapPositionInfo {

    private int left;
    private int top;
    private int width;
    private int height;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Example: left 10 and width 50 give right 60, one past the last column.
     */
    public int getRight() {
        return left + width;
    }

    public int getBottom() {
        return top + height;
    }
}
