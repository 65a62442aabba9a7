package com.valrevex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.BaseListFragment;
import com.obdevan.android.library.fragments.resource.BaseSubjectFragment;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.utilities.SubjectListAdapter;

import java.util.ArrayList;

/**
 * Top-level list of subjects. The adapter, subjects list and empty message are static so
 * refreshListView can update them when the activity's load finishes.
 */
public class SubjectsFragment extends BaseSubjectFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static TextView emptyMessage;
    public static SubjectListAdapter adapter;
    private HomeActivity activity;
    private static String TITLE;
    private ProgressBar progressBar;
    View fab;
    public static ArrayList<Subject> subjects;

    /**
     * Create an instance of a subjects fragment.
     *
     * @return The instance of this {@link com.valrevex.android.fragments.SubjectsFragment} with its arguments already set.
     */
    public static SubjectsFragment newInstance(String mSubjectTitle, int position) {
        SubjectsFragment fragment = new SubjectsFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putString("TITLE", mSubjectTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so the title is shared by every instance and set from the title resource, not
        // from the TITLE argument.
        TITLE = getString(getTitleResourceId());
        activity = (HomeActivity) getParentActivity();
    }

    @Override
    protected String getTrackingLabel() {
        return "Subjects";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        emptyMessage = (TextView) rootView.findViewById(R.id.empty_message);
        progressBar = (ProgressBar) rootView.findViewById(R.id.subjects_fragment_progress_bar);
        activity.setmTitle(TITLE);

        // Null means the subjects have not loaded yet. The progress bar stays visible until
        // cancelLoadingIndicators or a refresh.
        subjects = activity.getSubjects();

        progressBar.setVisibility(subjects == null ? View.VISIBLE : View.GONE);
        // Going back to the top level clears the selection, so the lower fragments start with no
        // subject or topic.
        activity.setCurrentSubject(null);
        activity.setCurrentTopic(null);

        //create the list adapter and share it with the activity
        adapter = new SubjectListAdapter(inflater, activity, subjects, getOverflowMenuItems(), this);
        activity.setSubjectsAdapter(adapter);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();

        Log.d("SubjectsFragment.onCreateView", String.format("Adapter initialised with %s subjects.", adapter.getSubjects() != null ? adapter.getSubjects().size() : "NULL"));

        //show the empty message if the subjects have loaded but there are none
        if (subjects != null && adapter.getSubjects().size() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    View snackbarView;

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
        getParentActivity().setSnackbarView(fab);

        //For responsive actionbar items
        getParentActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public BaseHomeActivity getParentActivity() {
        return (BaseHomeActivity) super.getParentActivity();
    }

    @Override
    public void onListItemClick(ListView listView, View v, final int position, long id) {
        Subject subject = adapter.getItem(position);
        this.activity.setCurrentSubject(subject);
        Bundle args = new Bundle();
        BaseListFragment fragment;
        String tag;

        // If this is the default subject, let's go straight to the study aids, otherwise go to selected subject's topics...
        if (subject.isDefault()) {
            // We selected the default subject, so lets see the study aids in its default topic
            Log.d("SubjectsFragment.onListItemClick", "Default subject selected, showing study aids in its default topic...");

            // The default subject must have at least one folder. The first folder counts as its
            // default topic, and an empty subject throws.
            Folder topic = null;
            // Find the default topic
            if (subject.getFolders() != null && !subject.getFolders().isEmpty()) {
                topic = subject.getFolders().get(0);
            }
            if (topic == null)
                throw new ObdeVanException(String.format("The default subject %s (%s) did not have any topics.", subject.getId(), subject.getName()));

            // Set the current topic
            activity.setCurrentTopic(topic);

            // Create a new resources fragment and set its topic name
            fragment = ResourcesFragment.newInstance(topic.getName(), true);
            tag = "ResourcesFragment";
        } else {
            // We selected a non-default subject, so lets go to its topics
            args.putString("SUBJECT", subject.getName());
            //a fixed section number marks the fragment as opened from the subjects list
            args.putInt(ARG_SECTION_NUMBER, 100);

            // Create a new topics list fragment and pass it some arguments
            fragment = new TopicsFragment();
            fragment.setArguments(args);
            tag = "TopicsFragment";
        }

        activity.openLowerLevelFragment(fragment, tag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(getArguments().getInt(
                ARG_SECTION_NUMBER));
    }

    @Override
    public void cancelLoadingIndicators() {
        super.cancelLoadingIndicators();
        //hides the progress bar
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Refresh the subjects list view with its new items.
     *
     * @param context The context.
     * @param items The new items.
     */
    public static void refreshListView(Context context, ArrayList<Subject> items) {
        Log.d("SubjectsFragment.refreshListView", String.format("Refreshing ListView with %s subjects.", items.size()));

        // Remove all from the list
        if (subjects == null)
            subjects = new ArrayList<Subject>();
        subjects.clear();

        // Add them all back in
        subjects.addAll(items);

        // Update the adapter's dataset
        adapter.setSubjects(subjects);
        if (adapter.getSubjects().size() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getTitleResourceId() {
        return R.string.fragment_subjects_title;
    }

    @Override
    public void onRefreshRequested() {
        activity.requestSubjects();
    }
}
