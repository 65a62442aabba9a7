/*
 * Shows one suggested study aid: it stores the activity id as the row tag, picks a type icon from
 * the activity type and sets the title. A tap on the row reads that id back from the tag and
 * passes it to the click listener.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.suggestions.StudyAidActivity;

public class IndividualStudyAidViewHolder
	extends IndividualSuggestionViewHolder<StudyAidActivity> {

	@BindView (R.id.study_aid_mini_view_type_image_view) ImageView typeImageView;
	@BindView (R.id.study_aid_mini_view_title_text_view) TextView titleTextView;

	public IndividualStudyAidViewHolder(View view, SuggestionActivityClickListener suggestionActivityClickListener) {
		super(view, suggestionActivityClickListener);
	}

	public void setData(Context context, StudyAidActivity activity) {

		super.setData(context, activity);

		// The int id is stored boxed as the tag, which is why onClick can cast it straight back to
		// int.
		itemView.setTag(activity.getId());

		typeImageView.setImageDrawable(StudyAidListing.getTypeIcon(context, activity.getType()));

		titleTextView.setText(activity.getSafeTitle(context));
	}

	/**
	 * Needs setData to have run on this row so the tag holds the id, and a non-null listener.
	 */
	@Override public void onClick(View view) {
		getSuggestionActivityClickListener().onSuggestedResourceClick((int) view.getTag());
	}
}
