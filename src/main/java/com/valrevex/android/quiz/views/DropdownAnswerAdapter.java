package com.valrevex.android.quiz.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Answer;

import java.util.List;

/**
 * The possible answers of a drop-down question, one row each. Each row's text view shows the
 * answer and carries its id (an Integer) as its tag.
 */
public class DropdownAnswerAdapter extends ArrayAdapter<Answer> {

    private final LayoutInflater inflater;
    private final int layoutResourceId;

    public DropdownAnswerAdapter(Context context, int layoutResourceId, List<Answer> answers) {
        super(context, layoutResourceId, answers);
        // Rows are inflated from the given layout, which must contain
        // quiz_dropdown_answer_item_text_view.
        this.inflater = LayoutInflater.from(context);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // A recycled row keeps the last answer's text and tag, so both are set every time.
        Answer answer = getItem(position);
        TextView answerTextView = (TextView) row.findViewById(R.id.quiz_dropdown_answer_item_text_view);
        answerTextView.setText(answer.getAnswer());
        // Boxed as an Integer, so readers must cast the tag to Integer, not Long or String.
        answerTextView.setTag(Integer.valueOf(answer.getId()));

        return row;
    }
}
