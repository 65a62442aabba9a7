/*
 * Handles drag events that move answer text into fill-in blanks. The dragged TextView arrives as
 * the event's local state. It is hidden when the drag starts, its text is copied into a
 * FillBlanksTextView target on drop, and it is shown again if the drag ends without an accepted
 * drop. Hovering over the question number layout starts an upward auto-scroll that runs until the
 * scrolling flag is cleared.
 */
package com.valrevex.android.quiz;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.quiz.views.FillBlanksTextView;

public class LabelImageDragListener implements View.OnDragListener {

    /**
     * True while the self-rescheduling scroll loop should keep going; it also stops a second loop
     * from starting.
     */
    private boolean scrolling;
    private ScrollView scrollView;

    public LabelImageDragListener(ScrollView scrollView) {
        this.scrollView = scrollView;
        this.scrolling = false;
    }

    @Override
    public boolean onDrag(View targetView, DragEvent event) {
        TextView view = (TextView) event.getLocalState();
        boolean handledDrop = true;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (view instanceof FillBlanksTextView) {
                    //do nothing
                } else {
                    // Sources other than blanks vanish while dragged; a blank source stays visible
                    // and is only emptied when dropped into another blank.
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (targetView.getId() == R.id.layout_question_number) {
                    if (!scrolling) {
                        scrolling = true;
                        scroll();
                    }
                } else {
                    scrolling = false;
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                scrolling = false;
                break;
            case DragEvent.ACTION_DROP:
                if (targetView instanceof FillBlanksTextView) {
                    ((FillBlanksTextView) targetView).setText(view.getText());
                    // Dropping one blank onto another moves the text rather than copying it.
                    if (view instanceof FillBlanksTextView) {
                        view.setText("");
                    }
                } else {
                    // Returning false makes event.getResult() false at ACTION_DRAG_ENDED, so the
                    // source becomes visible again.
                    handledDrop = false;
                }

                scrolling = false;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (!event.getResult()) {
                    //Show "original"
                    view.setVisibility(View.VISIBLE);
                }

                scrolling = false;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            default:
                //do nothing
                break;
        }

        return handledDrop;
    }

    private void scroll() {
        // Scrolls up 20 px, then reposts itself after 50 ms; the loop stops on the first run after
        // scrolling turns false.
        scrollView.smoothScrollBy(0, -20);
        if (scrolling) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    scroll();
                }
            }, 50);
        }
    }
}
