/*
 * Lists the topics of the activity's currently selected subject and opens the study aid list for a
 * tapped topic. onCreateView reads the subject's topics from the HomeActivity, builds a
 * TopicListAdapter and shares it with the activity, while refreshListView later refills the same
 * static list and adapter. Tapping a topic records it as the activity's current topic before
 * creating a ResourcesFragment, which reads that topic's study aids when its view is built. The
 * title comes from the "SUBJECT" argument that SubjectsFragment sets.
 */
package com.valrevex.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.fragments.resource.BaseTopicFragment;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.TopicListAdapter;
import com.obdevan.android.library.utilities.UIUtils;

import java.util.ArrayList;

public class TopicsFragment extends BaseTopicFragment {
    /**
     * Static fields so refreshListView can reach the list and adapter without a fragment instance.
     */
    public static ArrayList<Subject> subjects;
    public static ArrayList<Folder> topics;
    public static TopicListAdapter adapter;
    private String title;
    private HomeActivity activity;
    private Bundle args;
    /**
     * Found in onCreateView and made the snackbar target in onResume.
     */
    View fab;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity) getParentActivity();
    }


    @Override
    protected String getTrackingLabel() {
        return "Topics";
    }

    View snackbarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        args = getArguments();

        // Any exception here, such as one from a missing current subject, is printed and the view
        // is still returned.
        try {
            subjects = activity.getSubjects();

            //the topics of the currently selected subject
            topics = activity.getCurrentSubject().getFolders();
            title = args.getString("SUBJECT");

            // Clears any topic from an earlier visit; a topic is set again only when one is
            // tapped.
            activity.setCurrentTopic(null);

            adapter = new TopicListAdapter(inflater, getActivity(), topics, getOverflowMenuItems(), this);
            activity.setTopicsAdapter(adapter);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //configure the action bar with the subject title
        UIUtils.configureActionBar(getParentActivity(), title);

        //set this tab's title in the section text view
        ((HomeActivity) getActivity()).setmTitle(title);

        //workaround to override typical FAB for snackbar view
        fab = rootView.findViewById(R.id.fab);

        return rootView;
    }

    @Override
    public void onPause() {
        getParentActivity().setSnackbarView(snackbarView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //workaround to override typical FAB for snackbar view
        snackbarView = getParentActivity().getSnackbarView();
        // Saved target is restored in onPause.
        getParentActivity().setSnackbarView(fab);
        trackScreen("Topics Screen");
        DeviceHelper.hideKeyboard(getParentActivity());

    }

    @Override
    public BaseHomeActivity getParentActivity() {
        return (BaseHomeActivity) super.getParentActivity();
    }

    @Override
    public void onListItemClick(ListView listView, View v, final int position, long id) {
        Folder topic = (Folder) adapter.getItem(position);

        // Must be set before the resources fragment is created, because its onCreateView reads the
        // activity's current topic.
        this.activity.setCurrentTopic(topic);
        activity.supportInvalidateOptionsMenu();

        //open the resources fragment for the selected topic
        ResourcesFragment fragment = ResourcesFragment.newInstance(
                ((Folder) adapter.getItem(position)).getName(), false);

        ((HomeActivity) getActivity()).switchContent(fragment, "ResourcesFragment", false);
    }

    /**
     * Needs an adapter from an earlier onCreateView; the topic list is cleared and refilled in
     * place, then given back to the adapter.
     */
    public static void refreshListView(ArrayList<Folder> items) {
        Log.d("TopicsFragment.refreshListView", String.format("Refreshing ListView with %s topics.", items.size()));

        // Remove all from the list
        if (topics == null)
            topics = new ArrayList<Folder>();
        topics.clear();

        // Add them all back in
        topics.addAll(items);

        // Update the adapter's dataset
        adapter.setTopics(topics);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshRequested() {
        // Refreshing reloads all subjects through the activity, not just this subject's topics.
        activity.requestSubjects();
    }

    @Override
    protected Subject getCurrentSubject() {
        // Supplies the base class with the activity's current subject.
        return activity.getCurrentSubject();
    }

}
