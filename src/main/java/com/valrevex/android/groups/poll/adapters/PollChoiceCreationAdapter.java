/*
 * Binds editable poll choice strings into rows that have a drag handle, and reports edits and long
 * presses to callbacks. Touching a row's handle asks the drag helper to start dragging that
 * holder. setData stores the bound position as the EditText's tag, and a single TextWatcher per
 * EditText, kept in a map keyed by the view, reads that tag on each edit. One watcher therefore
 * serves whatever position the recycled view currently shows. clearTextWatchers detaches every
 * stored watcher and starts a fresh map.
 */
package com.valrevex.android.groups.poll.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrevex.android.R;
import com.valrevex.android.groups.poll.PollChoiceLongClickListener;
import com.valrevex.android.groups.poll.PollChoiceTextUpdateListener;
import com.obdevan.android.library.utilities.RecycleViewItemEventHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PollChoiceCreationAdapter extends RecyclerView.Adapter<PollChoiceCreationAdapter.PollChoiceViewHolder> {

    private ArrayList<String> choices;
    private RecycleViewItemEventHelper dragStartListener;
    /**
     * Keyed by EditText instance rather than by position, and holds at most one watcher per view,
     * so a recycled view is never given a second watcher.
     */
    private Map<EditText, TextWatcher> positionTextWatcherMap;
    private PollChoiceTextUpdateListener pollChoiceTextUpdateListener;
    private PollChoiceLongClickListener pollChoiceLongClickListener;

    public class PollChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        EditText choiceEditText;
        ImageView dragHandleImageView;

        public PollChoiceViewHolder(View itemView) {
            super(itemView);
            choiceEditText = (EditText) itemView.findViewById(R.id.poll_choice_new_list_item_choice_edit_text);
            dragHandleImageView = (ImageView) itemView.findViewById(R.id.poll_choice_new_list_item_drag_image_view);
            dragHandleImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Any touch event on the handle, including a plain down, starts the drag, and
                    // returning true consumes the event.
                    dragStartListener.onStartDrag(PollChoiceViewHolder.this);
                    return true;
                }
            });
            choiceEditText.setOnLongClickListener(this);
        }

        public void setData(final int position, String choiceText) {

            // One watcher per EditText; detach it while the recycled view is refilled
            if (!positionTextWatcherMap.containsKey(choiceEditText)) {

                positionTextWatcherMap.put(choiceEditText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The tag is read instead of the captured position, so an edit is reported
                        // for the row this view is bound to now.
                        int position = (int) choiceEditText.getTag();
                        String choiceString = editable.toString();
                        pollChoiceTextUpdateListener.onPollChoiceTextUpdated(position, choiceString);
                    }
                });

            } else {
                // Detaching before setText keeps the programmatic refill from firing
                // afterTextChanged and reporting the bound text as a user edit.
                choiceEditText.removeTextChangedListener(positionTextWatcherMap.get(choiceEditText));
            }

            choiceEditText.setText(choiceText);
            // Both the watcher and onLongClick unbox this tag to an int, so it has to be set on
            // every bind.
            choiceEditText.setTag(position);
            choiceEditText.addTextChangedListener(positionTextWatcherMap.get(choiceEditText));
        }

        @Override
        public boolean onLongClick(View view) {
            if (pollChoiceLongClickListener != null) {
                EditText editText = (EditText) view;
                int position = (int) editText.getTag();
                pollChoiceLongClickListener.onPollChoiceLongClick(position, editText.getText().toString(), editText);
            }
            // Returns true even when there is no listener, so the long press is always consumed.
            return true;
        }
    }

    public PollChoiceCreationAdapter(ArrayList<String> choices, RecycleViewItemEventHelper dragStartListener,
                                     PollChoiceTextUpdateListener pollChoiceTextUpdateListener,
                                     PollChoiceLongClickListener pollChoiceLongClickListener) {
        this.choices = choices;
        this.dragStartListener = dragStartListener;
        this.pollChoiceTextUpdateListener = pollChoiceTextUpdateListener;
        this.pollChoiceLongClickListener = pollChoiceLongClickListener;
        positionTextWatcherMap = new HashMap<EditText, TextWatcher>();
    }

    @Override
    public PollChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_poll_choice_new, parent, false);
        return new PollChoiceViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(PollChoiceViewHolder holder, int position) {

        String choice = choices.get(position);
        // The adapter position is passed so that setData can record it as the view's tag.
        holder.setData(position, choice);

    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    public void clearTextWatchers() {
        for (Map.Entry<EditText, TextWatcher> entry : positionTextWatcherMap.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                entry.getKey().removeTextChangedListener(entry.getValue());
            }
        }
        // The map is replaced rather than cleared, so any view bound afterwards gets a new watcher
        // on its next setData.
        positionTextWatcherMap = new HashMap<EditText, TextWatcher>();
    }

}
