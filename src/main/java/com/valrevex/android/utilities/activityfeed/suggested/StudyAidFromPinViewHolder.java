/*
 * Supplies the friends-pinning title string id through getTitleResourceId and otherwise only
 * passes its constructor arguments to SuggestedStudyAidViewHolder.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.view.View;

import com.valrevex.android.R;

public class StudyAidFromPinViewHolder extends SuggestedStudyAidViewHolder {

	public StudyAidFromPinViewHolder(View itemView, SuggestionActivityClickListener suggestionActivityClickListener, DismissSuggestionListener dismissSuggestionListener) {
		super(itemView, suggestionActivityClickListener, dismissSuggestionListener);
	}

	@Override protected int getTitleResourceId() {
		return R.string.suggestions_your_friends_pinning_title;
	}
}
