/*
 * Callbacks FlashcardService fires when an assessment call ends; only success carries the parsed
 * response.
 */
package com.valrevex.android.utilities.studyaid.flashcards;

import com.obdevan.android.library.model.response.AssessFlashcardsResponse;

public interface FlashcardServiceListener
{
	public void onAssessFlashcardsSuccessful(AssessFlashcardsResponse response);	
	public void onAssessFlashcardsFailed();
}
