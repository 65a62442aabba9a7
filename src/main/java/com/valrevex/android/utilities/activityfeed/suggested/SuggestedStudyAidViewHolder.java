/*
 * Fixes the suggestion model type to Suggestion for the study aid holders, and passes the click
 * and dismiss listeners unchanged to SuggestedViewHolder.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.view.View;

import com.obdevan.android.library.model.suggestions.Suggestion;

public abstract class SuggestedStudyAidViewHolder extends SuggestedViewHolder<Suggestion> {

	public SuggestedStudyAidViewHolder(View itemView, SuggestionActivityClickListener suggestionActivityClickListener,
									   DismissSuggestionListener dismissSuggestionListener) {
		super(itemView, suggestionActivityClickListener, dismissSuggestionListener);
	}
}
