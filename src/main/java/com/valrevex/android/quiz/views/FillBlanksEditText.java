/*
 * EditText that marks an answer as correct or incorrect in two ways: a custom drawable state that
 * selectors in its style can react to, and a tick or cross placed as the left compound drawable.
 * Setting either flag true clears the other. The drawables present before the first change are
 * cached so that turning a mark off restores them.
 */
package com.valrevex.android.quiz.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valrevex.android.R;

/**
 * An EditText extension that allows the setting of OpenObdeVan specific attributes 'state_answer_correct' and 'state_answer_incorrect'.
 */
public class FillBlanksEditText extends EditText {

    //==============================================================================================
    // Constant Fields
    //==============================================================================================

    private static final int[] STATE_ANSWER_CORRECT = { R.attr.state_answer_correct };

    /**
     * Single-attribute arrays merged into the view's drawable state; at most one of them is merged
     * at a time.
     */
    private static final int[] STATE_ANSWER_INCORRECT = { R.attr.state_answer_incorrect };

    //==============================================================================================
    // Fields
    //==============================================================================================

    private boolean answerCorrect;

    /**
     * Both flags false means the field is unmarked.
     */
    private boolean answerIncorrect;

    /**
     * Left, top, right and bottom drawables captured on the first setter call, before any tick or
     * cross is applied; null until then.
     */
    private Drawable[] defaultCompoundDrawables;

    //==============================================================================================
    // Constructors
    //==============================================================================================

    public FillBlanksEditText(Context context) {
        super(context);
    }

    public FillBlanksEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillBlanksEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //==============================================================================================
    // Merge DrawableState Methods
    //==============================================================================================

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // extraSpace + 1 reserves the one slot that mergeDrawableStates fills with the custom
        // attribute. If both flags were somehow true, correct wins.
        final int[] drawableState;
        if(answerCorrect) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ANSWER_CORRECT);
        } else if(answerIncorrect) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ANSWER_INCORRECT);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    //==============================================================================================
    // Helper Methods
    //==============================================================================================

    /**
     * Show or hide the 'tick' drawable on the left.
     *
     * @param show True or False
     */
    public void setAnswerCorrect(boolean show) {
        // Passing the current value does nothing, so the cache and drawables change only on a real
        // change.
        if (answerCorrect != show) {
            answerCorrect = show;
            // Captured here, before the tick replaces the left drawable, so the cache holds the
            // original drawables.
            Drawable[] defaultDrawables = getDefaultCompoundDrawables();
            if (answerCorrect) {
                answerIncorrect = false;
                // The tick goes in the left slot, and top, right and bottom are set to none until
                // the mark is cleared.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ftb_tick, 0, 0, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(defaultDrawables[0], defaultDrawables[1], defaultDrawables[2], defaultDrawables[3]);
            }
            // Makes the view rebuild its state through onCreateDrawableState so that selectors
            // pick up the new flag.
            refreshDrawableState();
        }
    }

    /**
     * Show or hide the 'cross' drawable on the left.
     *
     * @param show True or False
     */
    public void setAnswerInCorrect(boolean show) {
        if (answerIncorrect != show) {
            answerIncorrect = show;
            Drawable[] defaultDrawables = getDefaultCompoundDrawables();
            if (answerIncorrect) {
                // Clearing answerCorrect directly skips setAnswerCorrect's restore branch; the
                // cross set below replaces the tick instead. A later setAnswerCorrect(false) is
                // then a no-op because the flag is already false.
                answerCorrect = false;
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ftb_cross, 0, 0, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(defaultDrawables[0], defaultDrawables[1], defaultDrawables[2], defaultDrawables[3]);
            }
            refreshDrawableState();
        }
    }

    private Drawable[] getDefaultCompoundDrawables() {
        if (defaultCompoundDrawables == null) {
            // The array returned here (left, top, right, bottom) is kept for the view's lifetime,
            // so compound drawables changed later by other code are not picked up.
            defaultCompoundDrawables = getCompoundDrawables();
        }
        return defaultCompoundDrawables;
    }
}
