/*
 * Shows the study aids of the activity's current topic in a refreshable list, mixing in advert
 * placeholders for non-premium users, and opens a preview screen when an item is tapped. The list,
 * its adapter and the move-response handler are static, so refreshListView can refill the list
 * that onCreateView last built without a fragment instance. onCreateView copies the topic's study
 * aids, builds the adapter, configures the action bar and shares the adapter with the host
 * activity. onResume and swipe refresh both ask the activity to reload subjects. moveResource
 * posts a move request whose reply reaches moveHandler, which removes the moved item on success.
 */
package com.valrevex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.fragments.RefreshableListFragment;
import com.obdevan.android.library.model.Advert;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResourcesFragment extends RefreshableListFragment {

    /**
     * Bundle key written by newInstance and read in onCreateView, where its value is passed on to
     * the activity.
     */
    private static final String ARG_RESTORE_TABS = "restore_tabs";
    /**
     * Static and recreated each time onCreateView builds a non-empty list; moveResource hands it
     * to the API client to receive the move response.
     */
    public static Handler moveHandler;
    private HomeActivity activity;
    private Bundle args;
    private boolean longClick;
    private View noResourcesLayout;
    private ListView resourceList;
    private String title;
    /**
     * Item at the position given to the last moveResource call; the handler removes it from
     * resources when the move succeeds.
     */
    private StudyAidListing tempResource;
    public static ResourceListAdapter adapter;
    /**
     * Holds the study aids and, for non-premium users, advert placeholders interleaved among them,
     * so list positions count both kinds of item.
     */
    public static ArrayList<StudyAidListing> resources = null;

    /**
     * The topic name becomes the action bar title unless the current subject is a default one.
     */
    public static ResourcesFragment newInstance(String topicName, boolean restoreTabsOnBackPressed) {
        Bundle args = new Bundle();
        args.putString("TOPIC", topicName);
        args.putBoolean(ARG_RESTORE_TABS, restoreTabsOnBackPressed);
        ResourcesFragment fragment = new ResourcesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a HomeActivity; later methods use this reference for the current
        // subject, topic, adapters and subject reloads.
        activity = (HomeActivity) getParentActivity();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_resources;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.resources_fragment_swipe_refresh_layout;
    }

    /**
     * Snackbar target the activity had before onResume replaced it; onPause puts it back.
     */
    View snackbarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        Log.i(getClass().getSimpleName(), "onCreateView called...");

        //get this fragment's arguments
        args = getArguments();

        noResourcesLayout = rootView.findViewById(R.id.resources_fragment_empty_topic_layout);
        resourceList = (ListView) rootView.findViewById(android.R.id.list);

        // For a default subject the subject name is used as the title, because SubjectsFragment
        // opens the default subject's first topic directly.
        if (activity.getCurrentSubject() != null && activity.getCurrentSubject().isDefault()) {
            title = activity.getCurrentSubject().getName();
        } else {
            title = args.getString("TOPIC");
        }

        //get the currently selected Topic's assigned resources
        if (activity.getCurrentTopic() != null) {
            // A new list, so advert placeholders inserted below go into this list and not into the
            // topic's own study aid list.
            resources = new ArrayList<StudyAidListing>(activity.getCurrentTopic().getStudyAids());
        } else {
            resources = new ArrayList<StudyAidListing>();
        }

        // With no study aids neither an adapter nor moveHandler is built here, and the empty
        // layout is shown instead of the list.
        if (resources.size() > 0) {

            if (!Globals.isUserPremium())
            // We only show adverts if the user is not premium
                addAds();

            //set our local adapter, passing it the current list of resources
            adapter = new ResourceListAdapter(getActivity(), R.layout.list_item_resource, resources);
            resourceList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            //share our adapter with the main activity so that it can be refreshed from there
            activity.setResourcesAdapter(adapter);

            noResourcesLayout.setVisibility(View.GONE);
            resourceList.setVisibility(View.VISIBLE);

            // Expects a Bundle with either a "response" key holding JSON with a boolean "success",
            // or an "error" key carrying a connection error message.
            moveHandler = new Handler() {

                @Override
                public void handleMessage(Message m) {
                    try {
                        //get the response in json format
                        Bundle b = m.getData();

                        //handle the response
                        if (b.containsKey("response")) {

                            JSONObject response = new JSONObject(b.getString("response"));

                            if (response.getBoolean("success")) {
                                Toast.makeText(getActivity(), "Move complete!", Toast.LENGTH_SHORT).show();

                                //remove the moved resource from the list backing the adapter
                                resources.remove(tempResource);
                                // Asks the activity to reload subjects so its cached topics
                                // reflect the move before the list is redrawn.
                                activity.requestSubjects();
                                adapter.notifyDataSetChanged();

                                Log.i("CHECK!", "handleMessage...");
                            } else {
                                Toast.makeText(getActivity(), "Move failed!", Toast.LENGTH_SHORT).show();
                            }

                            //handle connectivity errors
                        } else if (b.containsKey("error")) {
                            DialogHelper.showConnectionErrorDialog(activity, b.getString("error"));

                        } else {
                            DialogHelper.showConnectionErrorDialog(activity);
                        }
                    } catch (Exception e) {

                    }

                }

            };

        } else {
            noResourcesLayout.setVisibility(View.VISIBLE);
            resourceList.setVisibility(View.GONE);
        }
        //instantiate our action bar for this fragment
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        //set this tab's title in the section text view
        activity.setmTitle(title);

        // True when SubjectsFragment opens this for a default subject and false when
        // TopicsFragment opens it, so the activity knows how back should behave.
        activity.setRestoreTabsOnBackPressed(args.getBoolean(ARG_RESTORE_TABS));

        //workaround to override typical FAB for snackbar view
        getParentActivity().setSnackbarView(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        // Restores the snackbar target saved in onResume.
        getParentActivity().setSnackbarView(snackbarView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //workaround to override typical FAB for snackbar view
        snackbarView = getParentActivity().getSnackbarView();
        // Points snackbars at the content view inside this fragment's own layout.
        getParentActivity().setSnackbarView(getView().findViewById(android.R.id.content));
        activity.subjectsLoading = false;
        // Subjects are reloaded on every resume, not only on a swipe refresh.
        onRefreshRequested();
        trackScreen("Study Aids in Topic Screen");
        //For responsive actionbar items
        getParentActivity().supportInvalidateOptionsMenu();

    }

    @Override
    public BaseHomeActivity getParentActivity() {
        return (BaseHomeActivity) super.getParentActivity();
    }

    /**
     * Posts subject_id newGrandParent and folder_id newParentId, both as strings, to the move URL
     * for resourceId. position must index resources including any advert placeholders, since it is
     * used with resources.get; the item is recorded right after the request is handed to the
     * client, and the result arrives through moveHandler.
     */
    public void moveResource(int resourceId, final int newParentId, int newGrandParent, final int position) {
        JsonObject obj = new JsonObject();

        obj.addProperty("subject_id", String.valueOf(newGrandParent));
        obj.addProperty("folder_id", String.valueOf(newParentId));

        final String url = EnvironmentHelper.getMoveStudyAidUrl(resourceId);

        ApiClient.getInstance().doCallWithJsonBody(getActivity(), url, "POST", true, obj, null, moveHandler);

        tempResource = resources.get(position);

    }

    @Override
    public void onListItemClick(ListView listView, View v, final int position, long id) {

        // When longClick is set, this click is consumed and the flag cleared, so no preview opens.
        if (longClick) {
            longClick = false;
        } else {
            // position indexes the adapter's items, which may include advert placeholders.
            StudyAidListing item = (StudyAidListing) adapter.getItem(position);

            Intent studyAidPreviewIntent = new Intent(getActivity(), ResourcePreviewActivity.class);
            studyAidPreviewIntent.putExtra("STUDY_AID_LISTING_OBJECT", item);
            studyAidPreviewIntent.putExtra("PARENT_SUBJECT", activity.getCurrentSubject().getId());
            studyAidPreviewIntent.putExtra("STUDY_AID_ORIGIN", StudyAidPreviewOrigin.SUBJECTS.name());
            // Sends the whole list, placeholders included, as the related resources for the
            // preview.
            studyAidPreviewIntent.putParcelableArrayListExtra("RELATED_RESOURCES", resources);
            startActivity(studyAidPreviewIntent);
            // Slide-over-slide transition animation
            getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.resources, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Refresh the resources list view with its new items.
     *
     * @param items The new items.
     */
    public static void refreshListView(ArrayList<StudyAidListing> items) {
        Log.d("ResourcesFragment.refreshListView", String.format("Refreshing ListView with %s study aids.", items.size()));

        // Remove all from the list
        if (resources == null)
            resources = new ArrayList<StudyAidListing>();
        // The existing list object is cleared and refilled instead of being replaced, then handed
        // to the adapter again.
        resources.clear();

        // Add them all back in
        resources.addAll(items);

        // clear removed the earlier placeholders, so they are inserted again after each refill.
        if (!Globals.isUserPremium())
            // We only show adverts if the user is not premium
            addAds();

        // Update the adapter's dataset
        adapter.setStudyAidListings(resources);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts at ADVERT_FIRST_POSITION + ADVERT_SPACING and steps by ADVERT_SPACING while
     * re-reading the size, so inserted items count toward later positions. If those were 2 and 5
     * with 12 study aids: insert at 7 (size 13), at 12 (size 14), then 17 stops, giving two
     * adverts; lists no longer than 7 get none.
     */
    private static void addAds() {
        // Insert an advert placeholder at regular intervals through the resources
        for (int i = Advert.ADVERT_FIRST_POSITION + Advert.ADVERT_SPACING; i < resources.size(); i += Advert.ADVERT_SPACING) {
            // Create a new object and mark it as an advert
            StudyAidListing item = new StudyAidListing();
            item.setAdvert(true);

            // Add it to the list
            resources.add(i, item);
        }
    }

    @Override
    public void onRefreshRequested() {
        // Swipe refresh and onResume both go through the activity's subject request.
        activity.requestSubjects();
    }

}
