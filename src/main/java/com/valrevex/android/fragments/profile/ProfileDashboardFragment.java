/*
 * Shows the signed-in user's dashboard: avatar, name and user type, plus tiles for friends,
 * courses, notifications, downloads and the media library, each opening its own screen when
 * tapped. Each refresh (on resume, on a swipe, or when a local broadcast asks for fresh counts)
 * first reloads the profile into Globals.profile, then redraws the header and starts three network
 * count requests plus one local database count. The network callbacks share the
 * pendingCountRequests counter. When the last of the three reports back, a local broadcast tells
 * the host whether the tab indicator can be cleared.
 */
package com.valrevex.android.fragments.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.AlertListActivity;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.SavedResourceListActvity;
import com.valrevex.android.courses.CoursesActivity;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.media.MediaGalleryActivity;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.UnreadAlert;
import com.obdevan.android.library.model.alerts.Alert;
import com.obdevan.android.library.model.alerts.GetAlertUnreadResponse;
import com.obdevan.android.library.model.courses.Course;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.model.response.courses.GetCoursesResponse;
import com.obdevan.android.library.sqlite.DatabaseHelper;
import com.obdevan.android.library.utilities.CircleTransform;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.obdevan.android.library.views.DashboardItemView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Dashboard screen whose layout and swipe-to-refresh view come from BaseProfileFragment through
 * the two resource-id overrides; refreshes land in onRefreshRequested.
 */
public class ProfileDashboardFragment extends BaseProfileFragment {

    private ObdeVanService obdeVanService;
    private ProgressBar progressBar;
    private ViewGroup contentLayout;
    private ImageView avatarImageView;
    private TextView usernameTextView;
    private TextView userTypeTextView;
    private ViewGroup detailsLayout;
    private DashboardItemView divFriends;
    private DashboardItemView divCourses;
    private DashboardItemView divNotifications;
    private DashboardItemView divDownloads;
    private DashboardItemView divMediaLibrary;
    /**
     * Number of courses whose assignment has already started, as counted in
     * updateAvailableCoursesCount; zero together with the other two counts lets the tab indicator
     * be cleared.
     */
    int assignedCoursesCount;
    int unreadCount;
    /**
     * Id of the signed-in user, read in onCreateView; invites sent by this user are left out of
     * the friends count.
     */
    int userId;
    Profile profile;
    /**
     * Unaccepted invites from other users, shown on the friends tile and checked when the count
     * requests finish.
     */
    int newInvites;
    private DatabaseHelper dbHelper;
    private BaseHomeActivity parentActivity;
    private boolean restoreTabsOnBackPressed = false;

    boolean isLoadingFriends = false;

    /**
     * Count requests still in flight for the current refresh; set to 3 by onRefreshRequested and
     * lowered by onCountRequestFinished, which acts only when it reaches zero.
     */
    int pendingCountRequests = 0;

    /**
     * Intent action handed to CoursesActivity; switched to the assigned tab once at least one
     * started assignment is found.
     */
    String tabToOpen = "ACTION_OPEN_ENROLLED_TAB";

    // create a new instance of this fragment
    public static ProfileDashboardFragment newInstance(String parentTitle, int position, Profile profile, boolean restoreTabsOnBackPressed) {
        // Packs the arguments into the fragment's Bundle; onCreateView reads "restore_tabs" back
        // from it.
        ProfileDashboardFragment fragment = new ProfileDashboardFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putString("TITLE", parentTitle);
        args.putParcelable("PROFILE", profile);
        args.putBoolean("restore_tabs", restoreTabsOnBackPressed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout, so view lookups below must run after this call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        obdeVanService = ServiceGenerator.getObdeVanService(getContext());
        dbHelper = Globals.getDatabaseHelper(getParentActivity());
        getReferencesToViews(rootView);
        // Passes the flag on to HomeActivity so that activity knows whether to restore its tabs on
        // back press; other host activities are not told.
        restoreTabsOnBackPressed = getArguments().getBoolean("restore_tabs");
        if (getParentActivity() instanceof HomeActivity) {
            ((HomeActivity)getParentActivity()).setRestoreTabsOnBackPressed(restoreTabsOnBackPressed);
        }

        // Read here so the invite counts can exclude the user's own invites.
        userId = CredentialStore.getUserId(getActivity());
        return rootView;
    }

    private void getReferencesToViews(View rootView) {
        progressBar = (ProgressBar)rootView.findViewById(R.id.dashboard_fragment_progress_bar);
        contentLayout = (ViewGroup)rootView.findViewById(R.id.dashboard_fragment_content_layout);
        avatarImageView = (ImageView)rootView.findViewById(R.id.dashboard_fragment_avatar_image_view);
        usernameTextView = (TextView)rootView.findViewById(R.id.dashboard_fragment_username_text_view);
        userTypeTextView = (TextView)rootView.findViewById(R.id.dashboard_fragment_user_type_text_view);
        detailsLayout = (ViewGroup)rootView.findViewById(R.id.dashboard_personal_details_layout);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile screen with the globally cached profile rather than the one in
                // the arguments, so it shows whatever the last refresh loaded.
                Intent profileActivityIntent = new Intent(getParentActivity(), ProfileActivity.class);
                profileActivityIntent.putExtra("PROFILE", Globals.profile);
                startActivity(profileActivityIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
            }
        });

        divFriends = (DashboardItemView)rootView.findViewById(R.id.friends_div);
        divFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFriendsViewClick();
            }
        });

        divCourses = (DashboardItemView)rootView.findViewById(R.id.courses_div);
        divCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoursesViewClick();
            }
        });

        divNotifications = (DashboardItemView)rootView.findViewById(R.id.notifications_div);
        divNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotificationsViewClick();
            }
        });

        divDownloads = (DashboardItemView)rootView.findViewById(R.id.download_div);
        divDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadsViewClick();
            }
        });

        divMediaLibrary = (DashboardItemView)rootView.findViewById(R.id.media_library_div);
        divMediaLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMediaLibraryViewClick();
            }
        });

    }

    private void onMediaLibraryViewClick() {
        Intent intent = new Intent(getActivity(), MediaGalleryActivity.class);
        // Space-separated MIME patterns that limit the gallery to images, videos and PDFs.
        intent.putExtra("INTENT_EXTRA_MEDIA_MIME_TYPES", "image/* video/* application/pdf");
        intent.putExtra("PLAY_WHEN_CLICKED", true);
        // Started for a result with request code 1111, but this fragment does not override
        // onActivityResult.
        startActivityForResult(intent, 1111);
        getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    private void onDownloadsViewClick() {
        Intent intent = new Intent(getContext(), SavedResourceListActvity.class);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    private void onNotificationsViewClick() {
        Intent intent = new Intent(getContext(), AlertListActivity.class);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    private void onCoursesViewClick() {
        Intent intent = new Intent(getContext(), CoursesActivity.class);
        // Carries the tab chosen by the last course count; before any count arrives it is the
        // enrolled tab.
        intent.setAction(tabToOpen);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    private void onFriendsViewClick() {
        // Fetches the invite list fresh on each tap and opens the friends screen only after a
        // successful, non-empty response; on failure nothing opens and no error is shown.
        Call<GetInvitesResponse> call = obdeVanService.getInvites(true);
        call.enqueue(new retrofit2.Callback<GetInvitesResponse>() {
            @Override
            public void onResponse(Call<GetInvitesResponse> call, Response<GetInvitesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ArrayList<Invite> invites = response.body().getInvites();
                    Fragment userFriendsFragment = UserFriendsFragment.newInstance(Globals.profile, invites, true);
                    // Pushed as a lower-level fragment of the host activity, tagged with the
                    // fragment's simple class name.
                    getParentActivity().openLowerLevelFragment(userFriendsFragment, userFriendsFragment.getClass().getSimpleName());
                }
            }

            @Override
            public void onFailure(Call<GetInvitesResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Fills the header from Globals.profile. The null checks cover calls made before the views
     * exist or after the fragment is detached. The content layout is still made visible when there
     * is no context or profile.
     */
    public void populateFragment() {
        if(contentLayout != null && progressBar != null) {
            if (getContext() != null && Globals.profile != null) {

                String avatarUrl = Globals.profile.getAvatarUrl();
                // Rewrites the size parameter so a 128-pixel avatar is requested. For example,
                // ".../photo.jpg?sz=50" becomes ".../photo.jpg?sz=128": everything from the first
                // "sz" on is dropped and "sz=128" is appended.
                if(avatarUrl.contains("sz")) {
                    avatarUrl = avatarUrl.substring(0, avatarUrl.indexOf("sz")) + "sz=128";
                }

                Picasso.with(getParentActivity()).load(avatarUrl).transform(new CircleTransform()).into(avatarImageView);
                usernameTextView.setText(Globals.profile.getDisplayName());

                // Hides the user type when it is empty or is the literal text "null", which can
                // come through as a string.
                if (!TextUtils.isEmpty(Globals.profile.getUserType()) && !Globals.profile.getUserType().equals("null")) {
                    userTypeTextView.setText(Globals.profile.getUserType());
                    userTypeTextView.setVisibility(View.VISIBLE);
                } else {
                    userTypeTextView.setVisibility(View.GONE);
                }
            }

            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.dashboard_fragment_swipe_refresh_layout;
    }

    @Override
    public void onRefreshRequested() {

        // Reloads the profile first; the header and all counts are redrawn only after a
        // successful, non-empty response.
        Call<GetProfileResponse> call = obdeVanService.getProfile();
        call.enqueue(new retrofit2.Callback<GetProfileResponse>() {
            @Override
            public void onResponse(Call<GetProfileResponse> call, Response<GetProfileResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    Globals.profile = response.body().getProfile();

                    populateFragment();
                    // Set before the three network counts start so their callbacks count down from
                    // 3. The saved-resources count is a local database read and does not take
                    // part.
                    pendingCountRequests = 3;
                    showInviteCount();
                    cancelLoadingIndicators();
                    updateAvailableCoursesCount();
                    updateUnreadAlertCount();
                    updateSavedResourcesCount();

                }
            }

            @Override
            public void onFailure(Call<GetProfileResponse> call, Throwable t) {
                // On a network failure the loading indicators are stopped and a connection-error
                // dialog is shown; the old header and counts stay as they were.
                cancelLoadingIndicators();
                DialogHelper.showConnectionErrorDialog(getActivity());
            }
        });
    }

    private void onCountRequestFinished() {
        // Returns without acting when no refresh is pending, when other requests are still
        // outstanding, or when the fragment is detached. For example, from 3 the first two
        // callbacks lower the counter to 2 and then 1 and return; the third lowers it to 0 and
        // sends the broadcast.
        if (pendingCountRequests == 0 || --pendingCountRequests > 0 || getActivity() == null) {
            return;
        }
        Intent intent = new Intent("com.obdevan.android.library.common.ACTION_CANCEL_TAB_INDICATOR");
        // The broadcast is always sent once the counts finish, but it asks for the tab indicator
        // to be cleared only when unread alerts, new invites and started course assignments are
        // all zero.
        if(unreadCount == 0 && newInvites == 0 && assignedCoursesCount == 0) {
            intent.putExtra("cancel_tab_indicator", true);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void updateSavedResourcesCount() {
        // Reads the count synchronously from the local database and narrows it to int for the
        // tile.
        divDownloads.setCount((int)dbHelper.getStudyAidCount());
    }

    public void showInviteCount() {

        // Runs asynchronously. The cached Globals.invites loop below executes first and gives the
        // tile a provisional number, which the callback replaces once the server answers.
        Call<GetInvitesResponse> call = obdeVanService.getInvites(true);
        call.enqueue(new retrofit2.Callback<GetInvitesResponse>() {
            @Override
            public void onResponse(Call<GetInvitesResponse> call, Response<GetInvitesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Resets before recounting, so a successful response replaces the provisional
                    // count instead of adding to it.
                    newInvites = 0;
                    for(Invite invite : response.body().getInvites()) {
                        // Counts only unaccepted invites sent by someone else; invites from the
                        // user themselves are skipped.
                        if(!invite.isAccepted() && invite.getUserId() != userId) {
                            newInvites++;
                        }
                    }
                }

                // Runs after any response, successful or not, so the counter is always reported
                // back to onCountRequestFinished.
                divFriends.setCount(newInvites);
                onCountRequestFinished();
            }

            @Override
            public void onFailure(Call<GetInvitesResponse> call, Throwable t) {
                onCountRequestFinished();
            }
        });

        if(Globals.invites != null) {
            for(Invite invite : Globals.invites) {
                if (!invite.isAccepted() && invite.getUserId() != userId) {
                    newInvites++;
                }
            }
        }
        divFriends.setCount(newInvites);
    }

    private void updateAvailableCoursesCount() {
        Call<ResponseBody> call = obdeVanService.getAssignedCourses();

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Parses the raw body as JSON. A null body, bad JSON or an unparsable start
                    // date throws into the catch below, and the count and tab choice then stay
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    GetCoursesResponse getCoursesResponse = new GetCoursesResponse(jsonObject);
                    assignedCoursesCount = Globals.updateAvailableCoursesCount(getCoursesResponse.getCourses());
                    assignedCoursesCount = 0;
                    // Counts courses that have an assignment whose start time is already past. A
                    // course starting tomorrow, or one with no assignment, is not counted.
                    Date now = new Date();
                    for(Course course : getCoursesResponse.getCourses()) {
                        if(course.getCourseAssignment() != null && DateUtils.getDate(course.getCourseAssignment().getStartTime()).before(now)) {
                            assignedCoursesCount++;
                        }
                    }
                    divCourses.setCount(assignedCoursesCount);

                    // Any started assignment makes the courses tile open the assigned tab;
                    // otherwise it opens the enrolled tab.
                    if(assignedCoursesCount > 0 ) {
                        tabToOpen = "ACTION_OPEN_ASSIGNED_TAB";
                    }
                    else {
                        tabToOpen = "ACTION_OPEN_ENROLLED_TAB";
                    }
                } catch (Exception e) {

                }
                // Sits outside the try block so a parse error still reports back and the pending
                // counter can reach zero.
                onCountRequestFinished();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onCountRequestFinished();
            }
        });
    }

    private void updateUnreadAlertCount() {
        // Builds its own service from the activity instead of using the field created in
        // onCreateView.
        ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(getActivity());
        Call<GetAlertUnreadResponse> call = obdeVanService.getUnreadAlerts();

        call.enqueue(new retrofit2.Callback<GetAlertUnreadResponse>() {
            @Override
            public void onResponse(Call<GetAlertUnreadResponse> call, Response<GetAlertUnreadResponse> response) {
                // There is no success check here; an error response has a null body, so the count
                // falls back to zero.
                unreadCount = 0;
                if (response.body() != null && response.body().unread_alerts != null) {
                    for(UnreadAlert unreadAlert : response.body().unread_alerts) {
                        // Only alert types that Alert reports as supported are counted, so unread
                        // alerts of other types do not raise the badge.
                        if(Alert.isSupported(unreadAlert.type)) {
                            unreadCount++;
                        }
                    }
                }

                divNotifications.setCount(unreadCount);
                onCountRequestFinished();
            }

            @Override
            public void onFailure(Call<GetAlertUnreadResponse> call, Throwable t) {
                onCountRequestFinished();
            }
        });
    }

    /**
     * Any local ACTION_CHECK_NOTIFICATION_COUNTS broadcast triggers a full refresh, profile
     * included.
     */
    BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshRequested();
        }
    };

    @Override
    public void onPause() {
        // Unregistered while paused so broadcasts do not start refreshes for a fragment that is
        // not visible; onResume registers it again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationsReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the refresh so count-check broadcasts sent after resume are received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((notificationsReceiver),
                new IntentFilter("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));
        // Each resume reloads the profile and all counts, so returning from a tile's screen shows
        // current numbers.
        onRefreshRequested();
    }
}
