/*
 * Shows the fixed set of status updates held in one AggregatedStatusUpdate, using the list
 * machinery of BaseActivityFeedFragment but with no paging or refresh. newInstance stores the
 * update as a parcelable under "STATUS_UPDATE". onCreateView reads it back, copies its updates
 * into statusUpdates, sets up the recycler view and adapters, and turns off swipe-to-refresh.
 * Because the list never grows, the next-page and likes callbacks are empty and loadNextPage and
 * refreshList do nothing.
 */
package com.valrevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.valrevex.android.R;
import com.valrevex.android.activities.social.AggregatedStatusUpdateActivity;
import com.obdevan.android.library.model.activityfeed.AggregatedStatusUpdate;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;

import java.util.ArrayList;

public class AggregatedStatusUpdateFragment extends BaseActivityFeedFragment {

    private AggregatedStatusUpdate aggregatedStatusUpdate;

    /**
     * Use this factory to create the fragment, because the argument bundle survives fragment
     * recreation. The "STATUS_UPDATE" key must match the one onCreateView reads back.
     */
    public static AggregatedStatusUpdateFragment newInstance(AggregatedStatusUpdate aggregatedStatusUpdate) {
        AggregatedStatusUpdateFragment statusUpdateFragment = new AggregatedStatusUpdateFragment();

        Bundle args = new Bundle();
        args.putParcelable("STATUS_UPDATE", aggregatedStatusUpdate);
        statusUpdateFragment.setArguments(args);

        return statusUpdateFragment;
    }

    @Override
    public AggregatedStatusUpdateActivity getParentActivity() {
        // The cast throws ClassCastException if the host activity is of any other type.
        return (AggregatedStatusUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Binding must come after super.onCreateView, which supplies rootView. The unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        aggregatedStatusUpdate = (AggregatedStatusUpdate) getArguments().get("STATUS_UPDATE");
        // A new list receives the updates, so the adapter works on this fragment's own list and
        // not the one inside the aggregated update.
        statusUpdates = new ArrayList<>();
        statusUpdates.addAll(aggregatedStatusUpdate.getStatusUpdates());

        configureRecyclerView();
        attachAdapters();

        // Swipe refresh is turned off because refreshList does nothing for this fixed list.
        getSwipeRefreshLayout().setEnabled(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onGetStatusUpdateLikesNextPageSuccessful(LikesResponse likesResponse) {

    }

    @Override
    public void onGetStatusUpdateLikesNextPageFailed() {

    }

    @Override
    public void onGetCommentLikesNextPageSuccessful(LikesResponse likesResponse) {

    }

    @Override
    public void onGetCommentLikesNextPageFailed() {

    }

    @Override
    public void onGetCommentReplyLikesNextPageSuccessful(LikesResponse likesResponse) {

    }

    @Override
    public void onGetCommentReplyLikesNextPageFailed() {

    }

    @Override
    public void onGetStatusUpdatesNextPageSuccessful(StatusUpdateResponse response) {

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_aggregated_status_update;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.aggregated_status_update_fragment_swipe_refresh_layout;
    }

    @Override
    protected void updateList() {
        // Hands the whole in-memory list to the adapter, then restores the scroll position and
        // stops any spinners, with no network step involved.
        adapter.updateList(statusUpdates);
        restoreScrollPosition();
        cancelLoadingIndicators();
    }

    @Override
    protected void loadNextPage() {
        // Do nothing...
    }

    @Override
    protected void refreshList() {
        // Do nothing...
    }

    @Override
    protected String getViewStatusUpdateUserProfileTrackingLabel() {
        // All three tracking labels return the same text, so tracked views from this screen are
        // told apart only by event type.
        return "Aggregated Status Update";
    }

    @Override
    protected String getViewStatusUpdateStudyAidTrackingLabel() {
        return "Aggregated Status Update";
    }

    @Override
    protected String getViewStatusUpdateGroupTrackingLabel() {
        return "Aggregated Status Update";
    }
}
