/*
 * Turns each touch on a LabelImageView into a report to the QuizFragment of whether a hot spot was
 * hit.
 */
package com.valrevex.android.quiz;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valrevex.android.quiz.views.HotSpotInfo;
import com.valrevex.android.quiz.views.LabelImageView;

public class LabelImageTouchListener implements View.OnTouchListener {

    private QuizFragment fragment;

    public LabelImageTouchListener() {

    }

    public LabelImageTouchListener(QuizFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        LabelImageView labelImageView = (LabelImageView) view;

        // A null result is reported as a tap outside every spot. Otherwise the spot is passed on
        // with no answer text.
        HotSpotInfo spotInfo = labelImageView.getHotSpotAtTappedLocation(event.getX(), event.getY());
        if (spotInfo == null) {
            fragment.onNonHotSpotClick();
        } else {
            Log.i(this.getClass().getSimpleName() + "onTouch()", "found spot at point(" + event.getX() + "," + event.getY() + ")");
            fragment.onHotSpotClick(spotInfo, null);
        }

        // Returning false leaves the event unconsumed, so the view's other handling still sees it.
        return false;
    }
}
