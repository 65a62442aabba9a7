/*
 * Shows a suggestion card whose body is a nested vertical RecyclerView of the suggestion's
 * activities, each removable by a right swipe. setData sets the title from the subclass's resource
 * id and rebuilds the nested list, adapter and swipe callback on every bind. A swipe removes the
 * entry from the suggestion's activity list, tells the IndividualSuggestionAdapter which neighbour
 * to show next, and then reports the dismissal to the DismissSuggestionListener with the card's
 * own feed position. The swipe callback is kept in a field so callers can trigger the same
 * dismissal through getItemTouchHelperCallback.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.utilities.activityfeed.ActivityViewHolder;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.obdevan.android.library.model.suggestions.Activity;
import com.obdevan.android.library.model.suggestions.Suggestion;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public abstract class SuggestedViewHolder<TSuggestion extends Suggestion> extends ActivityViewHolder<TSuggestion> {

    @BindView(R.id.suggested_card_view) CardView cardView;
    @BindView(R.id.suggested_card_view_title_text_view) TextView titleTextView;
    private SuggestionActivityClickListener suggestionActivityClickListener;
    private DismissSuggestionListener dismissSuggestionListener;
    /**
     * Replaced by a new instance on each setData, together with itemTouchHelperCallback.
     */
    RecyclerView activityRecyclerView;
    SuggestedItemTouchCallback itemTouchHelperCallback;

    protected abstract int getTitleResourceId();

    public SuggestedViewHolder(View view, SuggestionActivityClickListener suggestionActivityClickListener, DismissSuggestionListener dismissSuggestionListener) {
        super(view);
        this.suggestionActivityClickListener = suggestionActivityClickListener;
        this.dismissSuggestionListener = dismissSuggestionListener;
    }

    @Override
    public void setData(Context context, TSuggestion object, boolean allowImageDownload, StatusUpdateClickListener statusUpdateClickListener, int position) {
        // The card carries its holder as a tag, so code holding only the view can reach this
        // holder.
        cardView.setTag(this);
        titleTextView.setText(getTitleResourceId());
        populateActivityLayout(context, object, allowImageDownload);
    }

    protected SuggestionActivityClickListener getSuggestionActivityClickListener() {
        return suggestionActivityClickListener;
    }

    private void populateActivityLayout(Context context, TSuggestion suggestion, boolean allowImageDownload) {
        activityRecyclerView = new RecyclerView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        activityRecyclerView.setLayoutParams(lp);
        activityRecyclerView.setHasFixedSize(false);
        activityRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        activityRecyclerView.setLayoutManager(llm);
        IndividualSuggestionAdapter adapter = new IndividualSuggestionAdapter(context, suggestion.getActivity(), allowImageDownload, getSuggestionActivityClickListener());
        activityRecyclerView.setAdapter(adapter);
        // Drag directions of 0 turn dragging off and allow only right swipes, so onMove below is
        // never used to reorder.
        itemTouchHelperCallback = new SuggestedItemTouchCallback(context, 0, ItemTouchHelper.RIGHT, adapter, suggestion);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(activityRecyclerView);
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.suggested_card_view_layout);
        // Drops the second child of the card layout, if there is one, before appending the new
        // list. When the layout starts with one fixed child, a rebound holder keeps a single
        // nested list instead of stacking them.
        if (linearLayout.getChildCount() > 1) {
            linearLayout.removeViewAt(1);
        }
        linearLayout.addView(activityRecyclerView);
    }

    public SuggestedItemTouchCallback getItemTouchHelperCallback() {
        return itemTouchHelperCallback;
    }

    /**
     * Inner (non-static) class, so it reads the outer holder's adapter position and
     * dismissSuggestionListener.
     */
    public class SuggestedItemTouchCallback extends ItemTouchHelper.SimpleCallback {

        private Context context;
        private IndividualSuggestionAdapter adapter;
        private TSuggestion suggestion;

        public SuggestedItemTouchCallback(Context mContext, int dragDirs, int swipeDirs, IndividualSuggestionAdapter adapter, TSuggestion suggestion) {
            super(dragDirs, swipeDirs);
            this.context = mContext;
            this.adapter = adapter;
            this.suggestion = suggestion;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            onSwiped(viewHolder, i, false);
        }

        /**
         * Shared by user swipes (flag false) and calls made through getItemTouchHelperCallback;
         * the flag is only passed on to the listener.
         */
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i, boolean programmaticallySwiped) {
            // Both positions and the item id are read before the removal below changes the list.
            final int parentPosition = getAdapterPosition();
            final int position = viewHolder.getAdapterPosition();
            final int activityId = (int) adapter.getItemId(position);
            suggestion.getActivity().remove(position);
            if (suggestion.getActivity().size() > 0) {
                // Passes the activity that now fills the gap. For example, with 3 activities and
                // position 2 swiped, the size drops to 2, so 2 < 2 fails and the item at 1 is
                // passed. Swiping position 0 passes the new item at 0.
                adapter.dismissSuggestion(position, position < suggestion.getActivity().size() ? (Activity) suggestion.getActivity().get(position) : (Activity) suggestion.getActivity().get(position - 1));
            } else {
                // The list is now empty, so no neighbour is passed.
                adapter.dismissSuggestion(position, null);
            }

            if (dismissSuggestionListener != null) {
                // The isEmpty flag tells the listener whether the whole suggestion card has run
                // out of activities.
                dismissSuggestionListener.onSuggestionDismissed(activityId, suggestion.getTypeOfModelSuggested(), parentPosition, suggestion.getActivity().isEmpty(), suggestion.getListType(), programmaticallySwiped);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // While a swipe is active, the view pager is told not to intercept touches, so a
            // horizontal swipe does not change pages. The context must be a HomeActivity, or the
            // cast fails.
            boolean disallow = actionState == ItemTouchHelper.ACTION_STATE_SWIPE;
            HomeActivity activity = (HomeActivity) context;
            activity.getViewPager().requestDisallowInterceptTouchEvent(disallow);
        }
    }

}
