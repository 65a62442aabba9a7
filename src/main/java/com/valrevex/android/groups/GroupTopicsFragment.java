/*
 * Shows a group's topics in a list and, when a row is tapped, asks the enclosing
 * GroupResourcesParentFragment to load resources for that topic. The first topics arrive in the
 * argument bundle built by newInstance and are read in onCreate. onCreateView then passes them to
 * onTopicsLoaded, which the parent can also call with fresh data. A pull-to-refresh goes back to
 * the parent through requestTopics, so the parent fragment must be a GroupResourcesParentFragment.
 * The folder-editing hooks of the base class return null or 0 because this screen offers no
 * editing.
 */
package com.valrevex.android.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valrevex.android.R;
import com.obdevan.android.library.fragments.resource.BaseFolderFragment;
import com.obdevan.android.library.model.groups.GroupTopic;

import java.util.ArrayList;

public class GroupTopicsFragment extends BaseFolderFragment
{
    /**
     * Key under which newInstance stores the topic list and onCreate reads it back.
     */
    private static final String FRAGMENT_ARGUMENT_TOPIC_LIST = "TOPIC_LIST";

    private ArrayList<GroupTopic> topics;

    private ListView topicsListView;

    private BaseAdapter adapter;

    public static GroupTopicsFragment newInstance(ArrayList<GroupTopic> topics)
    {
        GroupTopicsFragment groupTopicsFragment = new GroupTopicsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(FRAGMENT_ARGUMENT_TOPIC_LIST, topics);
        groupTopicsFragment.setArguments(bundle);

        return groupTopicsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        topics = getArguments().getParcelableArrayList(FRAGMENT_ARGUMENT_TOPIC_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        topicsListView = (ListView) rootView.findViewById(android.R.id.list);

        // Each new view needs its own adapter. Clearing the field makes onTopicsLoaded build an
        // adapter and attach it to the new list view, instead of notifying an adapter that belongs
        // to a destroyed view.
        adapter = null;

        onTopicsLoaded(topics);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The position indexes the adapter's data, so the tapped row maps to the topic shown in
        // it.
        GroupTopic groupTopic = (GroupTopic)adapter.getItem(position);
        getGroupResourcesParentFragment().requestResources(groupTopic.getId());
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_group_topics;
    }

    @Override
    protected int getSwipeRefreshLayoutId()
    {
        return R.id.group_topics_fragment_swipe_refresh_layout;
    }


    @Override
    protected ProgressBar getSavingProgressBar()
    {
        return null;
    }

    @Override
    protected View getNewFolderView()
    {
        return null;
    }

    @Override
    protected EditText getNewFolderEditText()
    {
        return null;
    }

    @Override
    public void onAddOptionSelected()
    {

    }

    @Override
    protected ListView getFoldersListView()
    {
        return topicsListView;
    }

    @Override
    protected View getListItemBeingEdited()
    {
        return null;
    }

    @Override
    protected int getListItemNameTextViewResourceId()
    {
        return 0;
    }

    @Override
    protected int getListItemNameEditTextResourceId()
    {
        return 0;
    }

    @Override
    protected String getTrackingLabel()
    {
        return "Group Topics";
    }

    @Override
    public void onRefreshRequested()
    {
        getGroupResourcesParentFragment().requestTopics();
    }

    public void onTopicsLoaded(ArrayList<GroupTopic> groupTopics)
    {
        this.topics = groupTopics;

        // On the first call after onCreateView this creates and attaches the adapter; later calls
        // only ask the attached adapter to redraw.
        if (adapter == null)
        {
            adapter = new GroupTopicAdapter(LayoutInflater.from(getParentActivity()), topics);
            getFoldersListView().setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }

        // Stops any refresh spinner once topics are shown, whether the call came from onCreateView
        // or from a parent refresh.
        cancelLoadingIndicators();
    }

    private GroupResourcesParentFragment getGroupResourcesParentFragment()
    {
        // Casts the parent fragment, so hosting this fragment in any other parent type throws
        // ClassCastException here.
        return ((GroupResourcesParentFragment) getParentFragment());
    }
}
