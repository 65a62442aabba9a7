/*
 * Mutable holder with no logic of its own, pairing a HotSpot model with a Point. The no-argument
 * constructor leaves both fields null until the setters run.
 */
package com.valrevex.android.quiz.views;

import android.graphics.Point;

import com.obdevan.android.library.model.HotSpot;

/**
 * Pairs a HotSpot with the coordinates at which it is actually shown.
 */
public class HotSpotInfo {

    //==============================================================================================
    // Fields
    //==============================================================================================

    /** The models.HotSpot model object. */
    private HotSpot hotSpot;

    /** The actual coordinates of this HotSpot. */
    private Point actualCoordinates;

    //==============================================================================================
    // Constructors
    //==============================================================================================

    public HotSpotInfo() {

    }

    public HotSpotInfo(HotSpot hotSpot, Point actualCoordinates) {
        // Both references are stored as given. Point is mutable, so moving the passed Point later
        // also changes what getActualCoordinates returns.
        this.hotSpot = hotSpot;
        this.actualCoordinates = actualCoordinates;
    }

    //==============================================================================================
    // Get Methods
    //==============================================================================================

    public HotSpot getHotSpot() {
        return hotSpot;
    }

    //==============================================================================================
    // Get/Set Methods
    //==============================================================================================

    public void setHotSpot(HotSpot hotSpot) {
        // Replaces the reference with no null check.
        this.hotSpot = hotSpot;
    }

    public Point getActualCoordinates() {
        return actualCoordinates;
    }

    public void setActualCoordinates(Point actualCoordinates) {
        // Replaces the stored Point; the previous Point is not copied or updated.
        this.actualCoordinates = actualCoordinates;
    }
}
