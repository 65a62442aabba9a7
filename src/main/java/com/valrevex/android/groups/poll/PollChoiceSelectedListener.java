/*
 * Callback contract that reports which poll choice position the user tapped.
 */
package com.valrevex.android.groups.poll;

public interface PollChoiceSelectedListener {
    void onPollChoiceSelected(int position);
}
