/*
 * Shows the user's recently viewed study aids as a refreshable list and opens a preview activity
 * when an item is tapped. It follows the same request cycle as the featured list: onCreate shows
 * the host's progress dialog and fetches from the network, and later resumes use a cache-only call
 * when the last request's token still matches. A weakly held Handler applies each reply. An empty
 * result hides the list, shows the layout's empty message and moves the surrounding ViewPager one
 * page ahead; a non-empty result rebuilds the adapter and restores the list.
 */
package com.valrevex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.RefreshableListFragment;
import com.obdevan.android.library.model.RecentlyViewedResponse;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.net.RequestDetails;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyViewedFragment extends RefreshableListFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Cached from getActivity() in onCreate and used by most later calls. showProgress and the
     * first request need it, so it must be assigned before them.
     */
    private HomeActivity activity;

    /**
     * True until the first onResume finishes, so that resume does not duplicate the fetch onCreate
     * started.
     */
    private boolean firstLoad = true;
    /**
     * Found in onCreateView under R.id.empty_message; its visibility is toggled opposite to the
     * list's.
     */
    private TextView emptyMessage;

    private Handler getRecentlyViewedStudyAidsHandler;
    /**
     * Replaced on each successful response; it backs the adapter and is sent as the related
     * resources on click.
     */
    private ArrayList<StudyAidListing> studyAidListings;

    private BaseAdapter adapter;

    /**
     * Set when a request starts and reset in the handler's finally block, so overlapping requests
     * are logged and skipped.
     */
    private boolean studyAidsLoading = false;

    /**
     * Returns a new instance of this fragment for the given title and tab position.
     */
    public static RecentlyViewedFragment newInstance(String title, int position) {
        RecentlyViewedFragment fragment = new RecentlyViewedFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        // The same position is also kept under "POSITION", which the handler reads when advancing
        // the pager.
        args.putInt(ARG_SECTION_NUMBER, position);
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException unless the host is HomeActivity.
        activity = (HomeActivity) getActivity();

        firstLoad = true;

        // Must be created before the request below, which passes it to ApiClient as the reply
        // target.
        getRecentlyViewedStudyAidsHandler = new GetRecentlyViewedStudyAidsHandler(this);

        showProgress();

        requestRecentlyViewedStudyAids(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        emptyMessage = (TextView) rootView.findViewById(R.id.empty_message);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the onCreate request is already running. Later resumes compare the
        // last request's token with the stored credentials to choose the cache-only or network
        // call.
        if (!firstLoad) {
            RequestDetails lastRequest = getLastRecentlyViewedRequest();

            if (lastRequest != null && lastRequest.getAuthenticationToken()
                    .equals(CredentialStore.getCredentials(activity).getToken())) {
                //tokens are the same, so the cached response is valid
                requestRecentlyViewedStudyAids(true);
            } else {
                //no previous request, or it was sent with another token, resend
                requestRecentlyViewedStudyAids(false);
            }
        }

        firstLoad = false;

        // Home-tab subclasses log no screen of their own.
        if (!(this instanceof IHomeTabFragment)) {
            trackScreen("Recently Viewed Screen");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing section argument reads as 0.
        Log.i("section number", "" + getArguments().getInt(ARG_SECTION_NUMBER));
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        boolean longClick = false;
        if (!longClick) {
            // Items come from the adapter set in the handler, in the same order as
            // studyAidListings.
            StudyAidListing preview = (StudyAidListing) adapter.getItem(position);

            // Send to study aid preview activity
            Intent intent = new Intent(activity, ResourcePreviewActivity.class);
            intent.putExtra("STUDY_AID_LISTING_OBJECT", preview);
            intent.putParcelableArrayListExtra("RELATED_RESOURCES", studyAidListings);
            intent.putExtra("STUDY_AID_ORIGIN", StudyAidPreviewOrigin.RECENTLY_VIEWED.name());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
        }
    }

    @Override
    public HomeActivity getParentActivity() {
        return (HomeActivity) super.getParentActivity();
    }

    @Override
    public void cancelLoadingIndicators() {
        super.cancelLoadingIndicators();
        // Hides the activity dialog opened by showProgress, in addition to the base indicators.
        activity.hideLoadingProgressDialog();
    }

    @Override
    public void onRefreshRequested() {
        // Pull-to-refresh always bypasses the cache.
        requestRecentlyViewedStudyAids(false);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.fragment_recent_title;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_recently_viewed;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.recently_viewed_fragment_swipe_refresh_layout;
    }

    private void requestRecentlyViewedStudyAids(boolean useCache) {
        // Requests made while one is pending are logged and dropped, not queued.
        if (!studyAidsLoading) {
            studyAidsLoading = true;

            // Chosen only from onResume when the previous token still matches.
            if (useCache) {
                Log.d("RecentlyViewedFragment.requestRecentlyViewedStudyAids", "Requesting recents from cache...");
                ApiClient.getInstance()
                        .doCallToCacheOnlyWithNoBody(activity, EnvironmentHelper.getRecentUrl(), "GET", true, null, getRecentlyViewedStudyAidsHandler);
            } else {
                Log.d("RecentlyViewedFragment.requestRecentlyViewedStudyAids", "Requesting recents...");
                ApiClient.getInstance()
                        .doCallWithNoBody(activity, EnvironmentHelper.getRecentUrl(), "GET", true, null, getRecentlyViewedStudyAidsHandler);
            }
        } else {
            Log.d("RecentlyViewedFragment.requestRecentlyViewedStudyAids", "Recents already loading, so skipping this call.");
        }
    }

    private void showProgress() {
        activity.showLoadingProgressDialog();
    }

    private RequestDetails getLastRecentlyViewedRequest() {
        return ApiClient.getLastRequest("GET", EnvironmentHelper.getRecentUrl());
    }

    /**
     * Holds the fragment weakly so pending replies do not keep it alive. Replies that arrive after
     * collection are ignored.
     */
    private static class GetRecentlyViewedStudyAidsHandler extends Handler {
        private WeakReference<RecentlyViewedFragment> fragment;

        public GetRecentlyViewedStudyAidsHandler(RecentlyViewedFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment != null && fragment.get() != null) {
                try {
                    // Stops indicators before inspecting the reply, so they end on success, error
                    // or parse failure alike.
                    fragment.get().cancelLoadingIndicators();

                    Bundle bundle = msg.getData();
                    String url = bundle.getString("target_url");

                    if (bundle.containsKey("response")) {
                        String response = bundle.getString("response");

                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            boolean success = jsonResponse.optBoolean("success");

                            // A missing or false "success" leaves the list and views as they were.
                            if (success) {
                                RecentlyViewedResponse recentlyViewedStudyAidsResponse = new RecentlyViewedResponse(jsonResponse);

                                fragment.get().studyAidListings = recentlyViewedStudyAidsResponse.getStudyAidListing();

                                // An empty list means no recent items to show, so the tab hands
                                // focus to the next page.
                                if (fragment.get().studyAidListings.size() == 0) {
                                    // Set the current item to the next page
                                    ViewPager vp = (ViewPager) fragment.get().activity.findViewById(R.id.pager);
                                    if (vp != null) {
                                        // The next page is POSITION + 1. For example, a recents
                                        // tab at position 0 moves the pager to page 1. If the
                                        // activity has no R.id.pager view, nothing moves.
                                        vp.setCurrentItem(fragment.get().getArguments().getInt("POSITION") + 1);
                                    }

                                    // Hide the list view and display the message in the XML
                                    try {
                                        // Failures here are caught and logged, so the empty
                                        // message below is still shown.
                                        fragment.get().getListView().setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        Log.e("RecentlyViewedFrament.handler", e.getMessage());
                                    }

                                    fragment.get().emptyMessage.setVisibility(View.VISIBLE);
                                } else {
                                    // A new adapter is built on each non-empty success.
                                    fragment.get().adapter = new ResourceListAdapter(
                                            fragment.get().activity, R.layout.list_item_resource,
                                            fragment.get().studyAidListings);

                                    fragment.get().setListAdapter(fragment.get().adapter);
                                    fragment.get().adapter.notifyDataSetChanged();

                                    // Show the list view again and hide the empty message
                                    if (fragment.get().getView() != null) {
                                        fragment.get().getListView().setVisibility(View.VISIBLE);
                                        fragment.get().emptyMessage.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Only JSON errors are caught and logged as non-fatal with the URL.
                            // Other exceptions leave the handler after the finally block runs.
                            e.printStackTrace();
                            CrashlyticsHelper.logNonFatalException(fragment.get().getParentActivity(),
                                    new ObdeVanException("RecentlyViewedFragment.GetRecentlyViewedStudyAidsHandler:" + url, e));
                        }
                    } else if (bundle.containsKey("error")) {
                        // Passes ApiClient's error text. A reply with neither key gets the generic
                        // dialog below.
                        DialogHelper.showConnectionErrorDialog(fragment.get().activity, bundle.getString("error"));
                    } else {
                        DialogHelper.showConnectionErrorDialog(fragment.get().activity);
                    }
                } finally {
                    // Runs on every handled reply so the next request is not skipped.
                    fragment.get().studyAidsLoading = false;
                }
            }
        }
    }
}
