/*
 * Suggestion holder for friendship suggestions; it passes both listeners unchanged to
 * SuggestedViewHolder and adds nothing but the string resource used as its title.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.view.View;

import com.valrevex.android.R;
import com.obdevan.android.library.model.suggestions.FriendshipSuggestion;

public class FriendshipViewHolder extends SuggestedViewHolder<FriendshipSuggestion> {

    public FriendshipViewHolder(View itemView, SuggestionActivityClickListener suggestionActivityClickListener,
                                DismissSuggestionListener dismissSuggestionListener) {
        super(itemView, suggestionActivityClickListener, dismissSuggestionListener);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.suggestions_your_friends_growing_network_title;
    }
}
