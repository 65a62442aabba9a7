/*
 * Callback that receives the chosen subject and folder together with the PinMode in effect.
 */
package com.obdevan.android.library.fragments.resource;

import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Subject;

public interface TopicSelectedListener {
    void onTopicSelected(Subject subject, Folder folder, PinMode mode);
}
