/*
 * Item touch helper for poll choice lists that keeps the parent's item event handling but returns
 * false from isLongPressDragEnabled, so a long press never starts a drag.
 */
package com.valrevex.android.groups.poll;

import com.obdevan.android.library.utilities.RecycleViewItemEventHelper;
import com.obdevan.android.library.utilities.RecycleViewItemTouchHelper;

public class PollChoiceTouchHelper extends RecycleViewItemTouchHelper {

    public PollChoiceTouchHelper(RecycleViewItemEventHelper recycleViewItemEventHelper) {
        super(recycleViewItemEventHelper);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

}
