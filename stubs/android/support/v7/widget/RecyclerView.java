/*
 * Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not served here).
 * A plain ViewGroup: it asks the adapter for one view holder per item (by view type), binds it,
 * lays the item views out in order (down the list, or across for a horizontal
 * LinearLayoutManager), scrolls them by touch, and follows the adapter's notify calls. Drags and
 * swipes go to an attached ItemTouchHelper. No recycling: a holder lives as long as its item.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private ItemAnimator itemAnimator;
    private boolean hasFixedSize;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private OnItemTouchListener activeItemTouchListener;

    private final int touchSlop;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int contentLength;
    private int pendingScrollPosition = NO_POSITION;
    private int pendingScrollOffset = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full change drops every holder and creates and binds a new one for each item; the
            // library marks its holders invalid and rebinds them, reusing views by type.
            rebuildAll();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Positions outside the list are ignored, as RecyclerView does (e.g. notifyItemChanged(-1)).
            // Changed rows are rebound at the next layout pass, as the widget does, not here.
            for (int i = Math.max(0, positionStart); i < positionStart + itemCount && i < holders.size(); i++) {
                holders.get(i).changed = true;
            }
            itemsChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Inserted rows are created and bound right here; the library waits for its next
            // layout pass to bind them.
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                addHolder(i);
            }
            itemsChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = positionStart + itemCount - 1; i >= positionStart; i--) {
                if (i < holders.size()) {
                    removeHolder(i);
                }
            }
            itemsChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // itemCount is ignored and only one holder moves, and positions outside the list are
            // dropped without error; the library accepts only a count of one here and throws
            // otherwise.
            if (fromPosition < 0 || fromPosition >= holders.size() || toPosition < 0 || toPosition >= holders.size()) {
                return;
            }
            ViewHolder holder = holders.remove(fromPosition);
            holders.add(toPosition, holder);
            View view = holder.itemView;
            removeViewInLayout(view);
            addViewInLayout(view, toPosition, view.getLayoutParams(), true);
            itemsChanged();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVerticalScrollBarEnabled(true);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        rebuildAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Kept for the callers; every change is laid out again here.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    /**
     * Kept for the callers; item changes are shown without animation.
     */
    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.remove(listener);
        if (activeItemTouchListener == listener) {
            activeItemTouchListener = null;
        }
    }

    /**
     * The holder whose item view is the given direct child, or null.
     */
    public ViewHolder getChildViewHolder(View child) {
        // A view that is not an item of this list gives null here; the library throws
        // IllegalArgumentException when the view's parent is some other view.
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /**
     * The topmost item view under a point in this view's coordinates, or null.
     */
    public View findChildViewUnder(float x, float y) {
        float contentX = x + getScrollX();
        float contentY = y + getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (contentX >= left && contentX < left + child.getWidth() && contentY >= top && contentY < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /**
     * With no LinearLayoutManager, or no layout manager at all, items are still laid out as a
     * vertical list; the library lays out nothing until a layout manager is set.
     */
    boolean isVertical() {
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    // ---- holders ----

    @SuppressWarnings("unchecked")
    private void rebuildAll() {
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
            if (adapter != null) {
                adapter.onViewRecycled(holder);
            }
        }
        holders.clear();
        removeAllViewsInLayout();
        // A holder is created and bound for every item at once, so adapter calls and measuring
        // grow with the whole item count; the library creates holders only for rows near the
        // viewport.
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                addHolder(i);
            }
        }
        itemsChanged();
    }

    @SuppressWarnings("unchecked")
    private void addHolder(int position) {
        int viewType = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
        holder.itemViewType = viewType;
        holders.add(position, holder);
        renumber();
        bindHolder(holder, position);
        View view = holder.itemView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }
        addViewInLayout(view, position, lp, true);
    }

    @SuppressWarnings("unchecked")
    private void removeHolder(int position) {
        ViewHolder holder = holders.remove(position);
        holder.position = NO_POSITION;
        removeViewInLayout(holder.itemView);
        adapter.onViewRecycled(holder);
    }

    @SuppressWarnings("unchecked")
    private void bindHolder(ViewHolder holder, int position) {
        holder.position = position;
        // The id is read from getItemId on every bind; the library stores it only when the adapter
        // has stable ids and leaves NO_ID otherwise.
        holder.itemId = adapter.getItemId(position);
        adapter.onBindViewHolder(holder, position);
    }

    private void bindChangedHolders() {
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            if (!holder.changed) {
                continue;
            }
            holder.changed = false;
            if (holder.itemViewType == adapter.getItemViewType(i)) {
                bindHolder(holder, i);
            } else {
                removeHolder(i);
                addHolder(i);
            }
        }
    }

    private void renumber() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
    }

    private void itemsChanged() {
        renumber();
        requestLayout();
        invalidate();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        bindChangedHolders();
        boolean vertical = isVertical();
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int length = 0;
        int breadth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec;
            int childHeightSpec;
            if (vertical) {
                childWidthSpec = getChildMeasureSpec(widthMeasureSpec, paddingWidth + lp.leftMargin + lp.rightMargin, lp.width);
                childHeightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingHeight + lp.topMargin + lp.bottomMargin, lp.height);
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (vertical) {
                length += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                breadth = Math.max(breadth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            } else {
                length += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                breadth = Math.max(breadth, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        contentLength = length;
        int width = vertical ? breadth + paddingWidth : length + paddingWidth;
        int height = vertical ? length + paddingHeight : breadth + paddingHeight;
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int offset = vertical ? getPaddingTop() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (vertical) {
                int top = offset + lp.topMargin;
                int left = getPaddingLeft() + lp.leftMargin;
                child.layout(left, top, left + w, top + h);
                offset = top + h + lp.bottomMargin;
            } else {
                int left = offset + lp.leftMargin;
                int top = getPaddingTop() + lp.topMargin;
                child.layout(left, top, left + w, top + h);
                offset = left + w + lp.rightMargin;
            }
        }
        if (pendingScrollPosition != NO_POSITION) {
            int position = pendingScrollPosition;
            pendingScrollPosition = NO_POSITION;
            scrollToPosition(position);
        } else if (pendingScrollOffset >= 0) {
            int scrollOffset = pendingScrollOffset;
            pendingScrollOffset = -1;
            scrollToOffset(scrollOffset);
        } else {
            scrollToOffset(getScrollOffset());
        }
        dispatchScrolled(0, 0);
    }

    /**
     * Across the list an item fills the RecyclerView and along it the item wraps its content; the
     * library's LinearLayoutManager gives WRAP_CONTENT for both.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(isVertical() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                isVertical() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // ---- scrolling ----

    private int getScrollOffset() {
        return isVertical() ? getScrollY() : getScrollX();
    }

    private int getMaxScrollOffset() {
        int viewport = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength - viewport);
    }

    private void scrollToOffset(int offset) {
        int target = Math.max(0, Math.min(offset, getMaxScrollOffset()));
        int delta = target - getScrollOffset();
        if (delta == 0) {
            return;
        }
        if (isVertical()) {
            // Scrolling moves this view's own scroll position instead of offsetting the item
            // views, so getScrollY (or getScrollX) is nonzero here, while the library keeps it at
            // 0 and moves the children.
            super.scrollTo(0, target);
            dispatchScrolled(0, delta);
        } else {
            super.scrollTo(target, 0);
            dispatchScrolled(delta, 0);
        }
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    /**
     * Scrolls to an absolute offset along the list, clamped to the content; the library's
     * RecyclerView ignores scrollTo and only logs a warning.
     */
    @Override
    public void scrollTo(int x, int y) {
        scrollToOffset(isVertical() ? y : x);
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollToOffset(getScrollOffset() + (isVertical() ? y : x));
    }

    /**
     * Scrolls so that the item at the position starts at the top (or left) edge, as far as the
     * content allows.
     */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        if (isLayoutRequested() || getHeight() == 0) {
            pendingScrollPosition = position;
            return;
        }
        View child = getChildAt(position);
        int offset = isVertical() ? child.getTop() - getPaddingTop() : child.getLeft() - getPaddingLeft();
        scrollToOffset(offset);
    }

    int getPendingOrCurrentScrollOffset() {
        return pendingScrollOffset >= 0 ? pendingScrollOffset : getScrollOffset();
    }

    void restoreScrollOffset(int offset) {
        pendingScrollOffset = offset;
        requestLayout();
    }

    /**
     * Adapter position of the first item view that shows in the viewport, or NO_POSITION.
     */
    int findFirstVisiblePosition() {
        int start = getScrollOffset();
        int end = start + (isVertical() ? getHeight() : getWidth());
        for (int i = 0; i < getChildCount(); i++) {
            if (isInRange(getChildAt(i), start, end)) {
                return i;
            }
        }
        return NO_POSITION;
    }

    /**
     * Adapter position of the last item view that shows in the viewport, or NO_POSITION.
     */
    int findLastVisiblePosition() {
        int start = getScrollOffset();
        int end = start + (isVertical() ? getHeight() : getWidth());
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (isInRange(getChildAt(i), start, end)) {
                return i;
            }
        }
        return NO_POSITION;
    }

    private boolean isInRange(View child, int start, int end) {
        if (child.getVisibility() == GONE) {
            return false;
        }
        int childStart = isVertical() ? child.getTop() : child.getLeft();
        int childEnd = isVertical() ? child.getBottom() : child.getRight();
        return childEnd > start && childStart < end;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? Math.max(contentLength, getHeight()) : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return isVertical() ? getScrollY() : super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return isVertical() ? getHeight() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? super.computeHorizontalScrollRange() : Math.max(contentLength, getWidth());
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return isVertical() ? super.computeHorizontalScrollOffset() : getScrollX();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return isVertical() ? super.computeHorizontalScrollExtent() : getWidth();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dispatchToItemTouchListeners(ev)) {
            return true;
        }
        // Only one pointer is followed, through the event's getX and getY, with none of the
        // active-pointer tracking the library does for multi-touch.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moved = isVertical() ? ev.getY() - downY : ev.getX() - downX;
                float across = isVertical() ? ev.getX() - downX : ev.getY() - downY;
                if (Math.abs(moved) > touchSlop && Math.abs(moved) > Math.abs(across) && getMaxScrollOffset() > 0) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dispatchToItemTouchListeners(ev)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    float moved = isVertical() ? ev.getY() - downY : ev.getX() - downX;
                    if (Math.abs(moved) <= touchSlop || getMaxScrollOffset() == 0) {
                        return true;
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int delta = Math.round(isVertical() ? lastY - ev.getY() : lastX - ev.getX());
                lastX = ev.getX();
                lastY = ev.getY();
                scrollToOffset(getScrollOffset() + delta);
                return true;
            // There is no fling: lifting the finger stops the scroll at once and the state goes
            // straight to idle, where the library flings by the finger's velocity and passes
            // through SCROLL_STATE_SETTLING.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                return true;
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Offers the event to the item touch listeners: the one that took the gesture gets the rest
     * of it through onTouchEvent.
     */
    private boolean dispatchToItemTouchListeners(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activeItemTouchListener = null;
        }
        if (activeItemTouchListener != null) {
            activeItemTouchListener.onTouchEvent(this, ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeItemTouchListener = null;
            }
            return true;
        }
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, ev) && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                activeItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    // ---- nested types ----

    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        long itemId = NO_ID;
        boolean changed;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Both positions read the same field; in the library they can differ while adapter updates
         * wait for the next layout.
         */
        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final long getItemId() {
            return itemId;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<AdapterDataObserver> observers = new ArrayList<>();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Called when the holder's view leaves the list (this stand-in drops it, no reuse). */
        public void onViewRecycled(VH holder) {
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        /**
         * Only stored; the library throws IllegalStateException when this changes while observers
         * are registered.
         */
        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        /**
         * A plain list: the same observer can be added twice and removing an absent one does
         * nothing, where the library's Observable throws IllegalStateException in both cases.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeChanged(position, 1);
            }
        }

        public final void notifyItemInserted(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeInserted(position, 1);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeRemoved(position, 1);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    public abstract static class AdapterDataObserver {

        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    /**
     * Holds only the back-reference that setLayoutManager sets; it takes no part in measuring,
     * layout or scrolling, which RecyclerView does itself here.
     */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * Item changes are shown without animation; animators are only kept.
     */
    public abstract static class ItemAnimator {
    }
}
