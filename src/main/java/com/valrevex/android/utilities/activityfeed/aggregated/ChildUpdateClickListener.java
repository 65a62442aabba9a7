/*
 * Callback a child row's click handler calls with the child status update tapped.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import com.obdevan.android.library.model.activityfeed.StatusUpdate;

public interface ChildUpdateClickListener {
    void onChildUpdateClicked(StatusUpdate statusUpdate);
}
