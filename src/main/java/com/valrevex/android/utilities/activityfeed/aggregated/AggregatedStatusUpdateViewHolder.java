/*
 * Renders an aggregated feed item: the parent holder fills the shared parts, then up to three
 * child updates are shown as rows, a count of the rest is shown, and a view-all button is wired.
 * Subclasses build each child row through getChildUpdateView and can hide the count by overriding
 * showNumberOfOtherUpdates. Row taps and the view-all tap go to two listeners captured at
 * construction. The user shown for the whole item is the first child update's user.
 */
package com.valrevex.android.utilities.activityfeed.aggregated;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.valrevex.android.utilities.activityfeed.StatusUpdateViewHolder;
import com.obdevan.android.library.model.activityfeed.AggregatedStatusUpdate;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.activityfeed.User;

public abstract class AggregatedStatusUpdateViewHolder<TAggregatedStatusUpdate extends AggregatedStatusUpdate,
        TChildStatusUpdate extends StatusUpdate> extends StatusUpdateViewHolder<TAggregatedStatusUpdate> {

    @BindView(R.id.status_update_aggregated_view_all_button) TextView viewAllButton;
    @BindView(R.id.status_update_aggregated_number_of_other_updates_text_view) TextView numberOfOtherUpdatesTextView;

    /**
     * Nullable to match the optional binding, but populateChildUpdateLayout calls it without a
     * check, so it must be present whenever setData runs unless a subclass overrides that method.
     */
    @Nullable @BindView(R.id.status_update_aggregated_child_update_layout) ViewGroup childUpdateLayout;

    /**
     * Caps the child rows built and sets the threshold for the remaining count.
     */
    protected final int NUMBER_OF_CHILD_UPDATES_TO_SHOW = 3;

    private ChildUpdateClickListener childUpdateClickListener;
    private ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener;

    public AggregatedStatusUpdateViewHolder(View itemView, ChildUpdateClickListener childUpdateClickListener,
                                            ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener) {
        super(itemView);

        this.childUpdateClickListener = childUpdateClickListener;
        this.viewAllChildUpdatesClickListener = viewAllChildUpdatesClickListener;
    }

    /**
     * Order matters: the parent binds first, then child rows are rebuilt, then the count and
     * view-all listener are set, all on a holder that may be reused for another item.
     */
    @Override
    public void setData(Context context, final TAggregatedStatusUpdate aggregatedStatusUpdate,
                        boolean imageDownloadAllowed, StatusUpdateClickListener statusUpdateClickListener, int adapterPosition) {
        super.setData(context, aggregatedStatusUpdate, imageDownloadAllowed, statusUpdateClickListener, adapterPosition);

        populateChildUpdateLayout(context, aggregatedStatusUpdate, statusUpdateClickListener, childUpdateClickListener);

        // Worked example: 5 child updates give 2 and the plural format; 4 give 1 and the singular
        // label; 3 or fewer give zero or less and the count is hidden.
        int remainingNumberOfUpdates = aggregatedStatusUpdate.getStatusUpdates().size() - NUMBER_OF_CHILD_UPDATES_TO_SHOW;

        if (showNumberOfOtherUpdates() && remainingNumberOfUpdates > 0) {

            String numberOfOtherUpdatesText;

            if (remainingNumberOfUpdates == 1) {
                numberOfOtherUpdatesText = context.getString(R.string.status_update_aggregated_number_of_others_singular_label);
            } else {
                numberOfOtherUpdatesText = String.format(
                        context.getString(R.string.status_update_aggregated_number_of_others_multiple_label_format),
                        remainingNumberOfUpdates);
            }

            numberOfOtherUpdatesTextView.setText(numberOfOtherUpdatesText);
            numberOfOtherUpdatesTextView.setVisibility(View.VISIBLE);
        } else {
            // Hiding explicitly is needed because a reused holder may still show the count from an
            // earlier item.
            numberOfOtherUpdatesTextView.setVisibility(View.GONE);
        }

        // A new listener on each bind captures the current aggregate, replacing the one from any
        // earlier item.
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAllChildUpdatesClickListener.onViewAllChildUpdatesClick(aggregatedStatusUpdate);
            }
        });
    }

    @Override
    protected User getUpdateUser(TAggregatedStatusUpdate aggregatedStatusUpdate) {
        // Throws when the aggregate has no child updates, since element 0 must exist.
        return aggregatedStatusUpdate.getStatusUpdates().get(0).getUser();
    }

    /**
     * Hook for subclasses; returning false always hides the count view.
     */
    protected boolean showNumberOfOtherUpdates() {
        return true;
    }

    protected void populateChildUpdateLayout(Context context, TAggregatedStatusUpdate aggregatedStatusUpdate,
                                             StatusUpdateClickListener statusUpdateClickListener,
                                             final ChildUpdateClickListener childUpdateClickListener) {
        // A reused holder still holds the rows from its previous item, so they are removed before
        // new ones are added.
        childUpdateLayout.removeAllViews();

        // Effectively min(cap, size): with 2 child updates only 2 rows are built, with 7 only 3.
        int maxNumberOfUpdatesToShow = NUMBER_OF_CHILD_UPDATES_TO_SHOW;

        if (aggregatedStatusUpdate.getStatusUpdates().size() < NUMBER_OF_CHILD_UPDATES_TO_SHOW) {
            maxNumberOfUpdatesToShow = aggregatedStatusUpdate.getStatusUpdates().size();
        }

        for (int i = 0; i < maxNumberOfUpdatesToShow; i++) {

            // The cast is unchecked at runtime; the aggregate's list must hold TChildStatusUpdate
            // instances or the mismatch only surfaces inside getChildUpdateView.
            final TChildStatusUpdate childUpdate = (TChildStatusUpdate) aggregatedStatusUpdate.getStatusUpdates().get(i);
            View childUpdateView = getChildUpdateView(context, childUpdate);

            // Each row gets its own listener capturing its own child update.
            childUpdateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    childUpdateClickListener.onChildUpdateClicked(childUpdate);
                }
            });

            childUpdateLayout.addView(childUpdateView);
        }
    }

    /**
     * Must return a view with no parent on each call, since addView rejects a view that already
     * has one.
     */
    protected abstract View getChildUpdateView(Context context, TChildStatusUpdate statusUpdate);
}
