package com.valrevex.android.quiz;

/**
 * An enum to represent the different timed states a quiz can have.
 */
public enum QuizTimerType {

    //==============================================================================================
    // Enumerations
    //==============================================================================================

    NOT_TIMED, OVERALL, PER_QUESTION
}
