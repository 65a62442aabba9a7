package com.obdevan.android.library.model;

/**
 * Enum that lists the different question types that come from the API
 */
public enum QuestionType {

    /**
     * These names match the Question type constants with the "Question" suffix left out, except
     * for FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION.
     */
    MULTIPLE_CHOICE, CHECKBOX, TRUE_OR_FALSE, FILL_THE_BLANKS_TEXT_FIELD, 
    FILL_THE_BLANKS_DROPDOWN, FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION, 
    LABEL_IMAGE_TEXT_FIELD, LABEL_IMAGE_DROPDOWN, LABEL_IMAGE_DRAG_AND_DROP;
}
