/*
 * Lets RecyclerView rows be dragged up and down only and passes each move, then the end of the
 * drag, to the event helper.
 */
package com.obdevan.android.library.utilities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback that lets RecyclerView items be dragged up and down (no swiping) and
 * reports the moves and the end of a drag to a RecycleViewItemEventHelper.
 */
public class RecycleViewItemTouchHelper extends ItemTouchHelper.Callback {

    private final RecycleViewItemEventHelper recycleViewItemEventHelper;

    public RecycleViewItemTouchHelper(RecycleViewItemEventHelper recycleViewItemEventHelper) {
        this.recycleViewItemEventHelper = recycleViewItemEventHelper;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down drag directions, and no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The helper's answer decides whether ItemTouchHelper treats the move as done.
        return recycleViewItemEventHelper.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Left empty, since no swipe directions are allowed.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the dragged row is settled, once per finished interaction.
        recycleViewItemEventHelper.onEndDrag();
    }
}
