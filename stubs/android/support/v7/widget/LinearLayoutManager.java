/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not served here).
 * Holds the orientation the RecyclerView lays its items out in, and answers position questions
 * from the RecyclerView's item views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewParent;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private static final String KEY_SCROLL_OFFSET = "scroll_offset";

    private int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is ignored and the orientation goes unchecked; the library's constructor runs
     * both through its setters, which throw on a bad orientation.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        this.orientation = orientation;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Number of item views showing in the list.
     */
    public int getChildCount() {
        if (recyclerView == null) {
            return 0;
        }
        int first = findFirstVisibleItemPosition();
        return first == RecyclerView.NO_POSITION ? 0 : findLastVisibleItemPosition() - first + 1;
    }

    public int getItemCount() {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.findFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.findLastVisiblePosition();
    }

    /**
     * The item view at the adapter position, or null.
     */
    public View findViewByPosition(int position) {
        // Views of items far outside the viewport are returned too, as every item stays a child;
        // the library returns null for rows not laid out.
        if (recyclerView == null || position < 0 || position >= recyclerView.getChildCount()) {
            return null;
        }
        return recyclerView.getChildAt(position);
    }

    /**
     * The item view that holds the given view (or is it), or null when it is not in this list.
     */
    public View findContainingItemView(View view) {
        if (recyclerView == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        while (parent != null && parent != recyclerView && parent instanceof View) {
            view = (View) parent;
            parent = view.getParent();
        }
        return parent == recyclerView ? view : null;
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putInt(KEY_SCROLL_OFFSET, recyclerView == null ? 0 : recyclerView.getPendingOrCurrentScrollOffset());
        return state;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle && recyclerView != null) {
            recyclerView.restoreScrollOffset(((Bundle) state).getInt(KEY_SCROLL_OFFSET));
        }
    }
}
