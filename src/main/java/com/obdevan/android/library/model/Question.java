/*
 * Builds one quiz question from a JSON object or a Parcel, and answers queries about its type and
 * its answers. The JSON constructor reads the scalar fields and collects answers from either an
 * array or a single object, then sorts them. For label-image types it then groups the answers by
 * coordinates into hot spots, so type and answers must both be set before that grouping runs. The
 * type predicates compare the type string with the nine constants, and hasManyBlanksOrHotspots
 * builds on them. writeToParcel and the Parcel constructor move the same fields in one fixed
 * order, with a presence byte before each list so a null list survives the round trip.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question implements Parcelable {
	private int id;
	private int timeAllowed;
	private int quizId;
	private String explanation;
	private int position;
	private String createdAt;
	/**
	 * Kept in Answer's natural order after JSON parsing; it is null for an instance made by the
	 * no-argument constructor, or after a null list is set or unparcelled.
	 */
	private ArrayList<Answer> answers;
	private boolean randomiseAnswers;
	private String type;
	private String updatedAt;
	private String question;
	private boolean trueOrFalse;
	private int score;
	/**
	 * Filled by initHotSpots only for label-image types; for any other type parsed from JSON it
	 * stays null.
	 */
	private ArrayList<HotSpot> hotSpots;

	/**
	 * Starts as "" so default construction gives an empty string rather than null; the JSON
	 * constructor overwrites it with optString, which also yields "" when the key is missing.
	 */
	private String removeImage = "";
	public Integer media_id;
	public Media image_media;
	
	/**
	 * Possible values of the JSON "type" field; the type predicates below compare type against
	 * these strings exactly, case included.
	 */
	public final static String MULTIPLE_CHOICE = "MultipleChoiceQuestion";
	public final static String TRUE_OR_FALSE = "TrueOrFalseQuestion";
	public final static String CHECKBOX = "CheckboxQuestion";
	public final static String FILL_THE_BLANKS_TEXT_FIELD = "FillTheBlanksTextFieldQuestion";
	public final static String FILL_THE_BLANKS_DROPDOWN = "FillTheBlanksDropdownQuestion";
	public final static String FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION = "FillTheBlanksDragAndDropQuestion";
    public final static String LABEL_IMAGE_TEXT_FIELD = "LabelImageTextFieldQuestion";
    public final static String LABEL_IMAGE_DROPDOWN = "LabelImageDropdownQuestion";
    public final static String LABEL_IMAGE_DRAG_AND_DROP = "LabelImageDragAndDropQuestion";

	public Question() {}

	public Question(JSONObject json) {
		this.id = json.optInt("id");
		this.timeAllowed = json.optInt("time_allowed");
		this.quizId = json.optInt("quiz_id");
		// optString returns the text "null" for a JSON null, so that text becomes ""; a missing
		// key already yields "". Example: {"explanation": null} stores "", so hasExplanation
		// returns false.
		this.explanation = !json.optString("explanation").equals("null") ? json.optString("explanation") : "";
		this.position = json.optInt("position");
		this.createdAt = json.optString("created_at");
		
		answers = new ArrayList<>();
		JSONArray arrayAnswers;
		// The "answers" key may hold an array or a single object; array elements that are not
		// objects are skipped, and an absent key leaves the list empty.
		if((arrayAnswers = json.optJSONArray("answers")) != null) {
			for (int i = 0, answersLength = arrayAnswers.length(); i < answersLength; ++i) {
				JSONObject item = arrayAnswers.optJSONObject(i);
				if(item != null) {
					answers.add(new Answer(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("answers");
			if(item != null) {
				answers.add(new Answer(item));
			}
		}

		// Sorting uses Answer's compareTo, so the hot-spot ids assigned later follow this order.
		Collections.sort(answers);

		this.randomiseAnswers = json.optBoolean("randomise_answers");
		this.type = json.optString("type");
		this.updatedAt = json.optString("updated_at");
		this.question = json.optString("question");
		this.trueOrFalse = json.optBoolean("true_or_false");
		this.score = json.optInt("score");
		this.removeImage = json.optString("remove_image");

		// Runs after answers and type are assigned, since the check reads type and initHotSpots
		// walks the sorted answers.
		if(isLabelImageQuestion()) {
			initHotSpots();
		}

        // media_id mirrors the parsed Media's id, so both stay null when the key is absent.
        if(json.has("image_media")) {
            image_media = new Media(json.optJSONObject("image_media"));
			media_id = image_media.id;
        }
	}

	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder("[Question")
				.append(":id=")
				.append(id)
				.append(", timeAllowed=")
				.append(timeAllowed)
				.append(", quizId=")
				.append(quizId)
				.append(", explanation=")
				.append(explanation)
				.append(", position=")
				.append(position)
				.append(", createdAt=")
				.append(createdAt)
				.append(", randomiseAnswers=")
				.append(randomiseAnswers)
				.append(", type=")
				.append(type)
				.append(", updatedAt=")
				.append(updatedAt)
				.append(", question=")
				.append(question)
				.append(", trueOrFalse=")
				.append(trueOrFalse)
				.append(", score=")
				.append(score)
				.append(", removeImage=")
				.append(removeImage)
                .append(", media_id=")
                .append(media_id)
                .append(", image_media=")
                .append(image_media)

				.append(", answers={");
		// Each element is followed by ", ", so a non-empty list prints ending in ", }", and a null
		// list prints as empty braces.
		if (answers != null) {
			for(final Iterator<Answer> it = answers.iterator(); it.hasNext();){
				final Answer answer = it.next();
				sb.append(answer).append(", ");
			}
		}
		sb.append("}, hotSpots={");
		if (hotSpots != null) {
			for(final Iterator<HotSpot> it = hotSpots.iterator(); it.hasNext();){
				final HotSpot hotSpot = it.next();
				sb.append(hotSpot).append(", ");
			}
		}
		sb.append("}]");
		return sb.toString();
	}

	/**
	 * Groups answers that share an (x, y) point into one HotSpot, using DoublePoint as the HashMap
	 * key, so equality follows its equals and hashCode. The first answer at a point creates the
	 * HotSpot and gets the next id counting from 0; later answers at that point only add their ids
	 * to it. Example: A(1,2), B(3,4), C(1,2) give hot spot 0 built from A with C's id added, and
	 * hot spot 1 built from B. The resulting list follows HashMap iteration order, not id order.
	 */
	private void initHotSpots() {
		Map<DoublePoint,HotSpot> answersBySpot = new HashMap<>();
		DoublePoint index;
		int id = -1;
		for (Answer answer : answers) {
			index = new DoublePoint(answer.getX(), answer.getY());
			if(answersBySpot.containsKey(index)) {
				answersBySpot.get(index).getAnswerIds().add(answer.getId());
			} else {
				HotSpot hotSpot = new HotSpot(answer);
				hotSpot.setId(++id);
				answersBySpot.put(index, hotSpot);
			}
		}
		hotSpots = new ArrayList<>(answersBySpot.values());
	}
	
	/**
	 * Returns the first answer whose text matches ignoring case, or null when none match; with
	 * duplicates, the sorted order decides which one wins.
	 */
	public Answer getAnswerByString(String answerString) {
		Answer answer = null;
		for (Iterator<Answer> iterator = answers.iterator(); iterator.hasNext();) {
			answer = iterator.next();
			
			if(answer.getAnswer().equalsIgnoreCase(answerString)) {
				return answer;
			}
		}
		return null;
	}
		
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTimeAllowed() {
		return timeAllowed;
	}
	public void setTimeAllowed(int timeAllowed) {
		this.timeAllowed = timeAllowed;
	}
	public int getQuizId() {
		return quizId;
	}
	public void setQuizId(int quizId) {
		this.quizId = quizId;
	}
	public String getExplanation() {
		return explanation;
	}
	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty.
	 */
	public boolean hasExplanation() {
		return !TextUtils.isEmpty(explanation);
	}

	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public ArrayList<Answer> getAnswers() {
		return answers;
	}
	public void setAnswers(ArrayList<Answer> answers) {
		this.answers = answers;
	}
	public boolean getRandomiseAnswers() {
		return randomiseAnswers;
	}
	public void setRandomiseAnswers(boolean randomiseAnswers) {
		this.randomiseAnswers = randomiseAnswers;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public boolean getTrueOrFalse() {
		return trueOrFalse;
	}
	public void setTrueOrFalse(boolean trueOrFalse) {
		this.trueOrFalse = trueOrFalse;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public ArrayList<HotSpot> getHotSpots() {
		return hotSpots;
	}
	
	public void setHotSpots(ArrayList<HotSpot> hotSpots) {
		this.hotSpots = hotSpots;
	}

	/**
	 * These five predicates compare type exactly; a missing "type" key gives "" from optString, so
	 * each of them returns false.
	 */
	public boolean isFillBlanksQuestion() {
		return getType().equals(FILL_THE_BLANKS_TEXT_FIELD) || getType().equals(FILL_THE_BLANKS_DROPDOWN) || getType().equals(FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION);
	}
	
	public boolean isLabelImageQuestion() {
		return getType().equals(LABEL_IMAGE_TEXT_FIELD) || getType().equals(LABEL_IMAGE_DROPDOWN) || getType().equals(LABEL_IMAGE_DRAG_AND_DROP);
	}
	
	public boolean isDragAndDropQuestion() {
		return type.equals(FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION) ||
				type.equals(LABEL_IMAGE_DRAG_AND_DROP);
	}
	
	public boolean isTextFieldQuestion() {
		return type.equals(FILL_THE_BLANKS_TEXT_FIELD) ||
				type.equals(LABEL_IMAGE_TEXT_FIELD);
	}
	
	public boolean isDropDownQuestion() {
		return type.equals(FILL_THE_BLANKS_DROPDOWN) ||
				type.equals(LABEL_IMAGE_DROPDOWN);
	}

	/**
	 * Linear scan that returns the first answer with the given id, or null when none has it.
	 */
	public Answer getAnswerWithId(int id) {
		Answer answerToReturn = null;
		for (Answer answer : getAnswers()) {
			if(answer.getId() == id) {
				answerToReturn = answer;
				break;
			}
		}
		return answerToReturn;
	}
	
	/**
	 * For fill-the-blanks types, returns true when any answer's position differs from the first
	 * answer's, so at least one answer is required or get(0) throws. Example: positions 1, 1, 2
	 * give true; 3, 3 give false. Label-image types need more than one hot spot, and all other
	 * types return false.
	 */
	public boolean hasManyBlanksOrHotspots() {
		if(isFillBlanksQuestion()) {
			int previous = answers.get(0).getPosition();
			for (Answer x : answers) {
				if (previous != x.getPosition())
					return true;
			}
		} else if(isLabelImageQuestion()) {
			return hotSpots.size() > 1;
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match Question(Parcel) exactly; a 0 or 1 byte before each list
	 * lets the reader restore null instead of an empty list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.timeAllowed);
		dest.writeInt(this.quizId);
		dest.writeString(this.explanation);
		dest.writeInt(this.position);
		dest.writeString(this.createdAt);
		if (answers == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(this.answers);
		}
		dest.writeByte((byte) (this.randomiseAnswers ? 1 : 0));
		dest.writeString(this.type);
		dest.writeString(this.updatedAt);
		dest.writeString(this.question);
		dest.writeByte((byte) (this.trueOrFalse ? 1 : 0));
		dest.writeInt(this.score);
		if (hotSpots == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(this.hotSpots);
		}
		dest.writeString(this.removeImage);
		dest.writeParcelable(this.image_media, flags);
		// writeValue tags the value with its type, so a null Integer is written and read back as
		// null.
		dest.writeValue(this.media_id);
	}

	/**
	 * Reads in the same order that writeToParcel wrote; each list is read only when its presence
	 * byte is 1.
	 */
	protected Question(Parcel in) {
		this.id = in.readInt();
		this.timeAllowed = in.readInt();
		this.quizId = in.readInt();
		this.explanation = in.readString();
		this.position = in.readInt();
		this.createdAt = in.readString();
		if (in.readByte() == 1) {
			this.answers = new ArrayList<>();
			in.readList(this.answers, Answer.class.getClassLoader());
		} else {
			this.answers = null;
		}
		this.randomiseAnswers = in.readByte() != 0;
		this.type = in.readString();
		this.updatedAt = in.readString();
		this.question = in.readString();
		this.trueOrFalse = in.readByte() != 0;
		this.score = in.readInt();
		if (in.readByte() == 1) {
			this.hotSpots = new ArrayList<>();
			in.readList(this.hotSpots, HotSpot.class.getClassLoader());
		} else {
			this.hotSpots = null;
		}
		this.removeImage = in.readString();
		this.image_media = in.readParcelable(Media.class.getClassLoader());
		this.media_id = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild Question objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
		@Override
		public Question createFromParcel(Parcel source) {
			return new Question(source);
		}

		@Override
		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

	public String getRemoveImage() {
		return removeImage;
	}

	public void setRemoveImage(String remove_image) {
		this.removeImage = remove_image;
	}
}
