/*
 * Binds onboarding subjects to editable list rows and reports edits and deletions to a
 * SubjectUpdateListener by position. The first getView for a position builds a pair of text
 * watchers and stores them in a map. Every call fills the fields from the Subject before attaching
 * the watchers, so filling a row does not echo back as an update. Existing subjects show a
 * read-only name, while new ones get an editable name and a delete button behind a yes/no dialog.
 * clearTextWatchers empties the map, so the next getView builds new watchers.
 */
package com.obdevan.android.library.fragments.onboarding.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.fragments.onboarding.SubjectUpdateListener;
import com.obdevan.android.library.model.onboarding.Subject;
import com.obdevan.android.library.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Subject> subjects;
    private SubjectUpdateListener subjectUpdateListener;
    /**
     * Maps a list position to the watchers made the first time that position was drawn; entries
     * stay until clearTextWatchers runs.
     */
    private Map<Integer, TextWatcherGroup> positionTextWatcherMap;

    public SubjectAdapter(Context context, ArrayList<Subject> subjects, SubjectUpdateListener subjectUpdateListener) {
        this.context = context;
        this.subjects = subjects;
        this.subjectUpdateListener = subjectUpdateListener;
        positionTextWatcherMap = new HashMap<Integer, TextWatcherGroup>();
    }

    @Override
    public int getCount() {
        return subjects != null ? subjects.size() : 0;
    }

    @Override
    public Subject getItem(int position) {
        return subjects.get(position);
        }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSubjects(ArrayList<Subject> subjects) {
        // Only swaps the backing list. It neither notifies observers nor clears the watcher map,
        // so watchers keyed by old positions stay in place.
        this.subjects = subjects;
    }

    public void clearTextWatchers() {
        // Detaches each group's watchers from the EditTexts recorded when that group was created,
        // then replaces the map so the next getView for any position builds a new group.
        for (Map.Entry<Integer, TextWatcherGroup> entry : positionTextWatcherMap.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                TextWatcher textWatcher = entry.getValue().getNameTextWatcher();
                entry.getValue().getNameEditText().removeTextChangedListener(textWatcher);
                entry.getValue().getExamLevelEditText().removeTextChangedListener(entry.getValue().getExamLevelTextWatcher());
                }
            }

        positionTextWatcherMap = new HashMap<Integer, TextWatcherGroup>();
        }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.list_item_onboarding_subject, null);
        row.setVisibility(View.VISIBLE);
        Subject subject = getItem(position);
        TextView nameTextView = (TextView) row.findViewById(R.id.onboarding_subject_list_item_name_text_view);
        final EditText nameEditText = (EditText) row.findViewById(R.id.onboarding_subject_list_item_name_edit_text);
        EditText examLevelEditText = (EditText) row.findViewById(R.id.onboarding_subject_list_item_exam_level_edit_text);
        ImageView buttonImageView = (ImageView) row.findViewById(R.id.onboarding_subject_list_item_button);

        if (!positionTextWatcherMap.containsKey(position)) {
            // The watchers close over the nameEditText of the row being built now. Both read the
            // position from that field's tag when the text changes, so the tag set below decides
            // which subject receives the update.
            TextWatcherGroup textWatcherGroup = new TextWatcherGroup(nameEditText, examLevelEditText, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = (int) nameEditText.getTag();
                    subjectUpdateListener.onSubjectNameUpdated(position, s.toString());
                }
            }, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The exam level watcher also reads its position from the name field's tag,
                    // not from the exam level field.
                    int position = (int) nameEditText.getTag();
                    subjectUpdateListener.onSubjectExamLevelUpdated(position, s.toString());
                }
            });
            positionTextWatcherMap.put(position, textWatcherGroup);
        } else {
            // unregister
            nameEditText.removeTextChangedListener(positionTextWatcherMap.get(position).getNameTextWatcher());
            examLevelEditText.removeTextChangedListener(positionTextWatcherMap.get(position).getExamLevelTextWatcher());
        }

        // Tagging the field with the position lets the watchers, which hold only the field, map a
        // text change back to a subject index.
        nameEditText.setTag(Integer.valueOf(position));
        // Existing subjects show the name as read-only text and hide the edit field and delete
        // button; other subjects show the edit field and the delete button.
        if(subject.isExisting()) {
            nameTextView.setText(subject.getName());
            nameTextView.setVisibility(View.VISIBLE);
            nameEditText.setVisibility(View.GONE);
            buttonImageView.setVisibility(View.GONE);
        } else {
            nameTextView.setVisibility(View.GONE);
            nameEditText.setVisibility(View.VISIBLE);
            buttonImageView.setVisibility(View.VISIBLE);
            buttonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.showDialogWithOptions(context, R.string.delete_subject_dialog_title, R.string.onboarding_delete_subject_dialog_message, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Uses the position passed to this getView call, captured when the
                            // click listener was made.
                            subjectUpdateListener.onSubjectDeleted(position);
                    }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing no only closes the dialog; the subject stays.
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        // The fields are filled before the watchers are attached, so these setText calls do not
        // reach the listener as edits.
        nameEditText.setText(subject.getName());
        examLevelEditText.setText(subject.getExamLevel());
        // The watchers come from the map entry for this position, which the block above created if
        // it was missing.
        nameEditText.addTextChangedListener(positionTextWatcherMap.get(position).getNameTextWatcher());
        examLevelEditText.addTextChangedListener(positionTextWatcherMap.get(position).getExamLevelTextWatcher());

        return row;
    }

    /**
     * Keeps both EditTexts together with their watchers, so clearTextWatchers can detach each
     * watcher from the field it was made with.
     */
    private class TextWatcherGroup {
        private EditText nameEditText;
        private EditText examLevelEditText;
        private TextWatcher nameTextWatcher;
        private TextWatcher examLevelTextWatcher;

        public TextWatcherGroup(EditText nameEditText, EditText examLevelEditText, TextWatcher nameTextWatcher, TextWatcher examLevelTextWatcher) {
            this.nameEditText = nameEditText;
            this.examLevelEditText = examLevelEditText;
            this.nameTextWatcher = nameTextWatcher;
            this.examLevelTextWatcher = examLevelTextWatcher;
        }


        public EditText getNameEditText() {
            return nameEditText;
        }

        public EditText getExamLevelEditText() {
            return examLevelEditText;
        }

        public TextWatcher getNameTextWatcher() {
            return nameTextWatcher;
        }

        public TextWatcher getExamLevelTextWatcher() {
            return examLevelTextWatcher;
        }
    }

}
