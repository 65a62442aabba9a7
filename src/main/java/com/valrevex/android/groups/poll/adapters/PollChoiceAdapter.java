/*
 * Binds a list of poll choices into single-select rows and tracks which one is chosen. Each view
 * holder's click handler redraws the old and new selected rows through notifyItemChanged, stores
 * the clicked layout position in the shared selectedPosition field and reports it to the listener.
 * onBindViewHolder then marks only that row as selected. The list passed to the constructor is
 * held by reference, and add, remove and clear edit it in place with a notification per item.
 */
package com.valrevex.android.groups.poll.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.groups.poll.PollChoiceSelectedListener;
import com.obdevan.android.library.model.activityfeed.PollChoice;

import java.util.ArrayList;

public class PollChoiceAdapter extends RecyclerView.Adapter<PollChoiceAdapter.PollChoiceViewHolder> {

    private ArrayList<PollChoice> choices;
    private PollChoiceSelectedListener pollChoiceSelectedListener;
    /**
     * -1 means nothing is selected; clear() sets it back to -1.
     */
    private int selectedPosition = -1;

    public class PollChoiceViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        public PollChoiceViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.poll_choice_list_item_selected_image_view);
            textView = (TextView) itemView.findViewById(R.id.poll_choice_list_item_choice_text_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remove selected state from previous position
                    PollChoiceAdapter.this.notifyItemChanged(selectedPosition);

                    // getLayoutPosition gives the row as currently laid out, so the stored index
                    // matches what the user tapped.
                    selectedPosition = PollChoiceViewHolder.this.getLayoutPosition();

                    // Show selected state on current selected item
                    PollChoiceAdapter.this.notifyItemChanged(selectedPosition);

                    // Notify listener
                    pollChoiceSelectedListener.onPollChoiceSelected(selectedPosition);
                }
            });
        }

        public void setData(PollChoice pollChoice) {
            textView.setText(pollChoice.getChoiceText());
        }

    }

    public PollChoiceAdapter(ArrayList<PollChoice> choices, PollChoiceSelectedListener pollChoiceSelectedListener) {
        this.choices = choices;
        this.pollChoiceSelectedListener = pollChoiceSelectedListener;
    }

    public ArrayList<PollChoice> getChoices() {
        return choices;
    }

    /**
     * Replaces the contents in place: clear empties the held list and resets the selection to -1,
     * addAll appends each new item, and notifyDataSetChanged then rebinds every row.
     */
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

    /**
     * Appends at the end, so the inserted index is the new size minus one; for example, a list of
     * 3 grows to 4 and position 3 is notified.
     */
    private void add(PollChoice choice) {
        choices.add(choice);
        notifyItemInserted(choices.size() - 1);
    }

    private void remove(PollChoice choice) {
        // indexOf matches by equals and returns -1 when the item is absent, in which case nothing
        // is removed or notified.
        int position = choices.indexOf(choice);

        if (position > -1) {
            choices.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Always removes the head, so each pass notifies position 0 until the list is empty.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
        selectedPosition = -1;
    }

    public PollChoice getItem(int position) {
        return choices.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public PollChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_poll_choice, parent, false);
        return new PollChoiceViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(PollChoiceViewHolder holder, int position) {

        // Set selected state for current position
        holder.itemView.setSelected((position == selectedPosition));

        PollChoice pollChoice = choices.get(position);
        holder.setData(pollChoice);

    }

    @Override
    public int getItemCount() {
        return choices != null ? choices.size() : 0;
    }

}
