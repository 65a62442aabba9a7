/*
 * Shows one user's profile: avatar, name, about text and a set of detail rows, plus buttons to add
 * a friend, remove a friend, cancel a sent invite or answer a received one. The view is built by
 * populateFragment, which is safe to call at any time. It returns early until the views exist and
 * a profile is set. A refresh or any invite action ends by reloading the global invite list, and
 * populateFragment runs again when that load completes. The invite button keeps its pending action
 * in its view tag, and the click handler dispatches on that tag.
 */
package com.valrevex.android.fragments.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.InviteType;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.utilities.CircleTransform;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.profile.InvitesUpdateListener;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.profile.ProfileUpdateListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Implements the profile and invite update listener callbacks so that ProfileService can report
 * back. Each successful report leads to populateFragment, and each finished or failed report
 * clears the loading indicators.
 */
public class ProfileFragment extends BaseProfileFragment implements
        ProfileUpdateListener,
        InvitesUpdateListener
{
    /**
     * These three values are stored as the invite button's tag by populateFragment. The button's
     * click handler compares against them, so a tag set anywhere else must use one of these exact
     * strings.
     */
    private final String INVITE_BUTTON_ACTION_ADD_FRIEND = "ADD_FRIEND";
    private final String INVITE_BUTTON_ACTION_REMOVE_FRIEND = "REMOVE_FRIEND";
    private final String INVITE_BUTTON_ACTION_CANCEL_INVITE = "CANCEL_INVITE";

    private ProgressBar progressBar;

    private ViewGroup contentLayout;
    private ImageView avatarImageView;
    private TextView usernameTextView;
    private TextView aboutTextView;

    private ViewGroup inviteLayout;
    private Button inviteButton;
    private ProgressBar inviteProgressBar;

    private ViewGroup pendingInviteLayout;
    private TextView pendingInviteTextView;
    private Button confirmPendingInviteButton;
    private Button deletePendingInviteButton;

    private View userTypeLayout;
    private TextView userTypeTextView;

    private View locationLayout;
    private TextView locationTextView;

    private View timeZoneLayout;
    private TextView timeZoneTextView;

    private View preferredLanguageLayout;
    private TextView preferredLanguageTextView;

    private View emailLayout;
    private TextView emailTextView;

    private View ageLayout;
    private TextView ageTextView;

    private View memberSinceLayout;
    private TextView memberSinceTextView;

    private View lastLoginLayout;
    private TextView lastLoginTextView;

    private ViewGroup friendsAndGroupsLayout;

    /**
     * Read from the arguments in onCreateView and passed to HomeActivity when that is the host.
     */
    private boolean restoreTabsOnBackPressed = false;

    // === Constructors =====================================

    public ProfileFragment()
    {
        // Default constructor required for framework.
    }

    /**
     * Use this rather than the bare constructor. onCreateView reads the "restore_tabs" argument
     * and would fail if no arguments were set.
     */
    public static ProfileFragment newInstance(
            String title,
            int position,
            Profile profile,
            boolean restoreTabsOnBackPressed)
    {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putString("TITLE", title);
        args.putParcelable("PROFILE", profile);
        // The key "restore_tabs" must match the one read in onCreateView. The other keys are
        // presumably read by the base class.
        args.putBoolean("restore_tabs", restoreTabsOnBackPressed);
        fragment.setArguments(args);
        return fragment;
    }

    // === Fragment lifecycle methods =======================

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // The base class inflates the root view. The field lookups below must run before
        // populateFragment, which bails out while contentLayout or progressBar is still null.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        getReferencesToViews(rootView);

        restoreTabsOnBackPressed = getArguments().getBoolean("restore_tabs");

        // Only a HomeActivity host is told about the back-press behaviour. Any other host ignores
        // the flag.
        if (getParentActivity() instanceof HomeActivity)
        {
            ((HomeActivity) getParentActivity())
                    .setRestoreTabsOnBackPressed(restoreTabsOnBackPressed);
        }

        // Populate the fragment.
        populateFragment();

        return rootView;
    }

    @Override
    public void onRefreshRequested()
    {
        // The current user's own profile and another user's profile are reloaded through different
        // ProfileService calls. Their results come back through different listener callbacks.
        if (isCurrentUser())
        {
            // Results arrive through the ProfileUpdateListener callbacks, onProfileUpdateComplete
            // and onProfileUpdateFinished.
            ProfileService.requestProfile(getParentActivity(), true, this);
        }
        else
        {
            // Results arrive through onGetProfileSuccessful or onGetProfileFailed.
            ProfileService.getProfile(getParentActivity(), getProfile().getId(), this, null);
        }
    }

    // === ProfileUpdateListener methods ===================

    @Override
    public void onProfileUpdateComplete()
    {
        // Populate the fragment.
        populateFragment();
    }

    /**
     * Only clears the indicators. Repopulating is left to onProfileUpdateComplete.
     */
    @Override
    public void onProfileUpdateFinished()
    {
        cancelLoadingIndicators();
    }

    // === GetProfileCallback methods ===

    @Override
    public void onGetProfileSuccessful(Profile profile, String origin)
    {
        // The fresh profile is stored before invites are requested. When the invite load
        // completes, populateFragment reads both the new profile and the new invite list.
        super.onGetProfileSuccessful(profile, origin);
        setProfile(profile);

        // The view is not repopulated here. That happens in onInvitesUpdateComplete once the
        // invite state for this profile is known.
        ProfileService.requestInvites(getParentActivity(), this);

        cancelLoadingIndicators();
    }

    @Override
    public void onGetProfileFailed()
    {
        cancelLoadingIndicators();
    }

    // === InvitesUpdateListener methods ====================

    @Override
    public void onInvitesUpdateComplete()
    {
        // Show view after retrieving invite status.
        cancelLoadingIndicators();

        // Populate the fragment.
        populateFragment();
    }

    /**
     * Both invite callbacks below are left empty. After an invite load fails, the view keeps
     * whatever it showed before.
     */
    @Override
    public void onInvitesUpdateFinished()
    {

    }

    @Override
    public void onInvitesUpdateFailed(String errorMessage)
    {

    }

    // === SendFriendInviteCallback methods =================

    @Override
    public void onSendFriendInviteSuccessful(
            SendFriendInviteResponse response,
            int profileId,
            String origin)
    {
        super.onSendFriendInviteSuccessful(response, profileId, origin);

        // Re-enables the button that the click handler disabled. It also hides the spinner shown
        // by sendInviteToThisUser.
        inviteButton.setEnabled(true);
        inviteProgressBar.setVisibility(View.INVISIBLE);

        // Show toast.
        DialogHelper.showShortToast(getParentActivity(), R.string.profile_invite_sent_message);

        // Refresh invites before setting up the UI.
        ProfileService.requestInvites(getParentActivity(), this);
    }

    /**
     * Restores the button and spinner so the user can try again. The invite list is not reloaded
     * because nothing changed.
     */
    @Override
    public void onSendFriendInviteFailed(int profileId)
    {
        super.onSendFriendInviteFailed(profileId);

        inviteButton.setEnabled(true);
        inviteProgressBar.setVisibility(View.INVISIBLE);
    }

    // === Fragment population methods ======================

    public void populateFragment()
    {
        // Listener callbacks can arrive before onCreateView has looked up the views. In that case
        // the call is a no-op, and onCreateView populates the view later.
        if (contentLayout == null ||
                progressBar == null)
        {
            // Populating the fragment before UI initialization completes.
            return;
        }
        else if ((getContext() == null)
                || (getProfile() == null))
        {
            // No context or profile available yet; show the progress bar instead.
            contentLayout.setVisibility(View.GONE);
            // The progress bar stays up until a later call finds both a context and a profile.
            progressBar.setVisibility(View.VISIBLE);
            return;
        }

        // Set the avatar image.
        String avatarUrl = getProfile().getAvatarUrl();
        // Everything from the first "sz" onward is replaced by "sz=128". For example,
        // "avatar?sz=50&x=1" becomes "avatar?sz=128", which drops any parameters after it. A URL
        // without "sz" is loaded unchanged.
        if (avatarUrl.contains("sz"))
        {
            // Request avatar images at the desired size.
            avatarUrl =
                    avatarUrl.substring(0, avatarUrl.indexOf("sz"))
                            + "sz" + "=" + "128";
        }
        Picasso.with(getParentActivity())
                .load(avatarUrl)
                .transform(new CircleTransform())
                .into(avatarImageView);

        // Set the username text.
        usernameTextView.setText(getProfile().getDisplayName());

        // Set the about text.
        populateView(aboutTextView, aboutTextView, getProfile().getAbout());

        // Determine whether to show the invite buttons.
        if (!isCurrentUser()
                && (Globals.invites != null))
        {
            // This lookup runs only when Globals.invites has been loaded. A null result means no
            // invite links the two users, and the plain add-friend button is shown.
            final Invite inviteForThisProfile = Profile.findInviteForProfileId(getProfile().getId());
            if (inviteForThisProfile == null)
            {
                // No invite exists.
                inviteLayout.setVisibility(View.VISIBLE);
                inviteButton.setText(R.string.profile_invite_button_caption);
                inviteButton.setBackgroundResource(R.drawable.invite_confirm_text_button_selector);
                inviteButton.setTag(INVITE_BUTTON_ACTION_ADD_FRIEND);

                pendingInviteLayout.setVisibility(View.GONE);
            }
            else
            {
                // some kind of invite exists.
                if (!inviteForThisProfile.isAccepted())
                {
                    // The user hasn't accepted the invite yet.
                    if (inviteForThisProfile.getUserProfileId() == getProfile().getId())
                    {
                        // This user has sent an invite to the current user.
                        pendingInviteLayout.setVisibility(View.VISIBLE);
                        // The display name is inserted into a localised format string, so the
                        // string resource must contain exactly one placeholder.
                        String pendingInviteText = String.format(
                                getString(R.string.profile_pending_invite_label_format),
                                getProfile().getDisplayName()
                        );
                        pendingInviteTextView.setText(pendingInviteText);

                        // These listeners are replaced on every populate. Each one captures the
                        // invite that is current at that moment, so a click always acts on the
                        // latest invite id.
                        confirmPendingInviteButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View button)
                            {
                                trackEvent(
                                        "User",
                                        "Confirm Friend Invite",
                                        "Profile"
                                );

                                // Confirming runs without a dialog. Success arrives in
                                // onConfirmInviteSuccess, which reloads invites and repopulates
                                // the view.
                                onConfirmInvite(inviteForThisProfile.getId());
                            }
                        });
                        deletePendingInviteButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                showDeleteInviteDialog(
                                        R.string.friends_confirm_decline_invite_title,
                                        R.string.friends_confirm_decline_invite_message,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                trackEvent(
                                                        "User",
                                                        "Delete Friend Invite",
                                                        "Profile"
                                                );

                                                // Runs only after the user picks Yes in the dialog.
                                                // Choosing No re-enables the hidden invite button
                                                // and dismisses the dialog.
                                                onDeleteInvite(
                                                        inviteForThisProfile.getId(),
                                                        InviteType.PENDING
                                                );
                                            }
                                        }
                                );
                            }
                        });

                        // The received-invite panel and the invite button are mutually exclusive.
                        // Each of the three other branches shows the button and hides the panel
                        // instead.
                        inviteLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        // The current user has sent an invite to this user.
                        inviteLayout.setVisibility(View.VISIBLE);
                        // The CANCEL_INVITE tag makes the click handler ask for confirmation and
                        // then call cancelInvite.
                        inviteButton.setText(R.string.profile_cancel_invite_button_caption);
                        inviteButton.setBackgroundResource(R.drawable.invite_delete_text_button_selector);
                        inviteButton.setTag(INVITE_BUTTON_ACTION_CANCEL_INVITE);

                        pendingInviteLayout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Current user and this user are friends.
                    inviteLayout.setVisibility(View.VISIBLE);
                    // The REMOVE_FRIEND tag makes the click handler ask for confirmation and then
                    // call removeFriend.
                    inviteButton.setText(R.string.profile_delete_friend_button_caption);
                    inviteButton.setBackgroundResource(R.drawable.invite_delete_text_button_selector);
                    inviteButton.setTag(INVITE_BUTTON_ACTION_REMOVE_FRIEND);

                    pendingInviteLayout.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Invite controls are hidden on the user's own profile, and also while the invite list
            // has not been loaded yet.
            inviteLayout.setVisibility(View.GONE);
            pendingInviteLayout.setVisibility(View.GONE);
        }

        // Populate the detail views.
        populateView(userTypeLayout, userTypeTextView, getProfile().getUserType());
        populateView(locationLayout, locationTextView, getProfile().getCountry());
        populateView(timeZoneLayout, timeZoneTextView, getProfile().getTimeZone());
        populateView(preferredLanguageLayout,
                preferredLanguageTextView,
                getProfile().getPreferredLanguage());
        // A null value hides the email row, so other users' email addresses are never shown.
        populateView(emailLayout, emailTextView,
                isCurrentUser() ? getProfile().getEmail() : null);

        // Zero is the fallback if reading the age throws. Any age of zero or below hides the age
        // row instead of showing it.
        int age = 0;
        try
        {
            age = getProfile().getAge();
        }
        catch (Exception ex)
        {
            CrashlyticsHelper.logNonFatalException(getParentActivity(), new ObdeVanException("ProfileFragment.populateFragment:Profile is NULL getting age", ex));
        }

        // For example, an age of 34 fills the age format string with "34". An age of 0 passes
        // null, which hides the row.
        populateView(ageLayout, ageTextView,
                (age > 0) ?
                        String.format(getString(R.string.profile_age_format),
                                String.valueOf(age))
                        : null);

        // Member-since and last-login follow the same pattern. A failure is logged as a non-fatal
        // event, the value stays null and the row is hidden.
        String memberSince = null;
        try
        {
            memberSince = getProfile().getMemberSince(getParentActivity());
        }
        catch (Exception ex)
        {
            CrashlyticsHelper.logNonFatalException(getParentActivity(), new ObdeVanException("ProfileFragment.populateFragment:Profile is NULL getting memberSince", ex));
        }
        populateView(memberSinceLayout, memberSinceTextView,
                memberSince);

        String lastLogin = null;
        try
        {
            lastLogin = getProfile().getLastLogin(getParentActivity());
        }
        catch (Exception ex)
        {
            CrashlyticsHelper.logNonFatalException(getParentActivity(), new ObdeVanException("ProfileFragment.populateFragment:Profile is NULL getting lastLogin", ex));
        }
        populateView(lastLoginLayout, lastLoginTextView, lastLogin);

        // Show the friends and groups layout only for the current user.
        friendsAndGroupsLayout.setVisibility(
                ((isCurrentUser()) ? View.VISIBLE : View.GONE));

        // Show the content layout.
        progressBar.setVisibility(View.GONE);
        // Content becomes visible only here, after every field has been set. Any early return
        // above leaves the progress bar showing.
        contentLayout.setVisibility(View.VISIBLE);
    }

    // === Abstract BaseProfileFragment methods =============

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_profile_details;
    }

    @Override
    protected int getSwipeRefreshLayoutId()
    {
        return R.id.profile_fragment_swipe_refresh_layout;
    }

    @Override
    protected String getFriendInviteTrackingLabel()
    {
        return "Profile";
    }

    @Override
    protected void onFriendsLoaded(ArrayList<Invite> friends)
    {
        // Opens the friends list as a lower-level screen. Its class simple name is used as the
        // fragment tag.
        Fragment userFriendsFragment =
                UserFriendsFragment.newInstance(getProfile(), friends, isCurrentUser());
        getParentActivity().openLowerLevelFragment(
                userFriendsFragment, userFriendsFragment.getClass().getSimpleName());
    }

    @Override
    protected void onConfirmInviteSuccess()
    {
        // A confirmed invite changes the invite list, so it is reloaded. onInvitesUpdateComplete
        // then swaps the pending panel for the remove-friend button.
        super.onConfirmInviteSuccess();

        // Refresh invites before setting up the UI.
        ProfileService.requestInvites(getParentActivity(), this);
    }

    @Override
    protected void onDeleteInviteSuccess(InviteType inviteType)
    {
        // The button and spinner are restored before the base handler runs. The reload that
        // follows repopulates the view, which resets the button's text and tag for the new state.
        inviteButton.setEnabled(true);
        inviteProgressBar.setVisibility(View.INVISIBLE);

        super.onDeleteInviteSuccess(inviteType);

        // Refresh invites before setting up the UI.
        ProfileService.requestInvites(getParentActivity(), this);
    }

    @Override
    protected void onDeleteInviteFailure(InviteType inviteType)
    {
        // Restores the button so the user can retry. The invite list is not reloaded because
        // nothing changed.
        inviteButton.setEnabled(true);
        inviteProgressBar.setVisibility(View.INVISIBLE);

        super.onDeleteInviteFailure(inviteType);
    }

    // === Private methods ==================================

    private void getReferencesToViews(View rootView)
    {
        // Each lookup expects the id to exist in the layout returned by getLayoutResourceId. A
        // missing id leaves the field null, and using it later fails.
        progressBar = (ProgressBar) rootView.findViewById(R.id.profile_fragment_progress_bar);

        contentLayout = (ViewGroup) rootView.findViewById(R.id.profile_fragment_content_layout);

        avatarImageView = (ImageView) rootView
                .findViewById(R.id.profile_fragment_avatar_image_view);
        usernameTextView = (TextView) rootView
                .findViewById(R.id.profile_fragment_username_text_view);
        aboutTextView = (TextView) rootView.findViewById(R.id.profile_fragment_about_text_view);

        inviteLayout = (ViewGroup) rootView.findViewById(R.id.profile_fragment_invite_layout);
        inviteButton = (Button) rootView.findViewById(R.id.profile_fragment_invite_button);
        inviteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                // Disabled at once so that repeated taps cannot start a second request. Each
                // outcome path re-enables it: the send and delete callbacks, or No in the dialog.
                inviteButton.setEnabled(false);

                // The tag is set by populateFragment before the layout becomes visible. A tap on a
                // button that was never populated would find a null tag here.
                String inviteAction = button.getTag().toString();
                if (inviteAction.equals(INVITE_BUTTON_ACTION_ADD_FRIEND))
                {
                    sendInviteToThisUser();
                }
                else
                {
                    int titleResourceId;
                    int messageResourceId;
                    DialogInterface.OnClickListener onYesClickListener;

                    // Removing a friend and cancelling a sent invite share one confirmation
                    // dialog. Only the strings and the Yes action differ.
                    if (inviteAction.equals(INVITE_BUTTON_ACTION_REMOVE_FRIEND))
                    {
                        titleResourceId = R.string.friends_confirm_remove_friend_title;
                        messageResourceId = R.string.friends_confirm_remove_friend_message;
                        onYesClickListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                removeFriend();
                            }
                        };
                    }
                    else if (inviteAction.equals(INVITE_BUTTON_ACTION_CANCEL_INVITE))
                    {
                        titleResourceId = R.string.friends_confirm_cancel_invite_title;
                        messageResourceId = R.string.friends_confirm_cancel_invite_message;
                        onYesClickListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                cancelInvite();
                            }
                        };
                    }
                    else
                    {
                        // Reached only if the tag holds a string other than the three action
                        // constants.
                        throw new IllegalArgumentException(
                                String.format("Unexpected invite button tag %s.", inviteAction));
                    }

                    // Nothing is deleted until the user confirms. The Yes listener chosen above
                    // does the work.
                    showDeleteInviteDialog(titleResourceId, messageResourceId, onYesClickListener);
                }
            }
        });
        inviteProgressBar = (ProgressBar) rootView
                .findViewById(R.id.profile_fragment_invite_progress_bar);

        pendingInviteLayout = (ViewGroup) rootView
                .findViewById(R.id.profile_fragment_pending_invite_layout);
        pendingInviteTextView = (TextView) rootView
                .findViewById(R.id.profile_fragment_pending_invite_text_view);
        confirmPendingInviteButton = (Button) rootView
                .findViewById(R.id.profile_fragment_confirm_pending_invite_button);
        deletePendingInviteButton = (Button) rootView
                .findViewById(R.id.profile_fragment_delete_pending_invite_button);

        userTypeLayout = rootView.findViewById(R.id.profile_activity_user_type_layout);
        userTypeTextView = (TextView) rootView.findViewById(R.id.profile_activity_user_type_text_view);

        locationLayout = rootView.findViewById(R.id.profile_activity_location_layout);
        locationTextView = (TextView) rootView.findViewById(R.id.profile_activity_location_text_view);

        timeZoneLayout = rootView.findViewById(R.id.profile_activity_time_zone_layout);
        timeZoneTextView = (TextView) rootView.findViewById(R.id.profile_activity_time_zone_text_view);

        preferredLanguageLayout = rootView
                .findViewById(R.id.profile_activity_preferred_language_layout);
        preferredLanguageTextView = (TextView) rootView
                .findViewById(R.id.profile_activity_preferred_language_text_view);

        emailLayout = rootView
                .findViewById(R.id.profile_fragment_email_layout);
        emailTextView = (TextView) rootView
                .findViewById(R.id.profile_fragment_email_text_view);

        // The colour is chosen once, when the views are looked up, based on whose profile this is
        // at that point.
        int emailColor = isCurrentUser() ? getResources().getColor(R.color.grey_darker) : getResources().getColor(R.color.app_primary);
        emailTextView.setTextColor(emailColor);

        ageLayout = rootView.findViewById(R.id.profile_activity_age_layout);
        ageTextView = (TextView) rootView.findViewById(R.id.profile_activity_age_text_view);

        memberSinceLayout = rootView
                .findViewById(R.id.profile_activity_member_since_layout);
        memberSinceTextView = (TextView) rootView
                .findViewById(R.id.profile_activity_member_since_text_view);

        lastLoginLayout = rootView.findViewById(R.id.profile_fragment_last_login_layout);
        lastLoginTextView = (TextView) rootView.findViewById(R.id.profile_fragment_last_login_text_view);

        friendsAndGroupsLayout =
                (ViewGroup) rootView.findViewById(R.id.profile_fragment_friends_and_groups_layout);
    }

    /**
     * A null or empty value hides the whole row. A non-empty value shows the row and sets its
     * text. A hidden row keeps its old text, which is overwritten the next time a value arrives.
     */
    private void populateView(
            View layout,
            TextView textView,
            String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            layout.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
        else
        {
            layout.setVisibility(View.GONE);
        }
    }

    private void sendInviteToThisUser()
    {
        // The spinner is hidden again in onSendFriendInviteSuccessful or onSendFriendInviteFailed.
        inviteProgressBar.setVisibility(View.VISIBLE);

        ProfileService.sendFriendInvite(getParentActivity(), getProfile().getId(), this);
    }

    private void showDeleteInviteDialog(
            int titleResourceId,
            int messageResourceId,
            DialogInterface.OnClickListener onYesClickListener)
    {
        // Yes runs the caller's listener. No re-enables the invite button, because the click
        // handler disabled it before the dialog was shown.
        DialogHelper.showDialogWithOptions(getContext(),
                titleResourceId, messageResourceId, R.string.yes, R.string.no,
                onYesClickListener,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        inviteButton.setEnabled(true);

                        dialog.cancel();
                    }
                });
    }

    private void removeFriend()
    {
        inviteProgressBar.setVisibility(View.VISIBLE);
        int thisProfileId = getProfile().getId();

        int inviteId = 0;
        // Takes the first accepted invite in either direction between the two users, since either
        // one may have sent it.
        for (Invite invite : Globals.invites)
        {
            if ((invite.isAccepted()) &&
                    (invite.getUserProfileId() == thisProfileId
                            || invite.getUserTargetProfileId() == thisProfileId))
            {
                inviteId = invite.getId();
                break;
            }
        }

        // An id of 0 means no matching invite was found. In that case no event is tracked and no
        // delete is started.
        if (inviteId > 0)
        {
            trackEvent(
                    "User",
                    "Remove Friend",
                    "Profile"
            );

            onDeleteInvite(inviteId, InviteType.FRIEND);
        }
    }

    private void cancelInvite()
    {
        inviteProgressBar.setVisibility(View.VISIBLE);

        int thisProfileId = getProfile().getId();

        int inviteId = 0;
        // Only invites sent by someone to this profile are matched. The first unaccepted one is
        // taken.
        for (Invite invite : Globals.invites)
        {
            // Unlike removeFriend, only the target side is checked. The invite received from this
            // profile is handled by the pending-invite panel instead.
            if (!invite.isAccepted()
                    && invite.getUserTargetProfileId() == thisProfileId)
            {
                inviteId = invite.getId();
                break;
            }
        }

        if (inviteId > 0)
        {
            trackEvent(
                    "User",
                    "Cancel Friend Invite",
                    "Profile"
            );

            // The SENT type is passed through to onDeleteInviteSuccess or onDeleteInviteFailure.
            // Both restore the invite button, and success also reloads invites.
            onDeleteInvite(inviteId, InviteType.SENT);
        }
    }
}
