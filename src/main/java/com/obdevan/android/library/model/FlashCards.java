/*
 * Holds one flash card parsed from a JSON object, with numbers kept as doubles and the question
 * and answer images held as ImageQuestion and ImageAnswer objects. Unlike FlashCard, it is not
 * Parcelable, has no copy constructor and does not clean up JSON null values.
 */
package com.obdevan.android.library.model;

import org.json.JSONObject;

public class FlashCards {
    private String answer;
    private double position;
    /**
     * Stored as a double, so an id of 7 in the JSON reads back as 7.0, and it needs a cast to
     * compare with the int ids of FlashCard.
     */
    private double id;
    private String createdAt;
    private String answerLayout;

    private ImageAnswer imageAnswer;
    private double flashCardDeckId;
    private ImageQuestion imageQuestion;
    private String question;
    private String questionLayout;
    private String updatedAt;

    public FlashCards() {

    }

    /**
     * The object must not be null. A missing numeric key gives NaN, since optDouble falls back to
     * NaN, and a missing string key gives "". A string value of JSON null stays as the text
     * "null".
     */
    public FlashCards(JSONObject jsonObject) {
        this.answer = jsonObject.optString("answer");
        this.position = jsonObject.optDouble("position");
        this.id = jsonObject.optDouble("id");
        this.createdAt = jsonObject.optString("created_at");
        this.answerLayout = jsonObject.optString("answer_layout");
        // The image objects are always constructed. They receive null when "image_answer" or
        // "image_question" is missing or not an object.
        this.imageAnswer = new ImageAnswer(jsonObject.optJSONObject("image_answer"));
        this.flashCardDeckId = jsonObject.optDouble("flash_card_deck_id");
        this.imageQuestion = new ImageQuestion(jsonObject.optJSONObject("image_question"));
        this.question = jsonObject.optString("question");
        this.questionLayout = jsonObject.optString("question_layout");
        this.updatedAt = jsonObject.optString("updated_at");
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public double getId() {
        return id;
    }

    public void setId(double id) {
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

    public ImageAnswer getImageAnswer() {
        return imageAnswer;
    }

    public void setImageAnswer(ImageAnswer imageAnswer) {
        this.imageAnswer = imageAnswer;
    }

    public double getFlashCardDeckId() {
        return flashCardDeckId;
    }

    public void setFlashCardDeckId(double flashCardDeckId) {
        this.flashCardDeckId = flashCardDeckId;
    }

    public ImageQuestion getImageQuestion() {
        return imageQuestion;
    }

    public void setImageQuestion(ImageQuestion imageQuestion) {
        this.imageQuestion = imageQuestion;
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
}
