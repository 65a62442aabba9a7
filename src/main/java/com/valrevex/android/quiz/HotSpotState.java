/*
 * Each of the six values pairs an answer outcome with whether the spot is focused.
 */
package com.valrevex.android.quiz;

public enum HotSpotState {
    UNANSWERED_UNFOCUSED, UNANSWERED_FOCUSED,
    CORRECT_UNFOCUSED, CORRECT_FOCUSED,
    INCORRECT_UNFOCUSED, INCORRECT_FOCUSED
}
