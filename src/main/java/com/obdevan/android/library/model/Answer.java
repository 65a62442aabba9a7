/*
 * Holds one answer to a quiz question, filled either from a JSON object or from a Parcel and
 * written back to a Parcel field by field. The JSON constructor maps snake_case keys onto fields
 * and builds an attached Media only when one is present. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. Equality and hashing use only the answer text, id
 * and quiz question id, while sorting uses only position.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Answer implements Parcelable, Comparable<Answer> {
	private boolean isCorrect;
	private int id;
	private String answer;
	private String createdAt;
	private String updatedAt;
	private int quizQuestionId;
	private boolean caseSensitive;
	private int position;
	private double x, y;
	/**
	 * Public and set only when the JSON has an image_media key; otherwise it stays null, and so
	 * does media_id.
	 */
	public Media image_media;
	public Integer media_id;
	/**
	 * Starts as empty text, but the JSON constructor overwrites it with optString, which gives
	 * empty text for a missing key.
	 */
	private String removeImage = "";
	private int clientId;

	public Answer(JSONObject json) {
		this.isCorrect = json.optBoolean("is_correct");
		this.id = json.optInt("id");
		// The text null becomes empty text; any other value is trimmed, so "  Paris " becomes
		// "Paris".
		this.answer = (json.optString("answer").equals("null")) ? "" : json.optString("answer").trim();
		this.createdAt = json.optString("created_at");
		this.updatedAt = json.optString("updated_at");
		this.quizQuestionId = json.optInt("quiz_question_id");
		this.caseSensitive = json.optBoolean("case_sensitive");
		this.position = json.optInt("position");
		// optDouble yields NaN when the key is missing or not numeric, so x and y can be NaN after
		// parsing.
		this.x = json.optDouble("x");
		this.y = json.optDouble("y");
		this.removeImage = json.optString("remove_image");
		this.clientId = json.optInt("client_id");
		// has() is also true for an explicit JSON null, and then optJSONObject hands null to the
		// Media constructor; media_id is copied from the new Media's id.
		if (json.has("image_media")) {
			this.image_media = new Media(json.optJSONObject("image_media"));
			this.media_id = this.image_media.id;
		}
	}

	@Override
	public String toString() {
		return "[Answer:id=" + id + ", isCorrect=" + isCorrect + ", answer=" + answer + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", quizQuestionId="
				+ quizQuestionId + ", caseSensitive=" + caseSensitive + ", position=" + position + ", x=" + x + ", y=" + y + ", removeImage=" + removeImage + ", clientId="
				+ clientId + ", media_id=" + media_id + ", image_media=" + image_media + "]";
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getQuizQuestionId() {
		return quizQuestionId;
	}

	public void setQuizQuestionId(int quizQuestionId) {
		this.quizQuestionId = quizQuestionId;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in exactly the order the Parcel constructor reads them, so a new field must be
	 * added at the same spot in both; booleans go out as one byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (this.isCorrect ? 1 : 0));
		dest.writeInt(this.id);
		dest.writeString(this.answer);
		dest.writeString(this.createdAt);
		dest.writeString(this.updatedAt);
		dest.writeInt(this.quizQuestionId);
		dest.writeByte((byte) (this.caseSensitive ? 1 : 0));
		dest.writeInt(this.position);
		dest.writeDouble(this.x);
		dest.writeDouble(this.y);
		dest.writeString(this.removeImage);
		dest.writeInt(this.clientId);
		dest.writeParcelable(image_media, flags);
		// writeValue tags the value, so a null media_id comes back as null, where writeInt would
		// fail unboxing it.
		dest.writeValue(media_id);
	}

	/**
	 * Mixes the same three fields equals compares: with answer hash h, id 4 and question id 9 the
	 * result is 31*(31*(31+h)+4)+9.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((answer == null) ? 0 : answer.hashCode());
		result = prime * result + id;
		result = prime * result + quizQuestionId;
		return result;
	}

	/**
	 * Two answers are equal when class, answer text (null-safe), id and quiz question id match;
	 * correctness, position and media play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Answer other = (Answer) obj;
		if (answer == null) {
			if (other.answer != null)
				return false;
		} else if (!answer.equals(other.answer))
			return false;
		if (id != other.id)
			return false;
		if (quizQuestionId != other.quizQuestionId)
			return false;
		return true;
	}

	/**
	 * Returns the position difference: positions 2 and 5 give -3, so the answer at 2 sorts first.
	 * Answers at the same position compare as 0 even when equals says they differ.
	 */
	@Override
	public int compareTo(Answer another) {
		return this.position - another.position;
	}

	/**
	 * Must read in writeToParcel's order; any non-zero byte reads as true.
	 */
	protected Answer(Parcel in) {
		this.isCorrect = in.readByte() != 0;
		this.id = in.readInt();
		this.answer = in.readString();
		this.createdAt = in.readString();
		this.updatedAt = in.readString();
		this.quizQuestionId = in.readInt();
		this.caseSensitive = in.readByte() != 0;
		this.position = in.readInt();
		this.x = in.readDouble();
		this.y = in.readDouble();
		this.removeImage = in.readString();
		this.clientId = in.readInt();
		// Media's class loader lets the nested Parcelable be rebuilt.
		this.image_media = in.readParcelable(Media.class.getClassLoader());
		this.media_id = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	/**
	 * Android uses this to rebuild Answers, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
		@Override
		public Answer createFromParcel(Parcel in) {
			return new Answer(in);
		}

		@Override
		public Answer[] newArray(int size) {
			return new Answer[size];
		}
	};

	public String getRemoveImage() {
		return removeImage;
	}

	public void setRemoveImage(String removeImage) {
		this.removeImage = removeImage;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}
}
