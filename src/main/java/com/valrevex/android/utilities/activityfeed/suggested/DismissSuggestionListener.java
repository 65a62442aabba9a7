/*
 * Callback reporting a dismissed suggestion with its id, name, type, friend flag, reason string
 * and whether to remove it.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

public interface DismissSuggestionListener {
    void onSuggestionDismissed(int suggestionId, String suggestionName, int suggestionType, boolean isFriend,
                               String reason, boolean shouldRemoveSuggestion);
}
