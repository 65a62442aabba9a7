/*
 * Callback contract that reports the edited text for a poll choice position.
 */
package com.valrevex.android.groups.poll;

public interface PollChoiceTextUpdateListener {
    void onPollChoiceTextUpdated(int position, String choiceText);
}
