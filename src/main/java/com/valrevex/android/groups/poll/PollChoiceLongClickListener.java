/*
 * Callback contract that lets a host react to a long-pressed poll choice editor.
 */
package com.valrevex.android.groups.poll;

import android.widget.EditText;

public interface PollChoiceLongClickListener {
    void onPollChoiceLongClick(int position, String choiceText, EditText choiceEditText);
}
