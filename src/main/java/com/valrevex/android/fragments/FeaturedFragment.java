/*
 * Shows the featured study-aid list as a refreshable list and opens a preview activity when an
 * item is tapped. onCreate shows the host's progress dialog and sends a network GET to the
 * featured URL. Later resumes send the request again. They use a cache-only call when the last
 * request to that URL carried the current credential token. Every request reports back through one
 * Handler that holds the fragment weakly: a successful JSON response rebuilds the adapter, a
 * failure shows a connection dialog, and the loading flag is always cleared so the next request
 * can run.
 */
package com.valrevex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.RefreshableListFragment;
import com.obdevan.android.library.model.FeaturedResponse;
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

import org.json.JSONObject;

public class FeaturedFragment extends RefreshableListFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stays true until the first onResume completes, so that resume does not start a second fetch
     * on top of the one onCreate already sent.
     */
    private boolean firstLoad = true;

    /**
     * Created in onCreate and passed to every ApiClient call here, so all results, network or
     * cache, arrive in GetFeaturedStudyAidsHandler.
     */
    private Handler getFeaturedStudyAidsHandler;
    /**
     * Replaced on each successful response; it backs the adapter and is sent whole as the related
     * resources when an item is opened.
     */
    private ArrayList<StudyAidListing> studyAidListings;

    private BaseAdapter adapter;

    /**
     * Set when a request starts and cleared in the handler's finally block, so at most one
     * featured request is in flight and overlapping calls are logged and dropped.
     */
    private boolean studyAidsLoading = false;

    /**
     * Returns a new instance of this fragment for the given title and tab position.
     */
    public static FeaturedFragment newInstance(String title, int position) {
        FeaturedFragment fragment = new FeaturedFragment();
        Bundle args = new Bundle();
        // The position is also stored under ARG_SECTION_NUMBER, which onAttach reads.
        args.putInt("POSITION", position);
        args.putInt(ARG_SECTION_NUMBER, position);
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstLoad = true;

        // Must exist before the request below, which hands this handler to ApiClient for its
        // reply.
        getFeaturedStudyAidsHandler = new GetFeaturedStudyAidsHandler(this);

        // Dismissed through cancelLoadingIndicators when the handler receives any reply.
        getParentActivity().showLoadingProgressDialog();

        requestFeaturedStudyAids(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped because onCreate already requested the data. For example,
        // after returning from a preview with the same token, only the cache-only call runs.
        if (!firstLoad) {
            RequestDetails lastRequest = getLastFeaturedRequest();

            if (lastRequest != null && lastRequest.getAuthenticationToken()
                    .equals(CredentialStore.getCredentials(getParentActivity()).getToken())) {
                //tokens are the same, so the cached response is valid
                requestFeaturedStudyAids(true);
            } else {
                //no previous request, or it was sent with another token, resend
                requestFeaturedStudyAids(false);
            }
        }

        firstLoad = false;

        // The home-tab subclasses implement IHomeTabFragment and log no screen of their own; the
        // enclosing home screen is tracked instead.
        if (!(this instanceof IHomeTabFragment)) {
            trackScreen("Featured Screen");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        boolean longClick = false;
        if (!longClick) {
            // Positions map straight to the adapter built from studyAidListings in the handler.
            StudyAidListing preview = (StudyAidListing) adapter.getItem(position);

            // Send to study aid preview activity
            Intent intent = new Intent(getActivity(), ResourcePreviewActivity.class);
            intent.putExtra("STUDY_AID_LISTING_OBJECT", preview);
            intent.putParcelableArrayListExtra("RELATED_RESOURCES", studyAidListings);
            intent.putExtra("STUDY_AID_ORIGIN", StudyAidPreviewOrigin.FEATURED.name());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting to HomeActivity means hosting this fragment in any other activity throws
        // ClassCastException. A missing section argument reads as 0.
        Log.i("section number", "" + getArguments().getInt(ARG_SECTION_NUMBER));
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public HomeActivity getParentActivity() {
        return (HomeActivity) super.getParentActivity();
    }

    @Override
    public void cancelLoadingIndicators() {
        super.cancelLoadingIndicators();
        // Also hides the activity-level dialog opened in onCreate, on top of the base class's own
        // indicators.
        getParentActivity().hideLoadingProgressDialog();
    }

    @Override
    public void onRefreshRequested() {
        // A pull-to-refresh always goes to the network, never to the cache.
        requestFeaturedStudyAids(false);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.fragment_featured_title;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_featured;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.featured_fragment_swipe_refresh_layout;
    }

    private void requestFeaturedStudyAids(boolean useCache) {
        if (!studyAidsLoading) {
            studyAidsLoading = true;

            // The cache-only variant is chosen only by onResume, when the last request's token
            // matches the stored credentials.
            if(useCache) {
                Log.d("FeaturedFragment.requestFeaturedStudyAids", "Requesting featured from cache...");
                ApiClient.getInstance()
                        .doCallToCacheOnlyWithNoBody(getParentActivity(), EnvironmentHelper.getFeaturedUrl(), "GET", false, null, getFeaturedStudyAidsHandler);
            } else {
                Log.d("FeaturedFragment.requestFeaturedStudyAids", "Requesting featured...");
                ApiClient.getInstance()
                        .doCallWithNoBody(getParentActivity(), EnvironmentHelper.getFeaturedUrl(), "GET", false, null, getFeaturedStudyAidsHandler);
            }
        } else {
            Log.d("FeaturedFragment.requestFeaturedStudyAids", "Featured already loading, so skipping this call.");
        }
    }

    private RequestDetails getLastFeaturedRequest() {
        return ApiClient.getLastRequest("GET", EnvironmentHelper.getFeaturedUrl());
    }

    /**
     * Static and weakly referencing the fragment, so queued messages do not keep a destroyed
     * fragment alive. Replies that arrive after it is collected are dropped.
     */
    private static class GetFeaturedStudyAidsHandler extends Handler {
        private WeakReference<FeaturedFragment> fragment;

        public GetFeaturedStudyAidsHandler(FeaturedFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment != null && fragment.get() != null) {
                try {
                    // Runs first so the loading indicators stop whatever the outcome below.
                    fragment.get().cancelLoadingIndicators();

                    Bundle bundle = msg.getData();
                    String url = bundle.getString("target_url");

                    if (bundle.containsKey("response")) {
                        String response = bundle.getString("response");

                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            boolean success = jsonResponse.optBoolean("success");

                            // When success is false or absent, optBoolean yields false and the
                            // current list is left unchanged, with no dialog.
                            if (success) {
                                FeaturedResponse featuredStudyAidsResponse = new FeaturedResponse(jsonResponse);

                                fragment.get().studyAidListings = featuredStudyAidsResponse.getStudyAidListing();

                                // A fresh adapter is built on every success rather than updating
                                // the old one's data.
                                fragment.get().adapter = new ResourceListAdapter(
                                        fragment.get().getParentActivity(), R.layout.list_item_resource,
                                        fragment.get().studyAidListings);

                                fragment.get().setListAdapter(fragment.get().adapter);
                                fragment.get().adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Any exception here, including JSON parse errors or failures inside
                            // FeaturedResponse, is logged as non-fatal with the target URL
                            // attached.
                            e.printStackTrace();
                            CrashlyticsHelper.logNonFatalException(fragment.get().getParentActivity(),
                                    new ObdeVanException("FeaturedFragment.GetFeaturedStudyAidsHandler:" + url, e));
                        }
                    } else if (bundle.containsKey("error")) {
                        // The error string from ApiClient is shown. A reply with neither key gets
                        // the generic connection dialog below.
                        DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity(), bundle.getString("error"));
                    } else {
                        DialogHelper.showConnectionErrorDialog(fragment.get().getParentActivity());
                    }
                } finally {
                    // Cleared on every handled reply so later refreshes or resumes are not
                    // skipped.
                    fragment.get().studyAidsLoading = false;
                }
            }
        }
    }
}
