/*
 * Callbacks from QuizService; failure carries a parsed response only when the server returned a
 * body.
 */
package com.valrevex.android.utilities.studyaid.quizzes;

import com.obdevan.android.library.model.response.AssessQuizResponse;

public interface QuizServiceListener
{	
	public void onAssessQuizSuccessful(AssessQuizResponse response);	
	public void onAssessQuizFailed();
	public void onAssessQuizFailed(AssessQuizResponse response);
}
