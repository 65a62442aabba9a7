/*
 * Shows poll results. Each row gets the choice text, its share of totalVotes as a rounded
 * percentage and a progress value, a singular or plural vote count label, and a marker on the
 * choice whose id equals pollVoteChoiceId. Percentages are computed at bind time from the shared
 * totalVotes field, so setTotalVotes affects only rows bound afterwards. The choices list is held
 * by reference and edited in place by add, remove and clear, with a notification per item.
 */
package com.valrevex.android.groups.poll.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.activityfeed.PollChoice;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PollChoiceResultAdapter extends RecyclerView.Adapter<PollChoiceResultAdapter.PollChoiceResultViewHolder> {

    private ArrayList<PollChoice> choices;
    private Context context;
    private int totalVotes;
    /**
     * Only the row whose choice id equals this value shows the voted icon.
     */
    private int pollVoteChoiceId = -1;

    public class PollChoiceResultViewHolder extends RecyclerView.ViewHolder {

        TextView choiceTextView;
        ProgressBar votesProgressBar;
        TextView votePercentageTextView;
        TextView votesTextView;
        ImageView votedImageView;

        public PollChoiceResultViewHolder(View itemView) {
            super(itemView);
            choiceTextView = (TextView) itemView.findViewById(R.id.poll_choice_result_list_item_choice_text_view);
            votesProgressBar = (ProgressBar) itemView.findViewById(R.id.poll_choice_result_list_item_votes_progress_bar);
            votePercentageTextView = (TextView) itemView.findViewById(R.id.poll_choice_result_list_item_vote_percentage_text_view);
            votesTextView = (TextView) itemView.findViewById(R.id.poll_choice_result_list_item_votes_text_view);
            votedImageView = (ImageView) itemView.findViewById(R.id.poll_choice_result_list_item_voted_image_view);
        }

        public void setData(PollChoice pollChoice) {

            choiceTextView.setText(pollChoice.getChoiceText());

            BigDecimal votePercentageRounded;

            // A zero or negative total skips the division, so every row shows 0 instead of a NaN
            // or infinite value that BigDecimal cannot hold.
            if (totalVotes > 0) {
                // Casting to double before dividing keeps the fraction; for example, 1 of 6 votes
                // gives 16.666... percent.
                BigDecimal votePercentage = new BigDecimal(((double) pollChoice.getChoiceVotes() / totalVotes) * 100);
                // HALF_UP rounding to one decimal place turns 16.666... into 16.7, while 12.5
                // stays 12.5.
                votePercentageRounded = votePercentage.setScale(1, BigDecimal.ROUND_HALF_UP);
            } else {
                votePercentageRounded = new BigDecimal(0);
            }

            // intValue truncates the decimal part, so 16.7 sets the bar to 16.
            votesProgressBar.setProgress(votePercentageRounded.intValue());

            votePercentageTextView.setText(String.format(context.getString(R.string.poll_percentage_label_format), votePercentageRounded.doubleValue()));

            String votes;
            // Exactly one vote uses the fixed singular string, while zero and every other count go
            // through the plural format.
            if (pollChoice.getChoiceVotes() == 1) {
                votes = context.getString(R.string.poll_number_of_votes_singular_label);
            } else {
                votes = String.format(context.getString(R.string.poll_number_of_votes_multiple_label_format), pollChoice.getChoiceVotes());
            }
            votesTextView.setText(votes);

            votedImageView.setVisibility(pollVoteChoiceId == pollChoice.getId() ? View.VISIBLE : View.GONE);

        }

    }

    public PollChoiceResultAdapter(Context context, ArrayList<PollChoice> choices, int totalVotes, int pollVoteChoiceId) {
        this.context = context;
        this.choices = choices;
        this.totalVotes = totalVotes;
        this.pollVoteChoiceId = pollVoteChoiceId;
    }

    public ArrayList<PollChoice> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<PollChoice> choices) {
        clear();
        addAll(choices);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<PollChoice> choices) {
        for (PollChoice choice : choices) {
            add(choice);
        }
    }

    private void add(PollChoice choice) {
        choices.add(choice);
        notifyItemInserted(choices.size() - 1);
    }

    private void remove(PollChoice choice) {
        int position = choices.indexOf(choice);

        if (position > -1) {
            choices.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Removes the head repeatedly, notifying position 0 each time until the list is empty.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public PollChoice getItem(int position) {
        return choices.get(position);
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        // Only stores the value and sends no notification, so rows must be rebound to show the new
        // percentages.
        this.totalVotes = totalVotes;
    }

    @Override
    public PollChoiceResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_poll_choice_result, parent, false);
        return new PollChoiceResultViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(PollChoiceResultViewHolder viewHolder, int position) {

        PollChoice pollChoice = choices.get(position);
        viewHolder.setData(pollChoice);

    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

}
