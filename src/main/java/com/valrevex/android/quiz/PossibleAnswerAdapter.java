/*
 * Supplies rows for a list of possible answers, each showing the answer text on a background
 * chosen by whether that answer is correct. The count and the items are read straight from the
 * list given to the constructor.
 */
package com.valrevex.android.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Answer;

import java.util.ArrayList;

public class PossibleAnswerAdapter extends ArrayAdapter<Answer> {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Answer> answers;

    public PossibleAnswerAdapter(Context context, int viewResourceId, ArrayList<Answer> answers) {
        super(context, viewResourceId, answers);

        this.context = context;
        this.answers = answers;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Answer getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.quiz_possible_answer_menu_item, null);
        Answer currentAnswer = getItem(position);

        TextView textView = (TextView) rowView.findViewById(R.id.quiz_possible_answer_menu_item_text_view);
        textView.setText(currentAnswer.getAnswer());

        int backgroundColor = currentAnswer.isCorrect() ? R.color.quiz_correct_background : R.color.quiz_incorrect_background;
        // The colour resource id is resolved to an actual colour value through the context's
        // resources.
        textView.setBackgroundColor(context.getResources().getColor(backgroundColor));

        return rowView;
    }

}
