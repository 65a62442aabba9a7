/*
 * Shows a scrolling list of suggested groups that the user can ask to join, loading them page by
 * page through GroupService and receiving the results as a GroupServiceListener. The first page is
 * requested in onCreate, and the list, layout manager and adapter are set up in onCreateView. The
 * scroll listener asks for the next page when the user nears the end and a next-page URL is known.
 * The listener and the response callbacks share isLoadingResults and nextPageUrl: the listener
 * sets the flag before a request, and both suggested-groups callbacks clear it. A successful join
 * hands the visible row to the adapter's dismissItem, or reloads the whole list when that row is
 * off screen.
 */
package com.valrevex.android.groups;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.RefreshableFragment;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.groups.SuggestedGroup;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.groups.GroupService;
import com.obdevan.android.library.utilities.groups.GroupServiceListener;

import java.util.ArrayList;

public class DiscoverGroupsFragment extends RefreshableFragment implements GroupServiceListener, GroupSuggestionClickListener {

    @BindView(R.id.discover_groups_fragment_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.discover_groups_fragment_suggested_groups_list)
    RecyclerView suggestedGroupsRecyclerView;

    protected LinearLayoutManager layoutManager;
    protected SuggestedGroupsAdapter adapter;
    private int visibleItemCount;
    private int pastVisiblesItems;
    private int totalItemCount;
    private Unbinder unbinder;
    protected boolean isLoadingResults;
    /**
     * Next-page URL from the last successful response; while it is null the scroll listener never
     * loads more.
     */
    private String nextPageUrl;
    /**
     * Handed to the adapter as its list object; the success callback builds a new list from it
     * plus the new page, and a refresh empties it.
     */
    private ArrayList<SuggestedGroup> suggestedGroups = new ArrayList<>();

    public static DiscoverGroupsFragment newInstance() {
        return new DiscoverGroupsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first request starts when the fragment is created, before its view is built.
        getSuggestedGroups();
        UIUtils.configureActionBar(getParentActivity(), getString(R.string.groups_fragment_discover_groups));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        initRecyclerView();
        attachAdapters();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so callbacks that arrive later see a null progressBar; the
        // unbinder comes from onCreateView and throws if used twice.
        unbinder.unbind();
    }

    private void initRecyclerView() {
        suggestedGroupsRecyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestedGroupsRecyclerView.addOnScrollListener(new ScrollListener());
        suggestedGroupsRecyclerView.setLayoutManager(layoutManager);
    }

    private void attachAdapters() {
        // The adapter gets the shared suggestedGroups list and whether the host activity holds
        // write-external-storage permission.
        adapter = new SuggestedGroupsAdapter(
                getContext(),
                suggestedGroups,
                getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                this);
        suggestedGroupsRecyclerView.setAdapter(adapter);
    }

    private void getSuggestedGroups() {
        GroupService.getSuggestedGroups(getContext(), this, 10, 0);
    }

    @Override
    public void onGetSuggestedGroupsSuccessful(GetSuggestedGroupsResponse response) {
        Log.i(this.getClass().getSimpleName() + ".onGetSuggestedGroupsSuccessful", "Request successful!");
        // Cleared first so the scroll listener can request another page once this one is shown.
        isLoadingResults = false;
        nextPageUrl = response.getNext();
        // Builds a fresh list of the groups already held followed by the new page; for example, a
        // held list of 10 and a page of 10 give 20 items passed to updateList.
        ArrayList<SuggestedGroup> newItems = new ArrayList<>();
        newItems.addAll(suggestedGroups);
        newItems.addAll(response.getGroups());
        adapter.updateList(newItems);
        // progressBar is null once the view has been unbound, so a response that arrives after
        // onDestroyView skips this step.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        cancelLoadingIndicators();
    }

    /**
     * Callbacks for requests this fragment never makes stay empty; it only asks for suggested
     * groups, their next pages and join requests.
     */
    @Override
    public void onGetGroupResourcesSuccessful(GetGroupResourcesResponse response, int topicId) {}

    @Override
    public void onGetGroupTopicsSuccessful(GetGroupTopicsResponse response) {}

    @Override
    public void onGetGroupTopicsFailed() {}

    @Override
    public void onGetSuggestedGroupsFailed() {
        Log.i(this.getClass().getSimpleName() + ".onGetSuggestedGroupsFailed", "Request failed!");
        // The flag must be reset on failure too, or the scroll listener would never request
        // another page.
        isLoadingResults = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        cancelLoadingIndicators();
    }

    @Override
    public void onGetGroupCoursesSuccessful(GetGroupCoursesResponse response) {}

    @Override
    public void onGetGroupResourcesFailed() {
    }

    @Override
    public void onGetGroupResourcesNextPageSuccessful(GetGroupResourcesResponse response) {
    }

    @Override
    public void onGetGroupResourcesNextPageFailed() {
    }

    @Override
    public void onGetGroupCoursesFailed() {
    }

    @Override
    public void onRefreshRequested() {
        // Resetting nextPageUrl blocks scroll-triggered paging until the first page answers again,
        // and clearing the list makes that page replace the old items rather than follow them.
        nextPageUrl = null;
        suggestedGroups.clear();
        getSuggestedGroups();
    }

    @Override
    public void onRequestToJoinGroupSuccessful(RequestToJoinGroupResponse response) {
        trackEvent("User", "Request To Join Group", "Discover Groups");
        Log.i(this.getClass().getSimpleName() + ".onRequestToJoinGroupSuccessful", "Request successful!");
        // findViewByPosition returns null when the group's position is not laid out on screen, and
        // then the list is reloaded instead of dismissing the row.
        int groupId = response.getRequestToJoinGroup().getGroupId();
        int position = adapter.getPositionByGroupId(groupId);
        View viewItem = layoutManager.findViewByPosition(position);
        if (viewItem != null) {
            adapter.dismissItem(viewItem, position);
        } else {
            onRefreshRequested();
        }
    }

    @Override
    public void onRequestToJoinGroupFailed(int groupId) {
        Log.i(this.getClass().getSimpleName() + ".onRequestToJoinGroupFailed", "Request failed!");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_discover_groups;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.discover_groups_fragment_swipe_refresh_layout;
    }

    @Override
    public void requestToJoinClicked(int groupId) {
        GroupService.requestToJoinGroup(getContext(), this, groupId);
    }

    private void loadNextPage() {
        GroupService.getSuggestedGroupsNextPage(getContext(), this, nextPageUrl);
    }

    @Override
    public BaseActivity getParentActivity() {
        // Throws ClassCastException if the hosting activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Override
    public void onGetMembershipsResponseSuccessful(ArrayList<GroupMembership> memberships) {}

    @Override
    public void onGetMembershipsResponseFailed() {}

    @Override
    public void onGetInvitesResponseSuccessful(ArrayList<GroupInvite> invites) {}

    @Override
    public void onGetInvitesResponseFailed() {}

    @Override
    public void onLeaveGroupResponseSuccessful() {}

    @Override
    public void onLeaveGroupResponseFailed() {}

    @Override
    public void onAcceptInviteResponseSuccessful() {}

    @Override
    public void onAcceptInviteResponseFailed() {}

    @Override
    public void onRejectInviteResponseSuccessful() {}

    @Override
    public void onRejectInviteResponseFailed() {}

    /**
     * Pages only while the user scrolls down, and only when more than 9 items exist and a next
     * page is known. The trigger point is five items before the end: with 20 items it is position
     * 15, so a load starts when position 15 or later is the last visible one and no load is
     * already running.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                int lastPositionLoadedForScreen = totalItemCount - 5;
                if (totalItemCount > 9 && nextPageUrl != null) {
                    int lastInScreen = layoutManager.findLastVisibleItemPosition();
                    // This checks for that position or any beyond it, so a fling that skips past
                    // that position still starts a load.
                    if (lastInScreen >= lastPositionLoadedForScreen) {
                        if (!isLoadingResults) {
                            // Set before the request so further scroll events during the same
                            // request do not start duplicates.
                            isLoadingResults = true;
                            loadNextPage();
                        }
                    }
                }
            }
        }
    }
}
