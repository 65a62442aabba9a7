/*
 * Shows the folders of the subject held by the hosting pin-location activity and hands a tapped
 * folder back to that activity. onAttach stores the activity reference that every later callback
 * reads, so attaching to any other activity fails at once with a ClassCastException. A refresh
 * request asks the activity to fetch subjects, while refresh rebuilds the list from whatever
 * subject the activity holds at that moment.
 */
package com.obdevan.android.library.fragments.resource;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.pin.ChoosePinLocationActivity;
import com.obdevan.android.library.utilities.TopicListAdapter;

public class ChooseTopicFragment extends BaseTopicFragment {


    //
    // PRIVATE VARIABLES
    //
    private ChoosePinLocationActivity activity;
    private BaseAdapter adapter;



    //
    // FRAGMENT LIFECYCLE METHODS
    //
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing here keeps later errors out of onResume, onListItemClick and getCurrentSubject,
        // which all use this field without checks.
        if (activity instanceof ChoosePinLocationActivity) {
            this.activity = (ChoosePinLocationActivity) activity;
        }
        else {
            throw new ClassCastException(String.format("The parent activity does not implement %s.",
                    ChoosePinLocationActivity.class.getSimpleName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first so that refresh below has a folders list view to fill.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Refresh
        refresh();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking
        trackScreen("Pin - Choose Topic Screen");

        // Inform the activity of the current fragment and change the title
        activity.setCurrentFragment(this);
        activity.setTitle(R.string.choose_topic_dialog_title);
    }



    //
    // LIST VIEW ITEM CLICK LISTENER
    //
    @Override
    public void onListItemClick(ListView list, View item, int position, long id) {
        super.onListItemClick(list, item, position, id);

        // Forward the result
        Folder topic = (Folder) adapter.getItem(position);
        // The item is cast to Folder because the adapter is built from the subject's folders.
        activity.onTopicSelected(topic);
    }



    //
    // PUBLIC METHODS
    //
    @Override
    public void onRefreshRequested() {
        activity.requestSubjects();
    }

    @Override
    public void refresh() {
        // With no subject yet, the list keeps whatever adapter it already had, and a later refresh
        // fills it once the activity holds a subject.
        if (getCurrentSubject() != null) {
            // A new adapter is built on each refresh, so the list shows the subject's current
            // folders, and this fragment is passed as the adapter's last argument.
            adapter = new TopicListAdapter(
                    LayoutInflater.from(activity),
                    getActivity(),
                    getCurrentSubject().getFolders(),
                    getOverflowMenuItems(),
                    this);
            getFoldersListView().setAdapter(adapter);
        }
    }



    //
    // BASE TOPIC FRAGMENT ABSTRACT METHOD IMPLEMENTATION
    //
    @Override
    protected String getTrackingLabel() {
        return "Pin - Choose Topic";
    }

    @Override
    protected Subject getCurrentSubject() {
        return activity.getCurrentSubject();
    }

}
