/*
 * Holds one quiz's settings: attempt limits, per-question and overall time settings, a default
 * question score, and flags for randomising questions, viewing answers and checking answers.
 * Values come from a JSON object or a Parcel, and the no-argument constructor leaves every field
 * at 0 or false. Each field is stored, parcelled and exposed on its own, with no rule here linking
 * a flag to its count or time value.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class QuizImpl implements Parcelable {
	private int quizId;
	private boolean limitAttempts;
	private int defaultQuestionTime;
	private int id;
	private boolean randomiseQuestions;
	private boolean allowAnswerViewing;
	private int allowedAttempts;
	/**
	 * limitTime and overallLimitTime are separate flags; defaultQuestionTime and overallTime hold
	 * the amounts, in whatever unit the JSON supplies.
	 */
	private boolean limitTime;
	private int defaultQuestionScore;
	private boolean checkAnswers;
	private int overallTime;
	private boolean overallLimitTime;

	/**
	 * Lists id first, then the remaining fields; Quiz.toString includes this text through its
	 * quizImpl field.
	 */
	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder("[QuizImpl")
                .append(":id=")
                .append(id)
                .append(", quizId=")
                .append(quizId)
                .append(", limitAttempts=")
                .append(limitAttempts)
                .append(", defaultQuestionTime=")
                .append(defaultQuestionTime)
                .append(", randomiseQuestions=")
                .append(randomiseQuestions)
                .append(", allowAnswerViewing=")
                .append(allowAnswerViewing)
                .append(", allowedAttempts=")
                .append(allowedAttempts)
                .append(", limitTime=")
                .append(limitTime)
                .append(", defaultQuestionScore=")
                .append(defaultQuestionScore)
                .append(", checkAnswers=")
                .append(checkAnswers)
                .append(", overallTime=")
                .append(overallTime)
                .append(", overallLimitTime=")
                .append(overallLimitTime)
                .append("]");
		return sb.toString();
	}

	public QuizImpl() {
	}

	/**
	 * Each key is read with an opt call, so a missing or unconvertible value gives 0 or false
	 * instead of throwing; a numeric string such as "30" is coerced to 30 for the int fields.
	 */
	public QuizImpl(JSONObject json) {
		quizId = json.optInt("quiz_id");
		limitAttempts = json.optBoolean("limit_attempts");
		defaultQuestionTime = json.optInt("default_question_time");
		id = json.optInt("id");
		randomiseQuestions = json.optBoolean("randomise_questions");
		allowAnswerViewing = json.optBoolean("allow_answer_viewing");
		allowedAttempts = json.optInt("allowed_attempts");
		limitTime = json.optBoolean("limit_time");
		defaultQuestionScore = json.optInt("default_question_score");
		checkAnswers = json.optBoolean("check_answers");
		overallTime = json.optInt("overall_time");
		overallLimitTime = json.optBoolean("overall_limit_time");
	}

	public int getQuizId() {
		return quizId;
	}

	public void setQuizId(int quizId) {
		this.quizId = quizId;
	}

	public boolean getLimitAttempts() {
		return limitAttempts;
	}

	public void setLimitAttempts(boolean limitAttempts) {
		this.limitAttempts = limitAttempts;
	}

	public int getDefaultQuestionTime() {
		return defaultQuestionTime;
	}

	public void setDefaultQuestionTime(int defaultQuestionTime) {
		this.defaultQuestionTime = defaultQuestionTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getRandomiseQuestions() {
		return randomiseQuestions;
	}

	public void setRandomiseQuestions(boolean randomiseQuestions) {
		this.randomiseQuestions = randomiseQuestions;
	}

	public boolean getAllowAnswerViewing() {
		return allowAnswerViewing;
	}

	public void setAllowAnswerViewing(boolean allowAnswerViewing) {
		this.allowAnswerViewing = allowAnswerViewing;
	}

	public int getAllowedAttempts() {
		return allowedAttempts;
	}

	public void setAllowedAttempts(int allowedAttempts) {
		this.allowedAttempts = allowedAttempts;
	}

	public boolean getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(boolean limitTime) {
		this.limitTime = limitTime;
	}

	public int getDefaultQuestionScore() {
		return defaultQuestionScore;
	}

	public void setDefaultQuestionScore(int defaultQuestionScore) {
		this.defaultQuestionScore = defaultQuestionScore;
	}

	public boolean isCheckAnswers() {
		return checkAnswers;
	}

	public void setCheckAnswers(boolean checkAnswers) {
		this.checkAnswers = checkAnswers;
	}

	public int getOverallTime() {
		return overallTime;
	}

	public void setOverallTime(int overallTime) {
		this.overallTime = overallTime;
	}

	public boolean isOverallLimitTime() {
		return overallLimitTime;
	}

	public void setOverallLimitTime(boolean overallLimitTime) {
		this.overallLimitTime = overallLimitTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans go out as one byte each (1 or 0), mixed in with the ints, in the order
	 * QuizImpl(Parcel) reads them; a field added here must be read at the same position there, or
	 * every later field shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.quizId);
		dest.writeByte(this.limitAttempts ? (byte) 1 : (byte) 0);
		dest.writeInt(this.defaultQuestionTime);
		dest.writeInt(this.id);
		dest.writeByte(this.randomiseQuestions ? (byte) 1 : (byte) 0);
		dest.writeByte(this.allowAnswerViewing ? (byte) 1 : (byte) 0);
		dest.writeInt(this.allowedAttempts);
		dest.writeByte(this.limitTime ? (byte) 1 : (byte) 0);
		dest.writeInt(this.defaultQuestionScore);
		dest.writeByte(this.checkAnswers ? (byte) 1 : (byte) 0);
		dest.writeInt(this.overallTime);
		dest.writeByte(this.overallLimitTime ? (byte) 1 : (byte) 0);
	}

	/**
	 * Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
	 */
	protected QuizImpl(Parcel in) {
		this.quizId = in.readInt();
		this.limitAttempts = in.readByte() != 0;
		this.defaultQuestionTime = in.readInt();
		this.id = in.readInt();
		this.randomiseQuestions = in.readByte() != 0;
		this.allowAnswerViewing = in.readByte() != 0;
		this.allowedAttempts = in.readInt();
		this.limitTime = in.readByte() != 0;
		this.defaultQuestionScore = in.readInt();
		this.checkAnswers = in.readByte() != 0;
		this.overallTime = in.readInt();
		this.overallLimitTime = in.readByte() != 0;
	}

	/**
	 * Static CREATOR that Parcel uses to rebuild a QuizImpl, including when Quiz reads one back
	 * with readValue.
	 */
	public static final Parcelable.Creator<QuizImpl> CREATOR = new Parcelable.Creator<QuizImpl>() {
		@Override
		public QuizImpl createFromParcel(Parcel source) {
			return new QuizImpl(source);
		}

		@Override
		public QuizImpl[] newArray(int size) {
			return new QuizImpl[size];
		}
	};
}
