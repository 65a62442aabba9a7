/*
 * Lets the user pick one poll choice and submit a vote through the parent PollActivity. The
 * choices are bound to a PollChoiceAdapter that reports selections back through
 * onPollChoiceSelected, which enables or disables the vote button. A click with a selection
 * disables the button, shows the progress bar and asks the activity to vote by choice id. The
 * activity's result then comes in through onVoteSuccessful or onVoteFailed, and both hide the
 * progress bar again.
 */
package com.valrevex.android.groups.poll.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.groups.poll.PollChoiceSelectedListener;
import com.valrevex.android.groups.poll.adapters.PollChoiceAdapter;
import com.obdevan.android.library.model.activityfeed.PollChoice;
import com.obdevan.android.library.utilities.DialogHelper;

public class DoPollFragment extends BasePollFragment implements PollChoiceSelectedListener {

    private PollChoiceAdapter adapter;

    private RecyclerView choiceRecyclerView;

    private TextView choiceValidationTextView;

    private Button voteButton;

    private ProgressBar progressBar;

    public DoPollFragment() {
        // Required empty public constructor
    }

    public static DoPollFragment newInstance() {
        return new DoPollFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        choiceRecyclerView = (RecyclerView) rootView.findViewById(R.id.poll_do_fragment_choice_recycler_view);
        choiceRecyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        choiceRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the poll's choice list and this fragment as its selection listener; the
        // click handler later indexes that same poll list with the adapter's position.
        adapter = new PollChoiceAdapter(getPoll().getPollChoices(), this);
        choiceRecyclerView.setAdapter(adapter);

        choiceValidationTextView = (TextView) rootView.findViewById(R.id.poll_do_fragment_choice_validation_text_view);
        choiceValidationTextView.setVisibility(View.GONE);

        voteButton = (Button) rootView.findViewById(R.id.poll_do_fragment_vote_button);

        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View voteButton) {
                voteButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // A negative position means nothing is selected, so the validation label is shown
                // instead of voting.
                int pollChoiceIndex = adapter.getSelectedPosition();

                if (pollChoiceIndex >= 0) {
                    choiceValidationTextView.setVisibility(View.GONE);

                    // Adapter position maps straight to the poll's choice index, so both lists
                    // must keep the same order.
                    PollChoice pollChoice = getPoll().getPollChoices().get(pollChoiceIndex);

                    getParentActivity().vote(pollChoice.getId());
                } else {
                    choiceValidationTextView.setText(R.string.poll_make_a_choice_label);
                    choiceValidationTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Assigned after the click listener is set; the handler reads the field only at click
        // time, when it is already set.
        progressBar = (ProgressBar) rootView.findViewById(R.id.poll_fragment_progress_bar);
        progressBar.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Do Poll Screen");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_do_poll;
    }

    @Override
    public void refreshFragment() {
        // Replaces the adapter's choices with the poll's current list, then redraws every row.
        adapter.setChoices(getPoll().getPollChoices());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPollChoiceSelected(int position) {
        // Positions 0 and above enable voting; any negative position disables it.
        voteButton.setEnabled(position >= 0 ? true : false);
    }

    /**
     * Only the progress bar is hidden; the vote button stays disabled after a success.
     */
    public void onVoteSuccessful() {
        progressBar.setVisibility(View.GONE);
    }

    public void onVoteFailed() {
        // Re-enabling the button lets the user try the same vote again.
        voteButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);

        DialogHelper.showToast(getParentActivity(), R.string.poll_vote_failed_message);
    }
}
