/*
 * Posts a deck's flashcard results to the assessment endpoint and routes the reply back to a
 * listener. assessFlashcards builds the body through buildFlashcardTrackingJson and
 * addAnswersToJSON, then gives ApiClient a FlashcardServiceActivityHandler tagged with a request
 * code. The handler's callbacks go to handleSuccessfulResponse or handleUnsuccessfulResponse,
 * which pick the listener method from that code; the listener is held weakly, so a collected one
 * gets no callback.
 */
package com.valrevex.android.utilities.studyaid.flashcards;

import android.content.Context;
import android.os.Bundle;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.model.response.AssessFlashcardsResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A service for dispatching web service calls relating to flash cards
 * 
 */
public class FlashcardService
{
	
	/**
	 * Carried by the handler so the static response methods know which callback to fire; any other
	 * code falls to the default branch and is ignored.
	 */
	private static final int ASSESS_FLASHCARDS_REQUEST_CODE = 0;

	private static final String CORRECT = "correct";
	private static final String INCORRECT = "incorrect";
	
	
	/**
	 * Both lists must be non-null because addAnswersToJSON iterates them directly; the listener
	 * must be a BaseActivity or null, since the handler constructor casts it.
	 */
	public static void assessFlashcards(Context context, int flashcardDeckId, ArrayList<Integer> correctFlashcards, ArrayList<Integer> incorrectFlashcards, FlashcardServiceListener listener)
	{
		String endPoint = EnvironmentHelper.getAssessFlashcardUrl(flashcardDeckId);
		JsonObject jsonObject = buildFlashcardTrackingJson(correctFlashcards, incorrectFlashcards);
		
		ApiClient.getInstance().doCallWithJsonBody(context,
			endPoint, "POST", true, jsonObject,
			null, new FlashcardServiceActivityHandler(ASSESS_FLASHCARDS_REQUEST_CODE, new WeakReference<>(listener)));
	}
	
	/**
	 * Example: correct [3, 0] and incorrect [7] give
	 * {"fcd_data":{"3":{"state":"correct"},"7":{"state":"incorrect"}}}; the id 0 is dropped
	 * because only positive ids are written.
	 */
	private static JsonObject buildFlashcardTrackingJson(ArrayList<Integer> correctFlashcards, ArrayList<Integer> incorrectFlashcards)
	{
		JsonObject jsonRootObject = new JsonObject();	
		JsonObject flashcardsObject = new JsonObject();	
		
		addAnswersToJSON(flashcardsObject, correctFlashcards, CORRECT);
		// Incorrect answers are added second, so an id in both lists ends with state "incorrect",
		// as adding an existing key replaces it.
		addAnswersToJSON(flashcardsObject, incorrectFlashcards, INCORRECT);
		
		jsonRootObject.add("fcd_data", flashcardsObject);
		
		return jsonRootObject;
	}	
	
	private static void addAnswersToJSON(JsonObject parentJsonObject, List<Integer> answers, String state)
	{
		for (Integer answerId : answers)
		{
			if (answerId > 0)
			{
				JsonObject stateObject = new JsonObject();
				stateObject.addProperty("state", state);
				parentJsonObject.add(String.valueOf(answerId), stateObject);
			}
		}
	}
	
	
	/**
	 * The typed response is built from the raw JSON only for the assessment code; a null listener
	 * means nothing is called.
	 */
	private static void handleSuccessfulResponse(FlashcardServiceListener listener, int requestCode, Bundle data, JSONObject json)
	{
		if (listener != null)
		{
			switch (requestCode)
			{
				case ASSESS_FLASHCARDS_REQUEST_CODE:
					AssessFlashcardsResponse assessFlashcardsResponse = new AssessFlashcardsResponse(json);
					listener.onAssessFlashcardsSuccessful(assessFlashcardsResponse);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Serves server rejections, errors and exceptions alike; the json is not passed on to the
	 * listener.
	 */
	private static void handleUnsuccessfulResponse(FlashcardServiceListener listener, int requestCode, Bundle data, JSONObject json)
	{
		if (listener != null)
		{
			switch (requestCode)
			{
				case ASSESS_FLASHCARDS_REQUEST_CODE:
					listener.onAssessFlashcardsFailed();
					break;
				default:
					break;
			}
		}		
	}
	
	
	private static class FlashcardServiceActivityHandler extends BaseActivityHandler<BaseActivity>
	{
		private WeakReference<FlashcardServiceListener> listener;
		private int requestCode;
		
		
		public FlashcardServiceActivityHandler(int requestCode, WeakReference<FlashcardServiceListener> listener)
		{
			// The base handler receives the listener itself as its activity, read here while the
			// caller still holds it strongly.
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
			// The base handler processes the exception first, then the listener is told the call
			// failed.
			super.onExceptionCaught(data, e);
			handleUnsuccessfulResponse(listener.get(), requestCode, data, null);
		}
	}

}
