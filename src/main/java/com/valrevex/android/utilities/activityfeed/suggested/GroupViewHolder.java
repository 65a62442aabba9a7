/*
 * Suggestion holder for group suggestions; it hands both listeners straight to SuggestedViewHolder
 * and only supplies the string resource shown as its title.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.view.View;

import com.valrevex.android.R;
import com.obdevan.android.library.model.suggestions.GroupSuggestion;

public class GroupViewHolder extends SuggestedViewHolder<GroupSuggestion> {

    public GroupViewHolder(View itemView, SuggestionActivityClickListener suggestionActivityClickListener,
                           DismissSuggestionListener dismissSuggestionListener) {
        super(itemView, suggestionActivityClickListener, dismissSuggestionListener);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.suggestions_groups_suggested_title;
    }
}
