/*
 * Shows each poll choice's result in a vertical list, built from the poll's choices, its voter
 * total and the current user's choice id. The id is stored in the fragment's arguments Bundle, so
 * it is still there when the framework re-creates the fragment. refreshFragment pushes new choices
 * and a new voter total from the parent activity's poll into the same adapter.
 */
package com.valrevex.android.groups.poll.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.valrevex.android.groups.poll.adapters.PollChoiceResultAdapter;
import com.obdevan.android.library.model.activityfeed.PollChoice;

import java.util.ArrayList;

public class PollResultsFragment extends BasePollFragment {

    private static final String CURRENT_USER_CHOICE_ID = "CURRENT_USER_CHOICE_ID";

    private PollChoiceResultAdapter adapter;

    private RecyclerView choiceRecyclerView;

    private ArrayList<PollChoice> choices;

    public PollResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the bare constructor, because onCreateView reads getArguments()
     * and would get null without the Bundle set here.
     */
    public static PollResultsFragment newInstance(int currentUserChoiceId) {
        PollResultsFragment pollResultsFragment = new PollResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(CURRENT_USER_CHOICE_ID, currentUserChoiceId);
        pollResultsFragment.setArguments(arguments);

        return pollResultsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Falls back to -1 only when the key is missing from the arguments.
        int currentUserChoice = getArguments().getInt(CURRENT_USER_CHOICE_ID, -1);

        choiceRecyclerView = (RecyclerView) rootView.findViewById(R.id.poll_results_fragment_recycler_view);
        choiceRecyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        choiceRecyclerView.setLayoutManager(layoutManager);
        // The adapter also takes the activity as its context, along with the voter total at
        // creation time.
        adapter = new PollChoiceResultAdapter(getParentActivity(), getPoll().getPollChoices(), getPoll().getNumberOfVoters(), currentUserChoice);
        choiceRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Poll Results Screen");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_poll_results;
    }

    @Override
    public void refreshFragment() {
        adapter.setChoices(getPoll().getPollChoices());
        // Both values are replaced before the single notify, so the rows are redrawn from a
        // matching pair of choices and total.
        adapter.setTotalVotes(getPoll().getNumberOfVoters());
        adapter.notifyDataSetChanged();
    }
}
