/*
 * Lets the user create a new poll or edit one passed in the Intent, then returns the finished poll
 * to the caller. onCreate picks the mode and fills `poll` and `choices`. populateActivity then
 * binds the views and hands `choices` to the RecyclerView adapter. Every later edit changes
 * `choices` and then notifies the adapter: typing, adding, dragging and deleting. The end date
 * comes back from DatePickerActivity through onActivityResult and is written straight onto `poll`.
 * On save, validate runs first; buildPollObject or updatePollObject then copies the view state
 * onto `poll`, and it is returned with RESULT_OK.
 */
package com.valrevex.android.groups.poll;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.DatePickerActivity;
import com.valrevex.android.groups.poll.adapters.PollChoiceCreationAdapter;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.activityfeed.AttachedPoll;
import com.obdevan.android.library.model.activityfeed.PollChoice;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.RecycleViewItemEventHelper;
import com.obdevan.android.library.utilities.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CreatePollActivity extends BaseActivity implements RecycleViewItemEventHelper, AdapterView
        .OnItemLongClickListener, PollChoiceTextUpdateListener, PollChoiceLongClickListener {

    /**
     * Used both to read a poll to edit from the launching Intent and to return the saved poll. Its
     * value matches the key PollActivity reads its poll from.
     */
    public static final String INTENT_EXTRA_POLL = "POLL";

    /**
     * Matched in onActivityResult so that only the date picker's answer updates the end date.
     */
    private final int ACTIVITY_REQUEST_CODE_CHOOSE_END_DATE = 1;

    private AttachedPoll poll;
    /**
     * False when a poll arrived in the Intent; its only use is choosing the screen name tracked in
     * onResume.
     */
    private boolean creating = true;

    private SwitchCompat activeSwitch;
    private TextView endDateTextView;
    private TextView endDateValidationTextView;
    private EditText questionEditText;
    private TextView questionValidationTextView;

    private RecyclerView choiceRecyclerView;
    /**
     * Text of each choice in display order. It is passed to the adapter in populateActivity, and
     * the edit handlers change this list before notifying the adapter.
     */
    private ArrayList<String> choices;
    private PollChoiceCreationAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ItemTouchHelper itemTouchHelper;

    private TextView choiceValidationTextView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of the super call is ignored and true is always returned, so every menu item
        // counts as handled here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
    }

    /**
     * Shows a one-entry Delete menu anchored to the row's edit text. Choosing it removes the entry
     * at the position captured at long-press time and rebinds the whole list. Unlike
     * onPollChoiceLongClick, it applies no minimum choice count and tracks no event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        EditText choiceEditText = (EditText) view.findViewById(R.id.poll_choice_new_list_item_choice_edit_text);

        PopupMenu menu = new PopupMenu(this, choiceEditText);

        // Group 0, item id 1, order 0. The click listener does not check the id because this is
        // the only entry.
        menu.getMenu().add(0, 1, 0, R.string.poll_menu_option_delete);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                choices.remove(position);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        menu.show();

        return true;
    }

    public void onEndDateClick(View view) {
        Intent datePickerIntent = new Intent(this, DatePickerActivity.class);
        datePickerIntent.putExtra("TITLE", getString(R.string.poll_choose_end_date));
        // poll.getEndDate() must be non-null here. For a new poll onCreate sets it to a week
        // ahead; an edited poll relies on the parceled value.
        datePickerIntent.putExtra("SELECTED_DATE", poll.getEndDate().getTime());
        datePickerIntent.putExtra("GA_SCREEN_NAME", "Choose Poll End Date Screen");
        // START_DATE is this moment plus one day; opened at 10:00 on the 5th, it is 10:00 on the
        // 6th. validate still separately rejects an end date before the moment of saving.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        datePickerIntent.putExtra("START_DATE", cal.getTime().getTime());

        startActivityForResult(datePickerIntent, ACTIVITY_REQUEST_CODE_CHOOSE_END_DATE);

        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    public void onAddChoiceClick(View view) {
        trackEvent("User", "Add Poll Choice", null);

        // The new row starts empty, so validate rejects it until the user types text into it.
        choices.add("");
        // Text watchers are cleared before each full rebind, here and in onItemMoved.
        adapter.clearTextWatchers();
        adapter.notifyDataSetChanged();

        // Focus the newly added choice once the list has been laid out again.
        ViewTreeObserver viewTreeObserver =  choiceRecyclerView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs on the next layout pass only,
                    // not on every later one.
                    choiceRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Takes the last attached child view. If there is none, nothing receives
                    // focus.
                    View listItem = choiceRecyclerView.getChildAt(choiceRecyclerView.getChildCount() - 1);
                    if (listItem != null) {
                        final EditText editText = (EditText) listItem.findViewById(R.id
                                        .poll_choice_new_list_item_choice_edit_text);
                        editText.requestFocus();
                    }
                }
            });
        }

    }

    public void onSaveButtonClick(View button) {
        if (validate()) {
            // A positive id means an existing poll, edited in place by updatePollObject. Otherwise
            // buildPollObject gives the poll a fresh choice list.
            if (poll.getId() > 0) {
                poll = updatePollObject();
            } else {
                poll = buildPollObject();
            }

            Intent resultIntent = new Intent();
            // The poll travels back as a parcelable extra. finish() adds the slide-out animation.
            resultIntent.putExtra(INTENT_EXTRA_POLL, poll);

            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        trackEvent("User", "Re-order Poll Choice", null);

        // Only the two entries are exchanged: moving 0 to 1 in ["A","B","C"] gives ["B","A","C"].
        // Returning true accepts the move.
        Collections.swap(choices, fromPosition, toPosition);

        adapter.clearTextWatchers();
        // The list is rebound in full rather than with a per-item move notification.
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onEndDrag() {

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onPollChoiceTextUpdated(int position, String pollChoiceText) {
        // Keeps `choices` in step with typing, so validate and the build and update methods read
        // choice text from the list, not from row views.
        choices.set(position, pollChoiceText);
    }

    @Override
    public void onPollChoiceLongClick(final int position, String choiceText, EditText choiceEditText) {
        // The menu is offered only with more than two choices, so a deletion always leaves at
        // least two. With three choices, one can be removed; with two, no menu appears.
        if (choices.size() > 2) {
            PopupMenu menu = new PopupMenu(this, choiceEditText);

            menu.getMenu().add(0, 1, 0, R.string.poll_menu_option_delete);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    trackEvent("User", "Delete Poll Choice", null);

                    choices.remove(position);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
            menu.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_poll);

        // Set the Toolbar as the Action Bar for this Activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Configure the Action Bar.
        UIUtils.configureActionBar(this, getString(R.string.poll_create_title));

        // Pull out some data from the Intent.
        Intent intent = getIntent();
        // The presence of this extra alone selects edit mode.
        if (intent.hasExtra(INTENT_EXTRA_POLL)) {
            creating = false;
            poll = intent.getParcelableExtra(INTENT_EXTRA_POLL);

            choices = new ArrayList<>();
            // Sorts by getPosition ascending, so `choices` follows the poll's stored order. The
            // comparator answers 1 or -1 only.
            Collections.sort(poll.getPollChoices(), new Comparator<PollChoice>() {
                @Override
                public int compare(PollChoice lhs, PollChoice rhs) {
                    return lhs.getPosition() > rhs.getPosition() ? 1 : -1;
                }
            });
            for (PollChoice choice : poll.getPollChoices()) {
                choices.add(choice.getChoiceText());
            }
        } else {
            creating = true;
            // Defaults for a new poll: active, ending one week from now, and two empty choices.
            // Created Monday at 09:00, it ends the next Monday at 09:00.
            poll = new AttachedPoll();
            poll.setActive(true);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            poll.setEndDate(calendar.getTime());

            choices = new ArrayList<>();
            choices.add("");
            choices.add("");
        }

        // Must run after `poll` and `choices` are set, because it reads both.
        populateActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen(creating ? "Create Poll Screen" : "Edit Poll Screen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_CHOOSE_END_DATE:
                switch (resultCode) {
                    // The date changes only for result code 1001 with a SELECTED_DATE extra. Any
                    // other result code leaves the end date and its label as they were.
                    case 1001:
                        if (data.hasExtra("SELECTED_DATE")) {
                            // The extra holds milliseconds since the epoch, the same form sent out
                            // in onEndDateClick.
                            Date selectedEndDate = new Date(data.getLongExtra("SELECTED_DATE", 0));
                            poll.setEndDate(selectedEndDate);
                            endDateTextView.setText(DateUtils.getLocaleFormattedDate(this, poll.getEndDate()));
                        }
                        break;
                }
                break;
        }
    }

    private void populateActivity() {
        activeSwitch = (SwitchCompat) findViewById(R.id.create_poll_activity_active_switch);
        activeSwitch.setChecked(poll.isActive());

        endDateTextView = (TextView) findViewById(R.id.create_poll_activity_end_date_value_text_view);
        endDateTextView.setText(DateUtils.getLocaleFormattedDate(this, poll.getEndDate()));
        endDateValidationTextView = (TextView) findViewById(R.id
                .create_poll_activity_end_date_validation_error_text_view);

        questionEditText = (EditText) findViewById(R.id.create_poll_activity_question_edit_text);
        questionEditText.setText(poll.getDescription());
        questionValidationTextView = (TextView) findViewById(R.id
                .create_poll_activity_question_validation_error_text_view);

        choiceRecyclerView = (RecyclerView) findViewById(R.id.create_poll_activity_choice_recycler_view);
        // The list's size changes as choices are added and removed.
        choiceRecyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        choiceRecyclerView.setLayoutManager(layoutManager);

        // The activity fills three listener arguments, matching the interfaces it implements.
        adapter = new PollChoiceCreationAdapter(choices, this, this, this);
        choiceRecyclerView.setAdapter(adapter);

        // Built with this activity as its event helper; onStartDrag passes row drags to it.
        itemTouchHelper = new ItemTouchHelper(new PollChoiceTouchHelper(this));
        itemTouchHelper.attachToRecyclerView(choiceRecyclerView);

        choiceValidationTextView = (TextView) findViewById(R.id
                .create_poll_activity_choice_validation_error_text_view);
    }

    /**
     * Validates the Poll inputted by the user.
     *
     * @return Whether or not the Poll is valid.
     */
    private boolean validate() {
        // All three checks run even after one fails, so every validation label is shown or hidden
        // in a single pass.
        boolean valid = true;

        if (poll.getEndDate() == null) {
            endDateValidationTextView.setText(R.string.poll_end_date_missing_label);
            endDateValidationTextView.setVisibility(View.VISIBLE);
            valid = false;
        } else if (poll.getEndDate().before(new Date())) {
            endDateValidationTextView.setText(R.string.poll_end_date_invalid_label);
            endDateValidationTextView.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            endDateValidationTextView.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty does not trim, so a question of only spaces passes.
        if (TextUtils.isEmpty(questionEditText.getText())) {
            questionValidationTextView.setText(R.string.poll_question_missing_label);
            questionValidationTextView.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            questionValidationTextView.setVisibility(View.GONE);
        }

        if (choices == null || choices.size() == 0) {
            choiceValidationTextView.setText(R.string.poll_choices_missing_label);
            choiceValidationTextView.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            // Empty choices are reported before duplicates: ["", ""] shows the empty-choices
            // message, not the duplicate one.
            if (doesEmptyChoiceExist()) {
                choiceValidationTextView.setText(R.string.poll_empty_choices_label);
                choiceValidationTextView.setVisibility(View.VISIBLE);
                valid = false;
            } else if (doDuplicateChoicesExist()) {
                choiceValidationTextView.setText(R.string.poll_duplicate_choices_label);
                choiceValidationTextView.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                choiceValidationTextView.setVisibility(View.GONE);
            }
        }

        return valid;
    }

    private boolean doesEmptyChoiceExist() {
        boolean emptyChoiceFound = false;

        for (String choice : choices) {
            // A choice holding only spaces is not empty here.
            if (TextUtils.isEmpty(choice)) {
                emptyChoiceFound = true;
                break;
            }
        }

        return emptyChoiceFound;
    }

    private boolean doDuplicateChoicesExist() {
        boolean duplicateFound = false;
        Set<String> choiceSet = new HashSet<>();

        for (String choice : choices) {
            // Matching is exact and case-sensitive: "Yes" and "yes" differ. For ["Yes","No","Yes"]
            // the loop stops at the third entry.
            if (choiceSet.contains(choice)) {
                duplicateFound = true;
                break;
            }

            choiceSet.add(choice);
        }

        return duplicateFound;
    }

    /**
     * Builds an {@link AttachedPoll} object from the inputted data in the Activity's View.
     *
     * @return An {@link AttachedPoll} object containing the inputted data.
     */
    private AttachedPoll buildPollObject() {
        // Reuses the poll from onCreate, so an end date set through the picker is already on it.
        poll.setActive(activeSwitch.isChecked());
        poll.setDescription(questionEditText.getText().toString());

        // Each choice is numbered from 1: ["Red","Blue"] becomes (1,"Red") and (2,"Blue").
        poll.setPollChoices(new ArrayList<PollChoice>());
        for (int i = 0; i < choices.size(); i++) {
            poll.getPollChoices().add(new PollChoice(i + 1, choices.get(i)));
        }

        return poll;
    }

    /**
     * Updates the {@link AttachedPoll} object of the Activity from the inputted data in the Activity's View.
     *
     * @return The {@link AttachedPoll} object of the Activity updated to the inputted recorded in the View.
     */
    private AttachedPoll updatePollObject() {
        poll.setActive(activeSwitch.isChecked());
        poll.setDescription(questionEditText.getText().toString());

        // Existing entries are matched by index and get only new text; extra list entries are
        // appended. A poll with 2 choices saved with 3 texts updates two entries and adds (3,
        // third text).
        for (int i = 0; i < choices.size(); i++) {

            if (i < poll.getPollChoices().size()) {
                poll.getPollChoices().get(i).setChoiceText(choices.get(i));
            } else {
                poll.getPollChoices().add(new PollChoice(i + 1, choices.get(i)));
            }
        }

        // Choices beyond the current list are flagged for deletion.
        if (poll.getPollChoices().size() > choices.size()) {
            // These entries stay in the list but are marked for removal. A poll with 4 choices
            // saved with 2 texts marks indexes 2 and 3 with "1".
            for (int i = choices.size(); i < poll.getPollChoices().size(); i++) {
                poll.getPollChoices().get(i).setDestroy("1");
            }
        }

        return poll;
    }
}
