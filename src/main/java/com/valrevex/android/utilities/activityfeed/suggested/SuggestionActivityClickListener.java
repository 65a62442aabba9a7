/*
 * Callbacks for taps on suggested items and their buttons, each given the tapped position.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

public interface SuggestionActivityClickListener {
	void onSuggestedResourceClick(int position);
	void onSuggestedFriendshipClick(int position);

	void onExistingFriendClick(int position);

	void onRequestToJoinButtonClick(int position);

	void onInviteSuggestedFriendButtonClick(int position);
}
