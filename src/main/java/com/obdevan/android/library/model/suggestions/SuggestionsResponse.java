/*
 * Parses a suggestions response: the success and status flags, then each entry under
 * "suggestions". For each entry the "list_type" value picks the Suggestion subclass, and that
 * subclass builds the matching activity type. The array form and the single-object form run the
 * same dispatch.
 */
package com.obdevan.android.library.model.suggestions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionsResponse {
	private boolean success;
	private String status;
	private ArrayList<Suggestion> suggestions;

	public SuggestionsResponse(){}

	@SuppressWarnings("unchecked")
	public SuggestionsResponse(JSONObject json) {

		// optBoolean gives false when the key is missing.
		success = json.optBoolean("success");
		status = json.optString("status");
		suggestions = new ArrayList<Suggestion>();

		// "suggestions" may be an array or a single object. Non-object entries are skipped, and a
		// missing key leaves the list empty.
		JSONArray arraySuggestions = json.optJSONArray("suggestions");
		if (arraySuggestions != null) {
			for (int i = 0, size = arraySuggestions.length(); i < size; i++) {
				JSONObject item = arraySuggestions.optJSONObject(i);
				if (item != null) {
					// The checks are separate ifs, but the five constants differ, so at most one
					// matches. An unknown list type adds nothing; for example, "groups" adds
					// exactly one GroupSuggestion.
					String listType = item.optString("list_type");
					if (listType.equals(Suggestion.SUGGESTION_TYPE_STUDY_AID)) {
						suggestions.add(new StudyAidFromProfileSuggestion(item));
					}
					if (listType.equals(Suggestion.SUGGESTION_TYPE_PIN)) {
						suggestions.add(new StudyAidFromPinSuggestion(item));
					}
					if (listType.equals(Suggestion.SUGGESTION_TYPE_RATING)) {
						suggestions.add(new StudyAidFromRatingSuggestion(item));
					}
					if (listType.equals(Suggestion.SUGGESTION_TYPE_GROUPS)) {
						suggestions.add(new GroupSuggestion(item));
					}
					if (listType.equals(Suggestion.SUGGESTION_TYPE_FRIENDSHIP)) {
						suggestions.add(new FriendshipSuggestion(item));
					}
				}
			}
		} else  {
			// The single-object form uses the same mapping as the loop above, so a new list type
			// must be added in both places.
			JSONObject item = json.optJSONObject("suggestions");
			if (item != null) {
				String listType = item.optString("list_type");
				if (listType.equals(Suggestion.SUGGESTION_TYPE_STUDY_AID)) {
					suggestions.add(new StudyAidFromProfileSuggestion(item));
				}
				if (listType.equals(Suggestion.SUGGESTION_TYPE_PIN)) {
					suggestions.add(new StudyAidFromPinSuggestion(item));
				}
				if (listType.equals(Suggestion.SUGGESTION_TYPE_RATING)) {
					suggestions.add(new StudyAidFromRatingSuggestion(item));
				}
				if (listType.equals(Suggestion.SUGGESTION_TYPE_GROUPS)) {
					suggestions.add(new GroupSuggestion(item));
				}
				if (listType.equals(Suggestion.SUGGESTION_TYPE_FRIENDSHIP)) {
					suggestions.add(new FriendshipSuggestion(item));
				}
			}
		}
	}
	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public ArrayList<Suggestion> getSuggestions() {
		return suggestions;
	}
	public void setSuggestions(ArrayList<Suggestion> suggestions) {
		this.suggestions = suggestions;
	}
}
