/*
 * Holds a study aid's quiz settings and its ordered questions, parsed from JSON or restored from a
 * Parcel. The JSON constructor lets StudyAid read its part first, then builds QuizImpl from
 * "quiz_impl" and the questions from an array or a single object. Writing to and reading from a
 * Parcel both call the parent first, so StudyAid's fields come before quizImpl and the questions
 * in the stream.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quiz extends StudyAid implements Parcelable {

	private QuizImpl quizImpl;
	private ArrayList<Question> questions;

	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder("[Quiz")
				.append(":quizImpl=")
				.append(quizImpl)
				.append(", questions={");
		for (final Question question : questions) {
			sb.append(question).append(", ");
		}
		sb.append("}]");
		return sb.toString();
	}

	/**
	 * Calls StudyAid's no-argument constructor, so only quizImpl and questions come from copy, and
	 * both are shared references rather than new objects.
	 */
	public Quiz(Quiz copy) {
		super();
		this.quizImpl = copy.getQuizImpl();
		this.questions = copy.getQuestions();
	}

	public Quiz(JSONObject json) {
		super(json);

		quizImpl = new QuizImpl(json.optJSONObject("quiz_impl"));
		questions = new ArrayList<>();
		JSONArray arrayQuestions;

		// Questions keep their array order; non-object elements are skipped, and a missing key
		// leaves the list empty.
		if ((arrayQuestions = json.optJSONArray("questions")) != null) {
			for (int i = 0, questionsLength = arrayQuestions.length(); i < questionsLength; ++i) {
				JSONObject item = arrayQuestions.optJSONObject(i);
				if (item != null) {
					questions.add(new Question(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("questions");
			if (item != null) {
				questions.add(new Question(item));
			}
		}
	}

	public QuizImpl getQuizImpl() {
		return quizImpl;
	}

	public void setQuizImpl(QuizImpl quizImpl) {
		this.quizImpl = quizImpl;
	}

	public ArrayList<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// writeValue stores a type tag with the object, which readValue uses to rebuild it; a
		// presence byte then marks whether questions was null.
		dest.writeValue(this.quizImpl);
		if (questions == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(this.questions);
		}
	}

	protected Quiz(Parcel in) {
		super(in);
		this.quizImpl = (QuizImpl) in.readValue(QuizImpl.class.getClassLoader());
		if (in.readByte() == 1) {
			this.questions = new ArrayList<>();
			in.readList(this.questions, Question.class.getClassLoader());
		} else {
			this.questions = null;
		}
	}

	public static final Parcelable.Creator<Quiz> CREATOR = new Parcelable.Creator<Quiz>() {
		@Override
		public Quiz createFromParcel(Parcel source) {
			return new Quiz(source);
		}

		@Override
		public Quiz[] newArray(int size) {
			return new Quiz[size];
		}
	};
}
