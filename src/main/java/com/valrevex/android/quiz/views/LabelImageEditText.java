/*
 * EditText whose only addition is a correct or incorrect drawable state, so that a state-list
 * background or text colour in its style can react to the mark. Unlike the fill-in-the-blank
 * views, it changes no compound drawables. Setting one flag true clears the other, and each change
 * rebuilds the drawable state through onCreateDrawableState.
 */
package com.valrevex.android.quiz.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valrevex.android.R;

/**
 * An EditText extension that allows the setting of OpenObdeVan specific attributes 'state_answer_correct' and 'state_answer_incorrect'.
 */
public class LabelImageEditText extends EditText {

    //==============================================================================================
    // Constant Fields
    //==============================================================================================

    private static final int[] STATE_ANSWER_CORRECT = { R.attr.state_answer_correct };

    /**
     * Single-attribute arrays; at most one is merged into the state at a time.
     */
    private static final int[] STATE_ANSWER_INCORRECT = { R.attr.state_answer_incorrect };

    //==============================================================================================
    // Fields
    //==============================================================================================

    private boolean answerCorrect;

    /**
     * Both flags false means unmarked, and no custom attribute is added.
     */
    private boolean answerIncorrect;

    //==============================================================================================
    // Constructors
    //==============================================================================================

    public LabelImageEditText(Context context) {
        super(context);
    }

    public LabelImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelImageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //==============================================================================================
    // Merge DrawableState Methods
    //==============================================================================================

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if(answerCorrect) {
            // The extra slot requested from super is where mergeDrawableStates writes the custom
            // attribute. If both flags were true, correct takes precedence.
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
     * Set whether the answer is marked correct.
     *
     * @param show True or False
     */
    public void setAnswerCorrect(boolean show) {
        // A call with the current value does nothing and triggers no state refresh.
        if (answerCorrect != show) {
            answerCorrect = show;
            if (answerCorrect) {
                // Only setting true clears the other flag; setting false leaves it untouched, so
                // the field can end up with both flags false.
                answerIncorrect = false;
            }
            // Without this the view keeps its old drawable state and selectors do not change.
            refreshDrawableState();
        }
    }

    /**
     * Set whether the answer is marked incorrect.
     *
     * @param show True or False
     */
    public void setAnswerInCorrect(boolean show) {
        if (answerIncorrect != show) {
            answerIncorrect = show;
            if (answerIncorrect) {
                // Clearing answerCorrect here keeps onCreateDrawableState from choosing the
                // correct branch.
                answerCorrect = false;
            }
            refreshDrawableState();
        }
    }
}
