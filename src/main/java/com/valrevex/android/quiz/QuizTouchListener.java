package com.valrevex.android.quiz;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Starts dragging an answer (a word, a filled blank or an image label) when it is touched. The
 * touched TextView travels as the drag's local state, where QuizDragListener reads it; a view
 * with no text has nothing to drag and gets the touch as usual.
 */
public class QuizTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the first touch starts a drag. Later events and views that aren't TextViews return
        // false, so normal handling goes on.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || !(view instanceof TextView)) {
            return false;
        }

        CharSequence text = ((TextView) view).getText();
        if (text == null || text.length() == 0) {
            return false;
        }

        ClipData data = ClipData.newPlainText("answer", text);
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        // The view itself is the local state. The return value says whether the drag started.
        return view.startDragAndDrop(data, shadowBuilder, view, 0);
    }
}
