/*
 * Callbacks that SuggestionService uses, one success and one failure callback for each of its two
 * requests: fetching suggestions and dismissing one.
 */
package com.obdevan.android.library.utilities.service;

import com.obdevan.android.library.model.suggestions.Suggestion;

import java.util.ArrayList;

public interface SuggestionServiceListener {
  void onGetSuggestionsSuccessful(ArrayList<Suggestion> suggestions);
  void onGetSuggestionsFailed();
  /**
   * Receives the list type given to dismissSuggestion, or null if it is absent from the response
   * Bundle.
   */
  void onDismissSuggestionSuccessful(String listType);
  void onDismissSuggestionFailed();
}
