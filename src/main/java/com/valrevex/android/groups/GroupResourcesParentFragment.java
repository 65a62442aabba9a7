/*
 * Hosts the group's resource screens in one child container, choosing between a topic list and a
 * single topic's resource list, and sends every topic and resource request through GroupService.
 * onCreateView starts by requesting topics; with several topics a GroupTopicsFragment becomes the
 * root, while a single topic leads straight to a resource request whose reply installs a
 * GroupResourcesFragment as the root. One loading flag, set by each request method and cleared by
 * each topic or resource reply, keeps at most one such request in flight, and children read it
 * through isLoading. Replies are routed to whichever child currently fills the container.
 */
package com.valrevex.android.groups;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valrevex.android.R;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.utilities.groups.GroupService;
import com.obdevan.android.library.utilities.groups.GroupServiceListener;

import java.util.ArrayList;

public class GroupResourcesParentFragment extends BaseFragment implements GroupServiceListener {

    private final static String FRAGMENT_ARGUMENT_GROUP_ID = "GROUP_ID";

    private GroupDetailActivity parentActivity;
    private int groupId;
    /**
     * Shared by requestTopics, requestResources and requestMoreResources; while it is true, all
     * three ignore new calls rather than queue them.
     */
    private boolean loading = false;
    /**
     * Chooses how a new resource list is shown: as the root when false, pushed above the topic
     * list with a back entry when true.
     */
    private boolean groupHasMultipleTopics = false;

    private ProgressBar progressBar;

    public static GroupResourcesParentFragment newInstance(int groupId) {
        GroupResourcesParentFragment groupResourcesParentFragment = new GroupResourcesParentFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_ARGUMENT_GROUP_ID, groupId);
        groupResourcesParentFragment.setArguments(args);
        return groupResourcesParentFragment;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GroupDetailActivity) {
            parentActivity = (GroupDetailActivity) activity;
        } else {
            throw new ClassCastException(String.format("The parent activity does not extend %s.", GroupDetailActivity.class.getSimpleName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getInt(FRAGMENT_ARGUMENT_GROUP_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.group_resources_parent_fragment_progress_bar);

        // Cleared for every new view so the coming topics reply decides it again.
        groupHasMultipleTopics = false;

        requestTopics();

        return rootView;
    }

    @Override
    public GroupDetailActivity getParentActivity() {
        return parentActivity;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_group_resources_parent;
    }

    public void requestTopics() {
        if (!loading) {
            loading = true;
            // The reply comes back through onGetGroupTopicsSuccessful or onGetGroupTopicsFailed,
            // each of which clears the flag.
            GroupService.getTopics(getParentActivity(), this, groupId);
        }
    }

    public void requestResources(int topicId) {
        if (!loading) {
            loading = true;
            // Always asks for the first page, sized by the child's page size constant; a refresh
            // made during a next-page load is dropped by the guard.
            GroupService.getResources(getParentActivity(), this, groupId, topicId, GroupResourcesFragment.RESOURCE_PAGE_SIZE);
        }
    }

    public void requestMoreResources(String nextPageUrl) {
        if (!loading) {
            loading = true;
            // The URL comes from the previous page's reply, so no group or topic id is needed.
            GroupService.getResourcesNextPage(getParentActivity(), this, nextPageUrl);
        }
    }

    /**
     * The listener also reports membership, invite, join, suggestion and course events; this
     * fragment takes no action on them.
     */
    @Override
    public void onGetMembershipsResponseSuccessful(ArrayList<GroupMembership> groupMemberships) {

    }

    @Override
    public void onGetMembershipsResponseFailed() {

    }

    @Override
    public void onGetInvitesResponseSuccessful(ArrayList<GroupInvite> groupInvites) {

    }

    @Override
    public void onGetInvitesResponseFailed() {

    }

    @Override
    public void onLeaveGroupResponseSuccessful() {

    }

    @Override
    public void onLeaveGroupResponseFailed() {

    }

    @Override
    public void onAcceptInviteResponseSuccessful() {

    }

    @Override
    public void onAcceptInviteResponseFailed() {

    }

    @Override
    public void onRejectInviteResponseSuccessful() {

    }

    @Override
    public void onRejectInviteResponseFailed() {

    }

    @Override
    public void onRequestToJoinGroupSuccessful(RequestToJoinGroupResponse response) {

    }

    @Override
    public void onRequestToJoinGroupFailed(int groupId) {

    }

    @Override
    public void onGetSuggestedGroupsSuccessful(GetSuggestedGroupsResponse response) {

    }

    @Override
    public void onGetSuggestedGroupsFailed() {

    }

    @Override
    public void onGetGroupResourcesSuccessful(GetGroupResourcesResponse response, int topicId) {
        // Cleared before any branch so a request made from the child right after this reply is
        // accepted.
        loading = false;
        Fragment fragment = getCurrentFragment();

        // No child, or the topic list still showing, means a new resource list is built; for a
        // multi-topic group it is pushed so back returns to the topics. Otherwise the existing
        // list takes the fresh first page, as after a pull to refresh.
        if (!(fragment instanceof GroupResourcesFragment)) {
            GroupResourcesFragment groupResourcesFragment =
                    GroupResourcesFragment.newInstance(topicId, response.getStudyAids(), response.getNext());
            replaceFragment(groupResourcesFragment, GroupResourcesFragment.class.getSimpleName(), (!groupHasMultipleTopics));
        } else {
            ((GroupResourcesFragment) fragment).onResourcesLoaded(response.getStudyAids(), response.getNext());
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGetGroupResourcesFailed() {
        // A failure only stops the indicators; whatever the child shows stays.
        loading = false;
        progressBar.setVisibility(View.GONE);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof GroupResourcesFragment) {
            ((GroupResourcesFragment) fragment).cancelLoadingIndicators();
        }
    }

    @Override
    public void onGetGroupResourcesNextPageSuccessful(GetGroupResourcesResponse response) {
        loading = false;
        Fragment fragment = getCurrentFragment();
        // The page is dropped if the resource list is no longer the current child, for example
        // after the user went back to the topics.
        if (fragment instanceof GroupResourcesFragment) {
            ((GroupResourcesFragment) fragment).onResourcesNextPageLoaded(response.getStudyAids(), response.getNext());
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGetGroupResourcesNextPageFailed() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        // No need for further action
    }

    @Override
    public void onGetGroupTopicsSuccessful(GetGroupTopicsResponse response) {
        loading = false;
        Fragment fragment = getCurrentFragment();

        // No child yet means this is the first topics load. Three topics show the topic list; one
        // topic requests its resources and leaves the progress bar up for that reply; a null or
        // empty list only hides the bar and leaves the container empty.
        if (fragment == null) {
            if (response.getGroupTopics() != null && response.getGroupTopics().size() > 1) {
                groupHasMultipleTopics = true;
                GroupTopicsFragment groupTopicsFragment = GroupTopicsFragment.newInstance(response.getGroupTopics());
                replaceFragment(groupTopicsFragment, GroupTopicsFragment.class.getSimpleName(), true);
                progressBar.setVisibility(View.GONE);
            } else if (response.getGroupTopics() != null && !response.getGroupTopics().isEmpty()) {
                groupHasMultipleTopics = false;
                // This branch has exactly one topic. Since loading was cleared above, this nested
                // request is accepted.
                requestResources(response.getGroupTopics().get(0).getId());
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else if (fragment instanceof GroupTopicsFragment) {
            groupHasMultipleTopics = true;
            ((GroupTopicsFragment) fragment).onTopicsLoaded(response.getGroupTopics());
        }
    }

    @Override
    public void onGetGroupTopicsFailed() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof GroupTopicsFragment) {
            ((GroupTopicsFragment) fragment).cancelLoadingIndicators();
        }
    }

    @Override
    public void onGetGroupCoursesSuccessful(GetGroupCoursesResponse response) {

    }

    @Override
    public void onGetGroupCoursesFailed() {

    }

    /**
     * Puts a child into the content container. Top-level children get no animation and no back
     * entry, so isTopLevelFragmentShowing stays true; other children slide in, slide back out on
     * pop and are recorded on the back stack.
     */
    private void replaceFragment(Fragment fragment, String tag, boolean isTopLevelFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (isTopLevelFragment) {
            // No transitions and no back stack entry
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade, R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
            fragmentTransaction.addToBackStack("previous");
        }
        fragment.setTargetFragment(this, 0);
        fragmentTransaction.replace(R.id.group_resources_parent_fragment_content_layout, fragment, tag);
        // A late reply can arrive after the state has been saved, so state loss is allowed here.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the child in the content container, or null before the first replace.
     */
    private Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.group_resources_parent_fragment_content_layout);
    }

    /**
     * Pops synchronously, so once a pushed resource list is removed the topic list is current when
     * this returns.
     */
    public void popBackStack() {
        FragmentManager fm = getChildFragmentManager();
        fm.popBackStackImmediate();
    }

    /**
     * True while no child has been pushed; after a resource list is pushed from the topics the
     * count is one, so it returns false.
     */
    public boolean isTopLevelFragmentShowing() {
        FragmentManager fm = getChildFragmentManager();
        return (fm.getBackStackEntryCount() == 0);
    }
}
