package com.valrevex.android.fragments.profile;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.fragments.profile.adapters.BaseInviteAdapter;
import com.valrevex.android.fragments.profile.adapters.FriendAdapter;
import com.valrevex.android.fragments.profile.adapters.PendingInviteAdapter;
import com.valrevex.android.fragments.profile.adapters.SentInviteAdapter;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.InviteType;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.profile.ProfileService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserFriendsFragment extends BaseProfileFragment
        implements InviteButtonClickListener, AdapterView.OnItemClickListener {

    private ViewGroup allInvitesLayout;
    private ViewGroup pendingInvitesLayout;
    private ViewGroup sentInvitesLayout;
    private ViewGroup friendsLayout;
    private ViewGroup noFriendsLayout;
    private ListView pendingInvitesListView;
    private ListView sentInvitesListView;
    private ListView friendsListView;
    private ArrayList<Invite> allInvites;
    private ArrayList<Invite> pendingInvites;
    private ArrayList<Invite> sentInvites;
    private ArrayList<Invite> friends;
    String friendId;

    private boolean populateFragment = false;

    public UserFriendsFragment() {

    }

    public static UserFriendsFragment newInstance(Profile profile, ArrayList<Invite> invites, boolean isCurrentUser) {
        UserFriendsFragment userFriendsFragment = new UserFriendsFragment();
        Bundle args = new Bundle();
        args.putParcelable("PROFILE", profile);
        args.putParcelableArrayList("INVITES", invites);
        args.putBoolean("IS_CURRENT_USER", isCurrentUser);
        userFriendsFragment.setArguments(args);
        return userFriendsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Retrieve args
        Bundle args = getArguments();
        if (args.containsKey("INVITES")) {
            allInvites = args.getParcelableArrayList("INVITES");
        } else {
            throw new IllegalArgumentException(String.format("Invite must be passed to %s.",
                    getClass().getSimpleName()));
        }

        UIUtils.configureActionBar(getParentActivity(), getString(R.string.fragment_friends_title));

        // Get references to all views
        getReferencesToViews(rootView);

        // The invites are passed in as arguments, so populate the view on resume
        populateFragment = true;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getProfile().getId() == Globals.profile.getId()) {
            // Use the global Profile and invites when this is the current user
            setProfile(Globals.profile);
            allInvites = Globals.invites;
            populateFragment = true;
        }
        if (populateFragment) {
            populateFragment(allInvites);
        }

        populateFragment = false;
        trackScreen("Invites Screen");
    }

    @Override
    public void onRefreshRequested() {
        requestFriends(getProfile().getId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toggleListViewsEnabled(false);
        int selectedProfileId = getSelectedProfileId((ListView) parent, position);
        ProfileService.getProfile(getParentActivity(), selectedProfileId,
                this, "Invites");
    }

    @Override
    public void onGetProfileSuccessful(Profile profile, String origin) {
        super.onGetProfileSuccessful(profile, origin);

        trackEvent("User", "View User Profile", "Invites");
        Intent intent = new Intent(getParentActivity(), ProfileActivity.class);
        intent.putExtra("PROFILE", profile);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);

        afterGetProfileFinished();
    }

    @Override
    public void onGetProfileFailed() {
        super.onGetProfileFailed();

        afterGetProfileFinished();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_friends;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.friends_fragment_swipe_refresh_layout;
    }

    @Override
    protected String getFriendInviteTrackingLabel() {
        return "Invites";
    }

    @Override
    protected void onFriendsLoaded(ArrayList<Invite> invites) {
        if (isCurrentUser()) {
            Globals.invites = invites;
        }
        populateFragment(invites);
    }

    @Override
    protected void onFriendsNotLoaded() {

    }

    @Override
    protected void onConfirmInviteSuccess() {
        super.onConfirmInviteSuccess();

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast
                (new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));

        onRefreshRequested();
    }

    @Override
    protected void onDeleteInviteSuccess(InviteType inviteType) {
        super.onDeleteInviteSuccess(inviteType);

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast
                (new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));

        onRefreshRequested();
    }

    private void getReferencesToViews(View rootView) {
        allInvitesLayout = (ViewGroup) rootView.findViewById(R.id.friends_fragment_all_invites_layout);
        pendingInvitesLayout = (ViewGroup) rootView.findViewById(R.id.friends_fragment_pending_invites_layout);
        pendingInvitesListView = (ListView) rootView.findViewById(R.id.friends_fragment_invites_list_view);
        sentInvitesLayout = (ViewGroup) rootView.findViewById(R.id.friends_fragment_sent_invites_layout);
        sentInvitesListView = (ListView) rootView.findViewById(R.id.friends_fragment_sent_invites_list_view);
        friendsLayout = (ViewGroup) rootView.findViewById(R.id.friends_fragment_friends_layout);
        friendsListView = (ListView) rootView.findViewById(R.id.friends_fragment_friends_list_view);
        noFriendsLayout = (ViewGroup) rootView.findViewById(R.id.friends_fragment_no_friends_layout);
    }

    private void populateFragment(ArrayList<Invite> allInvites) {
        if(allInvites != null) {
            if (allInvites.size() > 0) {
                allInvitesLayout.setVisibility(View.VISIBLE);
                noFriendsLayout.setVisibility(View.GONE);
                splitInvites(allInvites);
                if(pendingInvites.isEmpty() && sentInvites.isEmpty() && friends.isEmpty()) {
                    gotNoFriends();
                }
                else {
                    populatePendingInvites();
                    populateSentInvites();
                    populateFriends();
                    setListViewHeights();
                }
            }
            else {
                gotNoFriends();
            }
        }
        else {
            gotNoFriends();
        }
    }

    private void gotNoFriends() {
        allInvitesLayout.setVisibility(View.GONE);
        noFriendsLayout.setVisibility(View.VISIBLE);
    }

    private void populatePendingInvites() {
        if (!pendingInvites.isEmpty()) {
            // Sort pending invites in alphabetical order
            Collections.sort(pendingInvites, new Comparator<Invite>() {
                @Override
                public int compare(Invite i1, Invite i2) {
                    return i1.getUserFullName().compareToIgnoreCase(i2.getUserFullName());
                }
            });

            pendingInvitesLayout.setVisibility(View.VISIBLE);

            BaseInviteAdapter adapter = new PendingInviteAdapter(getParentActivity(),
                    pendingInvites, getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Globals.profile.getId(), this);
            pendingInvitesListView.setAdapter(adapter);
            pendingInvitesListView.setOnItemClickListener(this);
        } else {
            pendingInvitesLayout.setVisibility(View.GONE);
        }
    }

    private void populateSentInvites() {
        if (!sentInvites.isEmpty()) {
            // Sort sent invites in alphabetical order
            Collections.sort(sentInvites, new Comparator<Invite>() {
                @Override
                public int compare(Invite i1, Invite i2) {
                    return i1.getUserTargetFullName().compareToIgnoreCase(i2.getUserTargetFullName());
                }
            });

            sentInvitesLayout.setVisibility(View.VISIBLE);

            BaseInviteAdapter adapter = new SentInviteAdapter(getParentActivity(),
                    sentInvites, getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Globals.profile.getId(), this);
            sentInvitesListView.setAdapter(adapter);
            sentInvitesListView.setOnItemClickListener(this);
        } else {
            sentInvitesLayout.setVisibility(View.GONE);
        }
    }

    protected String getUsername(Invite friend) {
        if (friend.getUserProfileId() == getProfile().getId()) {
            return friend.getUserTargetFullName();
        }
        return friend.getUserFullName();
    }

    private void populateFriends() {
        // Sort friends in alphabetical order
        Collections.sort(friends, new Comparator<Invite>() {
            @Override
            public int compare(Invite i1, Invite i2) {
                return getUsername(i1).compareToIgnoreCase(getUsername(i2));
            }
        });

        if (!friends.isEmpty()) {
            friendsLayout.setVisibility(View.VISIBLE);

            BaseInviteAdapter adapter = new FriendAdapter(getParentActivity(),
                    friends, getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    getProfile().getId(), this);
            friendsListView.setAdapter(adapter);
            friendsListView.setOnItemClickListener(this);
        } else {
            friendsLayout.setVisibility(View.GONE);
        }
    }

    private void splitInvites(ArrayList<Invite> allInvites) {
        pendingInvites = new ArrayList<>();
        sentInvites = new ArrayList<>();
        friends = new ArrayList<>();
        if(allInvites != null) {
            int currentUserProfileId = Globals.profile.getId();

            for (Invite invite : allInvites) {
                if (invite.getUserProfileId() > 0 && invite.getUserTargetProfileId() > 0) {
                    if (invite.isAccepted()) {
                        friends.add(invite);
                    } else if (invite.getUserTargetProfileId() == currentUserProfileId) {
                        pendingInvites.add(invite);
                    } else {
                        sentInvites.add(invite);
                    }
                }
            }
        }
    }

    private void setListViewHeights() {
        UIUtils.setListViewHeightBasedOnChildren(pendingInvitesListView, pendingInvitesListView.getWidth());
        UIUtils.setListViewHeightBasedOnChildren(sentInvitesListView, sentInvitesListView.getWidth());
        UIUtils.setListViewHeightBasedOnChildren(friendsListView, friendsListView.getWidth());
    }

    private int getSelectedProfileId(ListView listView, int position) {
        int selectedProfileId;
        if (listView == pendingInvitesListView) {
            Invite selectedInvite = pendingInvites.get(position);
            selectedProfileId = selectedInvite.getUserProfileId();
        } else if (listView == sentInvitesListView) {
            Invite selectedInvite = sentInvites.get(position);
            selectedProfileId = selectedInvite.getUserTargetProfileId();
        } else if (listView == friendsListView) {
            Invite selectedInvite = friends.get(position);
            selectedProfileId = selectedInvite.getUserTargetProfileId() == getProfile().getId() ?
                    selectedInvite.getUserProfileId() : selectedInvite.getUserTargetProfileId();
        } else {
            throw new IllegalArgumentException("Unexpected ListView clicked.");
        }

        return selectedProfileId;
    }

    private void toggleListViewsEnabled(final boolean enabled) {
        pendingInvitesListView.setEnabled(enabled);
        sentInvitesListView.setEnabled(enabled);
        friendsListView.setEnabled(enabled);
    }

    private void afterGetProfileFinished() {
        cancelLoadingIndicators();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Allow clicks on ListItems again
                toggleListViewsEnabled(true);
            }
        }, 1000);
    }
}
