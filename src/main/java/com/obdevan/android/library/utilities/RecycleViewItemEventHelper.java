package com.obdevan.android.library.utilities;

import android.support.v7.widget.RecyclerView;

/**
 * Callbacks for click and drag and drop operations on RecyclerView items.
 */
public interface RecycleViewItemEventHelper {
    void onEndDrag();
    void onStartDrag(RecyclerView.ViewHolder holder);
    void onItemClick(int position);
    /**
     * The return value tells the caller whether the move was accepted.
     */
    boolean onItemMoved(int fromPosition, int toPosition);
}
