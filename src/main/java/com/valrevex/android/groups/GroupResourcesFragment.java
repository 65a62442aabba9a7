/*
 * Shows one topic's study aids in a swipe-to-refresh list, inserting advert placeholder rows for
 * non-premium users and paging in more rows as the user nears the end. newInstance stores the
 * arguments, onCreate reads them back, and onCreateView hands them to onResourcesLoaded, which the
 * parent fragment also calls with each fresh first page. Every network request goes through the
 * hosting GroupResourcesParentFragment, whose replies return through onResourcesLoaded and
 * onResourcesNextPageLoaded. The adapter is built from the same list object that addAds and
 * onResourcesNextPageLoaded modify.
 */
package com.valrevex.android.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.obdevan.android.library.fragments.RefreshableFragment;
import com.obdevan.android.library.model.Advert;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.ResourceListAdapter;

import java.util.ArrayList;

public class GroupResourcesFragment extends RefreshableFragment {

    public final static String FRAGMENT_ARGUMENT_TOPIC_ID = "TOPIC_ID";
    public final static String FRAGMENT_ARGUMENT_NEXT_PAGE_URL = "NEXT_PAGE_URL";

    public final static int RESOURCE_PAGE_SIZE = 10;

    private GroupDetailActivity parentActivity;
    private int topicId;
    private ArrayList<StudyAidListing> resources;
    private String nextPageUrl = null;
    private ListView resourceListView;
    private BaseAdapter adapter;
    private ViewGroup noResourcesLayout;
    /**
     * Index of the last advert placeholder inserted; addAds continues from here, and a refresh
     * resets it to the first position.
     */
    int lastAdPosition = Advert.ADVERT_FIRST_POSITION;

    /**
     * The list key is a literal that onCreate must read with the same text; nextPageUrl may be
     * null when there is no further page.
     */
    public static GroupResourcesFragment newInstance(int topicId, ArrayList<StudyAidListing> resources, String nextPageUrl) {
        GroupResourcesFragment groupResourcesFragment = new GroupResourcesFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_ARGUMENT_TOPIC_ID, topicId);
        args.putParcelableArrayList("STUDY_AID_LISTING_LIST", resources);
        args.putString(FRAGMENT_ARGUMENT_NEXT_PAGE_URL, nextPageUrl);
        groupResourcesFragment.setArguments(args);
        return groupResourcesFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GroupDetailActivity; any other activity fails attachment with a
        // ClassCastException.
        if (activity instanceof GroupDetailActivity) {
            parentActivity = (GroupDetailActivity) activity;
        } else {
            throw new ClassCastException(String.format("The parent activity does not extend %s.", GroupDetailActivity.class.getSimpleName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        topicId = args.getInt(FRAGMENT_ARGUMENT_TOPIC_ID);
        resources = args.getParcelableArrayList("STUDY_AID_LISTING_LIST");
        nextPageUrl = args.getString(FRAGMENT_ARGUMENT_NEXT_PAGE_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        resourceListView = (ListView) rootView.findViewById(R.id.group_resources_fragment_list_view);
        resourceListView.setOnScrollListener(new GroupResourcesScrollListener());
        resourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into the adapter; the tapped listing and the whole
                // current list go to the preview screen, which slides in from the right.
                StudyAidListing studyAid = (StudyAidListing) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ResourcePreviewActivity.class);
                intent.putExtra("STUDY_AID_LISTING_OBJECT", studyAid);
                intent.putParcelableArrayListExtra("RELATED_RESOURCES", resources);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
            }
        });
        noResourcesLayout = (ViewGroup) rootView.findViewById(R.id.group_resources_fragment_no_resources_layout);
        // Runs last because it needs both views found above; it shows either the list or the empty
        // layout for the arguments' data.
        onResourcesLoaded(resources, nextPageUrl);
        return rootView;
    }

    @Override
    public GroupDetailActivity getParentActivity() {
        return parentActivity;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_group_resources;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.group_resources_fragment_swipe_refresh_layout;
    }

    @Override
    public void onRefreshRequested() {
        // The parent drops this call while another request is in flight; the reply arrives later
        // in onResourcesLoaded.
        getGroupResourcesParentFragment().requestResources(topicId);
        // Reset so the next first page gets its adverts laid out from the first position again.
        lastAdPosition = Advert.ADVERT_FIRST_POSITION;
    }

    private class GroupResourcesScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Paging is considered only once the list holds more than nine rows plus one per
            // advert spacing step for non-premium users. For a premium user with a first page of
            // ten rows, ten exceeds nine; with rows 0 to 4 visible, lastInScreen is 5, which meets
            // 10 - 5, so the next page is requested.
            int listSize = 9 + ((!Globals.isUserPremium()) ? (totalItemCount / Advert.ADVERT_SPACING) : 0);
            if (totalItemCount > listSize) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Fires once the last visible row is five or fewer from the end while a next page
                // exists, and the parent's loading flag stops duplicate requests.
                if ((lastInScreen >= totalItemCount - 5) && nextPageUrl != null && !getGroupResourcesParentFragment().isLoading()) {
                    getGroupResourcesParentFragment().requestMoreResources(nextPageUrl);
                }
            }
        }
    }

    /**
     * Inserts an advert-flagged placeholder every ADVERT_SPACING positions after lastAdPosition.
     * Each insert shifts later rows down and the loop reads the grown size, so ads stay evenly
     * spaced and never land at the very end; a list shorter than the first slot gets none.
     */
    private void addAds(){
        int i = (lastAdPosition + Advert.ADVERT_SPACING);
        while(i < resources.size()){
            StudyAidListing studyAid = new StudyAidListing();
            studyAid.setAdvert(true);
            resources.add(i, studyAid);
            lastAdPosition = i;
            i += Advert.ADVERT_SPACING;
        }
    }

    private GroupResourcesParentFragment getGroupResourcesParentFragment() {
        // Assumes this fragment is nested in a GroupResourcesParentFragment; any other parent
        // fails the cast.
        return (GroupResourcesParentFragment) getParentFragment();
    }

    /**
     * Replaces the list with a fresh first page; a null or empty list shows the empty layout
     * instead. Adverts are inserted into the given list object itself.
     */
    public void onResourcesLoaded(ArrayList<StudyAidListing> resources, String nextPageUrl) {
        this.resources = resources;
        this.nextPageUrl = nextPageUrl;

        if (this.resources != null && this.resources.size() > 0) {
            if (!Globals.isUserPremium()) addAds();

            // The adapter is created once; later calls hand it the new list. It is set on the list
            // view each time, since a recreated view starts without one.
            if (adapter == null) {
                adapter = new ResourceListAdapter(getParentActivity(), R.layout.list_item_resource, this.resources);
            } else {
                ((ResourceListAdapter) adapter).setStudyAidListings(this.resources);
            }
            resourceListView.setAdapter(adapter);
            noResourcesLayout.setVisibility(View.GONE);
            resourceListView.setVisibility(View.VISIBLE);
        } else {
            noResourcesLayout.setVisibility(View.VISIBLE);
            resourceListView.setVisibility(View.GONE);
        }

        // Stops the refresh indicators whether or not rows arrived.
        cancelLoadingIndicators();
    }

    /**
     * Appends a next page to the current list without inserting adverts; it needs a prior
     * non-empty first load, since only that creates the adapter.
     */
    public void onResourcesNextPageLoaded(ArrayList<StudyAidListing> resources, String nextPageUrl) {
        this.resources.addAll(resources);
        this.nextPageUrl = nextPageUrl;
        adapter.notifyDataSetChanged();
    }
}
