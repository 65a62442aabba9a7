/*
 * Models one flash card with question and answer text, optional layouts, position and deck id, and
 * optional Media for each side. A card is built from a JSON object, copied from another card, or
 * rebuilt from a Parcel. It writes itself back to a Parcel in the same field order. The media ids
 * are kept as separate ints beside the Media objects, and the has...Image methods test only those
 * ids.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FlashCard implements Parcelable {
    private String answer;
    private int position;
    private int id;
    private String createdAt;
    private String answerLayout;

    private int flashCardDeckId;
    private String question;
    private String questionLayout;
    private String updatedAt;
    /**
     * Null unless the JSON had a "media_answer" key or a Parcel carried one.
     */
    public Media mediaAnswer;
    public Media mediaQuestion;
    /**
     * Taken from mediaAnswer.id when parsing JSON. It stays 0 when there is no answer media, which
     * hasAnswerImage reads as no image.
     */
    public int answer_media_id;
    public int question_media_id;

    /**
     * String labels for the two sides of a card.
     */
    public static final String QUESTION_SIDE = "question";
    public static final String ANSWER_SIDE = "answer";

    /**
     * Copies every field, but the Media fields point to the same objects as the source card. A
     * change made to a Media through one card therefore shows in the other.
     */
    public FlashCard(FlashCard flashCard) {
        this.answer = flashCard.getAnswer();
        this.position = flashCard.getPosition();
        this.id = flashCard.getId();
        this.createdAt = flashCard.getCreatedAt();
        this.answerLayout = flashCard.getAnswerLayout();
        this.flashCardDeckId = flashCard.getFlashCardDeckId();
        this.question = flashCard.getQuestion();
        this.questionLayout = flashCard.getQuestionLayout();
        this.updatedAt = flashCard.getUpdatedAt();
        this.mediaAnswer = flashCard.mediaAnswer;
        this.mediaQuestion = flashCard.mediaQuestion;
        this.answer_media_id = flashCard.answer_media_id;
        this.question_media_id = flashCard.question_media_id;
    }

    public String toString()
    {
        return "[FlashCard:id=" + this.id + "\n, position=" + this.position
                + "\n, question=" + this.question
                + "\n, mediaQuestion=" + this.mediaQuestion + "\n, question_media_id=" + this.question_media_id
                + "\n, questionLayout=" + this.questionLayout + "\n, answer=" + this.answer + "\n, mediaAnswer=" + this.mediaAnswer
                + "\n, answer_media_id=" + this.answer_media_id + "\n, answerLayout=" + this.answerLayout
                + "\n, flashCardDeckId=" + this.flashCardDeckId + "\n, createdAt=" + this.createdAt
                + "\n, updatedAt=" + this.updatedAt + "\n]";
    }

    public FlashCard() {

    }

    /**
     * The object must not be null. For the text and date fields, a JSON null, which optString
     * returns as the text "null", becomes "", and a missing key also gives "".
     */
    public FlashCard(JSONObject jsonObject) {
        this.answer = !jsonObject.optString("answer").equals("null") ? jsonObject.optString("answer") : "";
        this.position = jsonObject.optInt("position");
        this.id = jsonObject.optInt("id");
        this.createdAt = !jsonObject.optString("created_at").equals("null") ? jsonObject.optString("created_at") : "";
        // Layouts keep three states: null when the key is absent, "" when its value is JSON null,
        // and the text otherwise.
        if (jsonObject.has("answer_layout"))
            this.answerLayout = !jsonObject.optString("answer_layout").equals("null") ? jsonObject.optString("answer_layout") : "";
        else
            this.answerLayout = null;
        this.flashCardDeckId = jsonObject.optInt("flash_card_deck_id");
        this.question = !jsonObject.optString("question").equals("null") ? jsonObject.optString("question") : "";
        if (jsonObject.has("question_layout"))
            this.questionLayout = !jsonObject.optString("question_layout").equals("null") ? jsonObject.optString("question_layout") : "";
        else
            this.questionLayout = null;
        this.updatedAt = !jsonObject.optString("updated_at").equals("null") ? jsonObject.optString("updated_at") : "";

        // has is true even when the value is JSON null, and then optJSONObject returns null and
        // that null is what Media receives.
        if (jsonObject.has("media_question"))
        {
            this.mediaQuestion = new Media(jsonObject.optJSONObject("media_question"));
            // Copying the id here keeps hasQuestionImage in step with the parsed media. With no
            // "media_question" key the id stays 0.
            this.question_media_id = this.mediaQuestion.id;
        }
        if (jsonObject.has("media_answer"))
        {
            this.mediaAnswer = new Media(jsonObject.optJSONObject("media_answer"));
            this.answer_media_id = this.mediaAnswer.id;
        }
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getAnswerLayout() {
        return answerLayout;
    }

    public void setAnswerLayout(String answerLayout) {
        this.answerLayout = answerLayout;
    }

    public int getFlashCardDeckId() {
        return flashCardDeckId;
    }

    public void setFlashCardDeckId(int flashCardDeckId) {
        this.flashCardDeckId = flashCardDeckId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionLayout() {
        return questionLayout;
    }

    public void setQuestionLayout(String questionLayout) {
        this.questionLayout = questionLayout;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * True only for a positive id, so 0, the default when no media was parsed, means no image.
     */
    public boolean hasQuestionImage()
    {
        return this.question_media_id > 0;
    }

    public boolean hasAnswerImage()
    {
        return this.answer_media_id > 0;
    }

    /**
     * True when either side has media; for example, question id 0 and answer id 12 gives true.
     */
    public boolean hasImage()
    {
        return hasQuestionImage() || hasAnswerImage();
    }

    public static final Creator<FlashCard> CREATOR = new Creator<FlashCard>()
    {
        @Override
        public FlashCard createFromParcel(Parcel in)
        {
            return new FlashCard(in);
        }

        @Override
        public FlashCard[] newArray(int size)
        {
            return new FlashCard[size];
        }
    };

    /**
     * Must read in the exact order writeToParcel writes: nine text and number fields, then answer
     * media, question media, and the two media ids.
     */
    protected FlashCard(Parcel in)
    {
        answer = in.readString();
        position = in.readInt();
        id = in.readInt();
        createdAt = in.readString();
        answerLayout = in.readString();
        flashCardDeckId = in.readInt();
        question = in.readString();
        questionLayout = in.readString();
        updatedAt = in.readString();
        // readParcelable returns null when a null Media was written, so cards without media keep
        // null through the round trip.
        mediaAnswer = in.readParcelable(Media.class.getClassLoader());
        mediaQuestion = in.readParcelable(Media.class.getClassLoader());
        answer_media_id = in.readInt();
        question_media_id = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(answer);
        dest.writeInt(position);
        dest.writeInt(id);
        dest.writeString(createdAt);
        dest.writeString(answerLayout);
        dest.writeInt(flashCardDeckId);
        dest.writeString(question);
        dest.writeString(questionLayout);
        dest.writeString(updatedAt);
        // writeParcelable accepts null and records it, and readParcelable turns that back into
        // null.
        dest.writeParcelable(mediaAnswer, flags);
        dest.writeParcelable(mediaQuestion, flags);
        dest.writeInt(answer_media_id);
        dest.writeInt(question_media_id);
    }
}
