/*
 * Posts a quiz's answers with its start and end times to the assessment endpoint and routes the
 * reply to a listener. buildAnswerMap turns each question's answer objects into strings,
 * assessQuiz nests that map under "answers", and a QuizServiceActivityHandler tagged with a
 * request code receives the reply. Its callbacks go through handleSuccessfulResponse or
 * handleUnsuccessfulResponse, which choose the listener method; the listener is held weakly, so a
 * collected one gets nothing.
 */
package com.valrevex.android.utilities.studyaid.quizzes;

import android.content.Context;
import android.os.Bundle;

import com.valrevex.android.quiz.HotSpotAnswer;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.model.Answer;
import com.obdevan.android.library.model.FillBlankAnswer;
import com.obdevan.android.library.model.QuestionType;
import com.obdevan.android.library.model.response.AssessQuizResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuizService
{
	
	private static final int ASSESS_QUIZ_REQUEST_CODE = 0;
	
	
	/**
	 * results maps each question id to the answer objects chosen for it; the listener must be a
	 * BaseActivity or null because the handler constructor casts it.
	 */
	public static void assessQuiz(Context context, int quizId, Map<Integer, ArrayList<Object>> results, String startTime, String endTime, QuizServiceListener listener)
	{
		Map<Integer, Object> answers = buildAnswerMap(results);
		
		Gson gson = new Gson();
		JsonObject jsonRootObject = new JsonObject();
		
		// Gson writes the map to a string that is parsed back into a JsonObject so it can be
		// nested under the root; integer keys become strings, e.g.
		// {"answers":{"5":["12","14"]},"start_time":...,"end_time":...}.
		String json = gson.toJson(answers);
		JsonObject jsonAnswers = new JsonParser().parse(json).getAsJsonObject();
		
		jsonRootObject.add("answers", jsonAnswers);
		jsonRootObject.addProperty("start_time", startTime);
		jsonRootObject.addProperty("end_time", endTime);

		String endPoint = EnvironmentHelper.getAssessQuizUrl(quizId);
		
		ApiClient.getInstance().doCallWithJsonBody(context,
			endPoint, "POST", true, jsonRootObject,
			null, new QuizServiceActivityHandler(ASSESS_QUIZ_REQUEST_CODE, new WeakReference<>(listener)));
	}
	
	/**
	 * The unchecked casts rely on the first answer's type deciding whether a question gets a map
	 * or a list.
	 */
	@SuppressWarnings("unchecked")
	private static Map<Integer, Object> buildAnswerMap(Map<Integer, ArrayList<Object>> results)
	{
		Map<Integer, Object> answers = new HashMap<>();
		
		for (Integer questionId: results.keySet())
		{
			ArrayList<Object> answersForQuestion = results.get(questionId);
			
			// Null or empty answer lists are left out of the result entirely.
			if (answersForQuestion != null && !answersForQuestion.isEmpty())
			{
				
				Object newCollection;
				
				// Hotspot answers are keyed by their position, so they need a map; every other
				// kind forms an ordered list.
				if (answersForQuestion.get(0) instanceof HotSpotAnswer)
				{
					newCollection = new HashMap<String, String>();
				}
				else
				{
					newCollection = new ArrayList<String>();
					
					if (answersForQuestion.get(0) instanceof FillBlankAnswer)
					{
						// Sorts the caller's own list in place so blanks are sent in the
						// comparator's order.
						Collections.sort(answersForQuestion, FillBlankAnswer.getComparator());
					}					
				}
				
				
				for (Object obj : answersForQuestion)
				{
					if (obj instanceof Answer)
					{
						((ArrayList<String>) newCollection).add(String.valueOf(((Answer) obj).getId()));
					}
					else if (obj instanceof HotSpotAnswer)
					{
						HotSpotAnswer hotSpotAnswer = (HotSpotAnswer) obj;					
						// A hotspot at x 12, y 40 gives key "12_40"; a text-field label question
						// stores the typed text under it, any other type stores the answer id.
						String key = String.format("%s_%s", hotSpotAnswer.getX(), hotSpotAnswer.getY());
						
						if (hotSpotAnswer.getType().equals(QuestionType.LABEL_IMAGE_TEXT_FIELD.name()))
							((Map<String, String>) newCollection).put(key, hotSpotAnswer.getAnswer());						
						else
							((Map<String, String>) newCollection).put(key, String.valueOf(hotSpotAnswer.getId()));
					}
					else if (obj instanceof FillBlankAnswer)
					{
						FillBlankAnswer fillBlankAnswer = (FillBlankAnswer) obj;
											
						// Text-field blanks send the typed text; other blank types send the chosen
						// answer id.
						if (fillBlankAnswer.getType().equals(QuestionType.FILL_THE_BLANKS_TEXT_FIELD.name()))
							((ArrayList<String>) newCollection).add(fillBlankAnswer.getAnswer());						
						else
							((ArrayList<String>) newCollection).add(String.valueOf(fillBlankAnswer.getId()));
					}
					else
					{
						((ArrayList<Object>) newCollection).add(obj);
					}
				}
				
				answers.put(questionId, newCollection);
			}
		}
		
		return answers;
	}
	
	
	private static void handleSuccessfulResponse(QuizServiceListener listener, int requestCode, Bundle data, JSONObject json)
	{
		if (listener != null)
		{
			switch (requestCode)
			{
				case ASSESS_QUIZ_REQUEST_CODE:
					AssessQuizResponse assessQuizResponse = new AssessQuizResponse(json);
					listener.onAssessQuizSuccessful(assessQuizResponse);
					break;
				default:
					break;
			}
		}
	}
	
	private static void handleUnsuccessfulResponse(QuizServiceListener listener, int requestCode, Bundle data, JSONObject json)
	{
		if (listener != null)
		{
			switch (requestCode)
			{
				case ASSESS_QUIZ_REQUEST_CODE:
					// A rejection with a body gets the parsed response; errors and exceptions pass
					// null json and get the no-argument callback.
					if (json != null)
					{
						AssessQuizResponse assessQuizResponse = new AssessQuizResponse(json);
						listener.onAssessQuizFailed(assessQuizResponse);
					}
					else
					{
						listener.onAssessQuizFailed();
					}
					break;
				default:
					break;
			}
		}		
	}
	
	
	private static class QuizServiceActivityHandler extends BaseActivityHandler<BaseActivity>
	{
		private WeakReference<QuizServiceListener> listener;
		private int requestCode;
		
		
		public QuizServiceActivityHandler(int requestCode, WeakReference<QuizServiceListener> listener)
		{
			// The listener is passed to the base handler as its activity while the caller still
			// holds it strongly.
			super((BaseActivity) listener.get());
			this.listener = listener;
			this.requestCode = requestCode;
		}
		
		
		@Override
		protected void onSuccessfulResponse(Bundle data, JSONObject json)
		{
			handleSuccessfulResponse(listener.get(), requestCode, data, json);
		}
		
		@Override
		protected void onUnsuccessfulResponse(Bundle data, JSONObject json)
		{
			handleUnsuccessfulResponse(listener.get(), requestCode, data, json);
		}
		
		@Override
		protected void onError(Bundle data)
		{
			handleUnsuccessfulResponse(listener.get(), requestCode, data, null);
		}
		
		@Override
		protected void onExceptionCaught(Bundle data, Exception e)
		{
			// The base handler sees the exception first, then the listener is told the call
			// failed.
			super.onExceptionCaught(data, e);
			handleUnsuccessfulResponse(listener.get(), requestCode, data, null);
		}
	}
}
