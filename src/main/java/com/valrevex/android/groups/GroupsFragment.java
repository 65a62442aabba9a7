/*
 * Shows the user's pending group invites and group memberships in two lists, with a no-groups
 * layout and discover buttons for the empty case. Each resume or pull-to-refresh asks GroupService
 * for invites and memberships. The answers come back through the GroupServiceListener callbacks,
 * which copy the data into this fragment's lists and then update the adapters and the visibility
 * of each section. Taps on invite rows call accept or reject, and leaving a group calls leave;
 * each of these ends in a callback that reloads the affected list. Views are bound in onCreateView
 * and cleared in onDestroyView, so the populate methods check for null views before touching them.
 */
package com.valrevex.android.groups;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.RefreshableFragment;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.groups.GroupService;
import com.obdevan.android.library.utilities.groups.GroupServiceListener;

import java.util.ArrayList;

public class GroupsFragment extends RefreshableFragment implements GroupServiceListener,
        GroupMembershipClickListener, GroupInviteButtonClickListener
{
    /**
     * Set in onCreateView and released in onDestroyView; unbinding nulls the view fields below,
     * which the populate methods check.
     */
    Unbinder unbinder;

    String groupId;

    @BindView(R.id.groups_fragment_invites_layout)
    ViewGroup invitesLayout;

    @BindView(R.id.groups_fragment_invites_list_view)
    ListView pendingInvitesListView;

    @BindView(R.id.groups_fragment_groups_layout)
    ViewGroup groupsLayout;

    @BindView(R.id.groups_fragment_groups_list_view)
    ListView groupsListView;

    @BindView(R.id.groups_fragment_no_groups_layout)
    ViewGroup noGroupsLayout;

    @BindView(R.id.groups_fragment_groups_discover_btn)
    Button groupsDiscoverButton;

    private GroupInviteAdapter inviteAdapter;

    private GroupAdapter groupAdapter;

    /**
     * Null until the first invites response arrives, and the visibility logic treats null as not
     * yet known rather than empty.
     */
    private ArrayList<GroupInvite> pendingInvites = null;

    /**
     * Null until the first memberships response arrives; the invite section reads it to decide
     * whether the no-groups layout may appear.
     */
    private ArrayList<GroupMembership> groupMemberships = null;

    /**
     * Collects every group seen in membership responses. Entries are only ever added, so groups
     * from earlier responses stay in it.
     */
    private ArrayList<Group> groups = new ArrayList<>();

    public static GroupsFragment newInstance(String title, int position)
    {
        GroupsFragment groupsFragment = new GroupsFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("POSITION", position);
        arguments.putString("TITLE", title);

        groupsFragment.setArguments(arguments);

        return groupsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, rootView);

        attachAdapters();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clears the bound view fields so that later service callbacks find them null and skip UI
        // work.
        unbinder.unbind();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads invites and memberships on every resume, so changes made on other screens show
        // when the user returns.
        onRefreshRequested();
    }

    @Override
    public void onRefreshRequested()
    {
        // The two requests run independently and their responses may arrive in either order, which
        // is why each populate method checks the other list before showing the empty state.
        getInvites();
        getGroups();
    }

    private void attachAdapters()
    {
        // On the first view both lists are still null, so the adapters start empty and get data
        // through setInvites and setGroupMemberships when responses arrive. On a recreated view
        // they start with the lists kept from before. Image downloads are allowed only if the
        // activity holds the external-storage write permission.
        inviteAdapter = new GroupInviteAdapter(getParentActivity(), pendingInvites, getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE), this);
        pendingInvitesListView.setAdapter(inviteAdapter);

        groupAdapter = new GroupAdapter(getParentActivity(), groupMemberships, getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE), this);
        groupsListView.setAdapter(groupAdapter);
    }

    private void populatePendingInvites()
    {
        // Skips all UI work when the views are not bound, i.e. before onCreateView or after
        // onDestroyView. The fetched data stays in pendingInvites for the next view.
        if (inviteAdapter != null && invitesLayout != null && groupsDiscoverButton != null && noGroupsLayout != null)
        {
            inviteAdapter.setInvites(pendingInvites);
            inviteAdapter.notifyDataSetChanged();

            if (!pendingInvites.isEmpty())
            {
                invitesLayout.setVisibility(View.VISIBLE);
                groupsDiscoverButton.setVisibility(View.VISIBLE);
                noGroupsLayout.setVisibility(View.GONE);
                // Sets the list view's height to fit all its rows at the current width.
                UIUtils.setListViewHeightBasedOnChildren(pendingInvitesListView, pendingInvitesListView.getWidth());
            }
            else
            {
                if (invitesLayout != null)
                {
                    invitesLayout.setVisibility(View.GONE);
                }

                // The empty state appears only when memberships are known to be empty. If invites
                // arrive empty while memberships are still null, only the invite section hides,
                // and the memberships response decides the rest later.
                if (groupMemberships != null && groupMemberships.size() == 0)
                {
                    noGroupsLayout.setVisibility(View.VISIBLE);
                    groupsDiscoverButton.setVisibility(View.GONE);
                }
            }
        }

    }

    private void populateGroups()
    {
        if (groupAdapter != null && groupsLayout != null && groupsDiscoverButton != null && noGroupsLayout != null)
        {
            groupAdapter.setGroupMemberships(groupMemberships);
            groupAdapter.notifyDataSetChanged();

            // Visibility follows the current memberships, so leaving the last group switches this
            // section off.
            if (!groupMemberships.isEmpty())
            {
                groupsLayout.setVisibility(View.VISIBLE);
                groupsDiscoverButton.setVisibility(View.VISIBLE);
                noGroupsLayout.setVisibility(View.GONE);
                UIUtils.setListViewHeightBasedOnChildren(groupsListView, groupsListView.getWidth());
            }
            else
            {
                groupsLayout.setVisibility(View.GONE);

                // Mirrors the invites check. For example, memberships [] with pendingInvites still
                // null hides only the groups section. With pendingInvites [] as well, the
                // no-groups layout appears and the discover button hides.
                if (pendingInvites != null && pendingInvites.size() == 0)
                {
                    noGroupsLayout.setVisibility(View.VISIBLE);
                    groupsDiscoverButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @OnClick({R.id.groups_fragment_groups_discover_btn, R.id.groups_fragment_no_groups_discover_btn})
    void launchDiscoverActivity()
    {
        Intent intent = new Intent(getContext(), DiscoverGroupsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGetMembershipsResponseSuccessful(ArrayList<GroupMembership> groupMemberships)
    {
        // The field list is reused and refilled rather than replaced by the argument, so it is
        // created only when still null.
        if (this.groupMemberships == null)
        {
            this.groupMemberships = new ArrayList<GroupMembership>();
        }
        this.groupMemberships.clear();
        this.groupMemberships.addAll(groupMemberships);

        // Appends the group of each membership whose group id is not already in groups. For
        // example, if groups holds ids 1 and 2 and the memberships are for groups 2 and 3, only
        // group 3 is appended.
        for (GroupMembership groupMembership : groupMemberships)
        {
            boolean groupIsNew = true;

            for (Group group : groups)
            {
                if (group.getId() == groupMembership.getGroupId())
                {
                    groupIsNew = false;
                    break;
                }

            }

            if (groupIsNew)
            {
                groups.add(groupMembership.getGroup());
            }
        }

        populateGroups();
        // Called on both success and failure, so the refresh spinner stops either way.
        cancelLoadingIndicators();
    }

    @Override
    public void onGetMembershipsResponseFailed()
    {
        cancelLoadingIndicators();
    }

    @Override
    public void onGetInvitesResponseSuccessful(ArrayList<GroupInvite> invites)
    {
        if (this.pendingInvites == null)
        {
            this.pendingInvites = new ArrayList<GroupInvite>();
        }
        this.pendingInvites.clear();
        this.pendingInvites.addAll(invites);

        populatePendingInvites();
        cancelLoadingIndicators();
    }

    @Override
    public void onGetInvitesResponseFailed()
    {
        cancelLoadingIndicators();
    }

    @Override
    public void onLeaveGroupResponseSuccessful()
    {
        // Leaving a group changes only memberships, so invites are not reloaded.
        getGroups();
    }

    @Override
    public void onLeaveGroupResponseFailed()
    {
        Toast.makeText(getContext(), R.string.groups_leave_group_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAcceptInviteResponseSuccessful()
    {
        trackEvent("User", "Confirm Group Invite", "Groups");

        // An accepted invite becomes a membership, so both lists reload.
        onRefreshRequested();

        Toast.makeText(getContext(), R.string.groups_invite_confirmed_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAcceptInviteResponseFailed()
    {
        Toast.makeText(getContext(), R.string.groups_invite_accept_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRejectInviteResponseSuccessful()
    {
        trackEvent("User", "Delete Group Invite", "Groups");

        // A rejected invite only drops out of the invites list, so memberships are not reloaded.
        getInvites();

        Toast.makeText(getContext(), R.string.groups_invite_deleted_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRejectInviteResponseFailed()
    {
        Toast.makeText(getContext(), R.string.groups_invite_reject_failed, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_groups;
    }

    @Override
    protected int getSwipeRefreshLayoutId()
    {
        return R.id.groups_fragment_swipe_refresh_layout;
    }

    @Override
    public void onConfirmInvite(GroupInvite invite)
    {
        // The result comes back through onAcceptInviteResponseSuccessful or
        // onAcceptInviteResponseFailed.
        GroupService.acceptInvite(getContext(), this, invite.getId());
    }

    @Override
    public void onDeleteInvite(GroupInvite invite)
    {
        GroupService.rejectInvite(getContext(), this, invite.getId());
    }

    @Override
    public void onRequestToJoinGroupSuccessful(RequestToJoinGroupResponse response)
    {
        //no-op
    }

    @Override
    public void onRequestToJoinGroupFailed(int id)
    {
        //no-op
    }

    private void getInvites()
    {
        // Only invites in pending status are requested.
        GroupService.getInvites(getContext(), this, GroupInvite.STATUS_PENDING);
    }

    private void getGroups()
    {
        GroupService.getMemberships(getContext(), this);
    }

    public void onLeaveGroup(int id)
    {
        // The result arrives through the onLeaveGroupResponse callbacks, and success reloads
        // memberships.
        GroupService.leave(getContext(), this, id);
    }

    @Override
    public void onGetSuggestedGroupsSuccessful(GetSuggestedGroupsResponse response)
    {
        //no-op
    }

    @Override
    public void onGetSuggestedGroupsFailed()
    {
        //no-op
    }

    @Override
    public BaseActivity getParentActivity()
    {
        // The host activity must be a HomeActivity, otherwise this cast throws ClassCastException.
        return (HomeActivity) getActivity();
    }

    @Override
    public void onGetGroupResourcesSuccessful(GetGroupResourcesResponse response, int requestingTopicId)
    {
        //no-op
    }

    @Override
    public void onGetGroupResourcesFailed()
    {
        //no-op
    }

    @Override
    public void onGetGroupResourcesNextPageSuccessful(GetGroupResourcesResponse response)
    {
        //no-op
    }

    @Override
    public void onGetGroupResourcesNextPageFailed()
    {
        //no-op
    }

    @Override
    public void onGetGroupTopicsSuccessful(GetGroupTopicsResponse response)
    {
        //no-op
    }

    @Override
    public void onGetGroupTopicsFailed()
    {
        //no-op
    }

    @Override
    public void onGetGroupCoursesSuccessful(GetGroupCoursesResponse response)
    {
        //no-op
    }

    @Override
    public void onGetGroupCoursesFailed()
    {
        //no-op
    }

    @Override
    public void onLaunchGroupDetailActivity(Group group)
    {
        trackEvent("User", "View Group", "Groups");

        Intent detailActivityIntent = new Intent(getContext(), GroupDetailActivity.class);
        detailActivityIntent.putExtra("GROUP", group);
        startActivity(detailActivityIntent);
        // Called right after startActivity so that the slide-in and fade-out animations replace
        // the default transition.
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }
}
