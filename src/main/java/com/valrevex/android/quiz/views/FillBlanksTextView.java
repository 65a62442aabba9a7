/*
 * TextView counterpart of the fill-in-the-blank answer field. It adds a correct or incorrect
 * drawable state for selectors and puts a tick or cross in the left compound slot. Unlike the
 * EditText version, it loads the drawables through ResourcesCompat and leaves the other three
 * compound drawables as they were. Setting one flag true clears the other, and clearing a flag
 * restores the drawables cached on the first change.
 */
package com.valrevex.android.quiz.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrevex.android.R;

/**
 * A TextView extension that allows the setting of OpenObdeVan specific attributes 'state_answer_correct' and 'state_answer_incorrect'.
 */
public class FillBlanksTextView extends TextView {

    //==============================================================================================
    // Constant Fields
    //==============================================================================================

    private static final int[] STATE_ANSWER_CORRECT = {R.attr.state_answer_correct};

    /**
     * Single-attribute arrays; onCreateDrawableState merges at most one of them.
     */
    private static final int[] STATE_ANSWER_INCORRECT = {R.attr.state_answer_incorrect};

    //==============================================================================================
    // Fields
    //==============================================================================================

    private boolean answerCorrect;

    /**
     * Both flags false means the field is unmarked.
     */
    private boolean answerIncorrect;

    /**
     * Original left, top, right and bottom drawables, captured on the first real change and reused
     * for every restore.
     */
    private Drawable[] defaultCompoundDrawables;

    //==============================================================================================
    // Constructors
    //==============================================================================================

    public FillBlanksTextView(Context context) {
        super(context);
    }

    public FillBlanksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillBlanksTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //==============================================================================================
    // Merge DrawableState Methods
    //==============================================================================================

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // With answerCorrect true and extraSpace 0, super is asked for one spare slot, and
        // mergeDrawableStates writes state_answer_correct into it.
        final int[] drawableState;
        if (answerCorrect) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ANSWER_CORRECT);
        } else if (answerIncorrect) {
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
        // A call with the current value returns without touching drawables or state.
        if (answerCorrect != show) {
            answerCorrect = show;
            // Captured before the tick is applied, so the cache holds the drawables the layout
            // set.
            Drawable[] defaultCompoundDrawables = getDefaultCompoundDrawables();
            if (answerCorrect) {
                answerIncorrect = false;
                // A null theme loads the drawable without theme attributes, and
                // setCompoundDrawablesWithIntrinsicBounds sizes it to its intrinsic dimensions.
                Drawable drawableTick = ResourcesCompat.getDrawable(getResources(), R.drawable.ftb_tick, null);
                // Top, right and bottom come from the cache, so only the left slot changes.
                setCompoundDrawablesWithIntrinsicBounds(drawableTick, defaultCompoundDrawables[1], defaultCompoundDrawables[2], defaultCompoundDrawables[3]);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(defaultCompoundDrawables[0], defaultCompoundDrawables[1], defaultCompoundDrawables[2], defaultCompoundDrawables[3]);
            }
            // Rebuilds the drawable state through onCreateDrawableState so that state-list
            // resources follow the flag.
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
            Drawable[] defaultCompoundDrawables = getDefaultCompoundDrawables();
            if (answerIncorrect) {
                // Clearing answerCorrect directly bypasses its restore branch; the cross below
                // takes over the left slot, and a later setAnswerCorrect(false) does nothing
                // because the flag is already false.
                answerCorrect = false;
                Drawable drawableTick = ResourcesCompat.getDrawable(getResources(), R.drawable.ftb_cross, null);
                setCompoundDrawablesWithIntrinsicBounds(drawableTick, defaultCompoundDrawables[1], defaultCompoundDrawables[2], defaultCompoundDrawables[3]);
            } else {
                // Turning the mark off puts back all four cached drawables, including any left
                // drawable the layout originally had.
                setCompoundDrawablesWithIntrinsicBounds(defaultCompoundDrawables[0], defaultCompoundDrawables[1], defaultCompoundDrawables[2], defaultCompoundDrawables[3]);
            }
            refreshDrawableState();
        }
    }

    private Drawable[] getDefaultCompoundDrawables() {
        if (defaultCompoundDrawables == null) {
            // Filled once; compound drawables changed afterwards by other code are not reflected
            // in later restores.
            defaultCompoundDrawables = getCompoundDrawables();
        }
        return defaultCompoundDrawables;
    }
}
