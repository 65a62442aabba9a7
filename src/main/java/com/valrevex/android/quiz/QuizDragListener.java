/*
 * Handles drag and drop of answer text across a quiz page: into fill-in blanks, onto the hot spots
 * of a labelled image, and between EditTexts. The dragged TextView arrives as the event's local
 * state and may be hidden while it is dragged. A drop handled here returns true; a drop that
 * returns false lets ACTION_DRAG_ENDED show the source again. Hot spot drops go to the
 * QuizFragment through onHotSpotClick with the dragged text. Hovering over the question number
 * layout starts an upward auto-scroll every 50 ms.
 */
package com.valrevex.android.quiz;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.quiz.views.FillBlanksTextView;
import com.valrevex.android.quiz.views.HotSpotInfo;
import com.valrevex.android.quiz.views.LabelImageView;

public class QuizDragListener implements View.OnDragListener {

    /**
     * Set while the scroll loop runs, and cleared on exit, on drop and at the end of the drag so
     * the loop stops.
     */
    private boolean scrolling;
    private ScrollView scrollView;
    private QuizFragment fragment;

    public QuizDragListener(QuizFragment fragment, ScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
        this.scrolling=false;
    }

    @Override
    public boolean onDrag(View targetView, DragEvent event) {
        TextView view = (TextView) event.getLocalState();
        boolean handledDrop = true;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // The local state may be null here, so every use of it is guarded.
                if (view != null) {
                    // Blanks and EditTexts stay visible at the start; an EditText source is hidden
                    // only when it is dropped onto a different hot spot.
                    if (view instanceof FillBlanksTextView || view instanceof EditText) {
                        //do nothing
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Reaching the question number layout starts one scroll loop, and any location
                // event over another view stops it.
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
                    if (view != null) {
                        ((FillBlanksTextView) targetView).setText(view.getText());
                    }
                    if (view != null && view instanceof FillBlanksTextView) {
                        view.setText("");
                    }
                } else if (targetView instanceof LabelImageView) {
                    // The drop point is in the target view's own coordinates, so it is looked up
                    // the same way as a tap on the image.
                    HotSpotInfo hotSpotInfo = ((LabelImageView)targetView).getHotSpotAtTappedLocation(event.getX(), event.getY());
                    if (hotSpotInfo != null) {
                        if (view != null) {
                            // The tag of an EditText source must hold its hot spot id as an
                            // Integer. A drop back onto the same spot is refused, and its break
                            // leaves the switch at once, so the scrolling reset below is skipped.
                            if (view instanceof EditText) {
                                // Check if the view was dragged from the same hot spot it was dropped on
                                if (hotSpotInfo.getHotSpot().getId() == (Integer) view.getTag()) {
                                    handledDrop = false;
                                    break;
                                } else {
                                    view.setVisibility(View.INVISIBLE);
                                }
                            }

                            // The fragment receives the spot and the dragged text. An EditText
                            // source is then emptied, so the text moves between spots rather than
                            // being copied.
                            fragment.onHotSpotClick(hotSpotInfo, view.getText().toString());
                            // If being dragged from an EditText, clear the EditText
                            if (view instanceof EditText) {
                                view.setText("");
                            }
                        }
                    } else {
                        handledDrop = false;
                    }
                } else if (targetView instanceof EditText) {
                    // Dropping an EditText on itself is refused; otherwise its text would be set
                    // and then cleared.
                    if (targetView.equals(view)) {
                        handledDrop = false;
                    } else {
                        if (view != null) {
                            ((EditText)targetView).setText(view.getText());
                            if (view instanceof EditText) {
                                view.setText("");
                            }
                        }
                    }
                } else {
                    handledDrop = false;
                }

                scrolling = false;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Only an unaccepted drop makes the source visible again.
                if (!event.getResult() && view != null) {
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
        // Each step scrolls up 20 px and is reposted after 50 ms on the current thread's looper
        // while scrolling stays true.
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
