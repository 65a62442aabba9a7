/*
 * Holds the display settings of a flash card deck: background colors, font families, background
 * images and font colors for the question and answer sides, plus ids and timestamps. It is filled
 * from a JSON object or a Parcel and written back to a Parcel. All values are stored as given,
 * with no parsing of colors, fonts or dates.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FlashCardConfig implements Parcelable {
    /**
     * Defaults to 0 when the JSON key is missing or not a number, because optInt falls back to 0;
     * flashCardDeckId follows the same rule.
     */
    private int id;
    private int flashCardDeckId;
    private String answerBackgroundColor;
    private String questionBackgroundColor;
    private String questionFontFamily;
    private String answerFontFamily;
    private String questionBackgroundImage;
    private String answerBackgroundImage;
    private String questionFontColor;
    private String answerFontColor;
    private String updatedAt;
    private String createdAt;

    public FlashCardConfig() {

    }

    /**
     * The object must not be null. Each string field follows the same rule: a missing key gives
     * "", and a JSON null, which optString returns as the text "null", also becomes "". So no
     * field set here is ever null. For example, {"answer_font_color": null} leaves answerFontColor
     * as "". A stored string that is literally "null" becomes "" as well.
     */
    public FlashCardConfig(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.flashCardDeckId = jsonObject.optInt("flash_card_deck_id");
        this.answerBackgroundColor = !jsonObject.optString("answer_background_color").equals("null") ? jsonObject.optString("answer_background_color") : "";
        this.questionBackgroundColor = !jsonObject.optString("question_background_color").equals("null") ? jsonObject.optString("question_background_color") : "";
        this.questionFontFamily = !jsonObject.optString("question_font_family").equals("null") ? jsonObject.optString("question_font_family") : "";
        this.answerFontFamily = !jsonObject.optString("answer_font_family").equals("null") ? jsonObject.optString("answer_font_family") : "";
        this.questionBackgroundImage = !jsonObject.optString("question_background_image").equals("null") ? jsonObject.optString("question_background_image") : "";
        this.answerBackgroundImage = !jsonObject.optString("answer_background_image").equals("null") ? jsonObject.optString("answer_background_image") : "";
        this.questionFontColor = !jsonObject.optString("question_font_color").equals("null") ? jsonObject.optString("question_font_color") : "";
        this.answerFontColor = !jsonObject.optString("answer_font_color").equals("null") ? jsonObject.optString("answer_font_color") : "";
        // createdAt is set before updatedAt here, while the Parcel form puts updatedAt first. Only
        // the Parcel constructor and writeToParcel need to agree with each other.
        this.createdAt = !jsonObject.optString("created_at").equals("null") ? jsonObject.optString("created_at") : "";
        this.updatedAt = !jsonObject.optString("updated_at").equals("null") ? jsonObject.optString("updated_at") : "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlashCardDeckId() {
        return flashCardDeckId;
    }

    public void setFlashCardDeckId(int flashCardDeckId) {
        this.flashCardDeckId = flashCardDeckId;
    }

    public String getAnswerBackgroundColor() {
        return answerBackgroundColor;
    }

    public void setAnswerBackgroundColor(String answerBackgroundColor) {
        this.answerBackgroundColor = answerBackgroundColor;
    }

    public String getQuestionBackgroundColor() {
        return questionBackgroundColor;
    }

    public void setQuestionBackgroundColor(String questionBackgroundColor) {
        this.questionBackgroundColor = questionBackgroundColor;
    }

    public String getQuestionFontFamily() {
        return questionFontFamily;
    }

    public void setQuestionFontFamily(String questionFontFamily) {
        this.questionFontFamily = questionFontFamily;
    }

    public String getAnswerFontFamily() {
        return answerFontFamily;
    }

    public void setAnswerFontFamily(String answerFontFamily) {
        this.answerFontFamily = answerFontFamily;
    }

    public String getQuestionBackgroundImage() {
        return questionBackgroundImage;
    }

    public void setQuestionBackgroundImage(String questionBackgroundImage) {
        this.questionBackgroundImage = questionBackgroundImage;
    }

    public String getAnswerBackgroundImage() {
        return answerBackgroundImage;
    }

    public void setAnswerBackgroundImage(String answerBackgroundImage) {
        this.answerBackgroundImage = answerBackgroundImage;
    }

    public String getQuestionFontColor() {
        return questionFontColor;
    }

    public void setQuestionFontColor(String questionFontColor) {
        this.questionFontColor = questionFontColor;
    }

    public String getAnswerFontColor() {
        return answerFontColor;
    }

    public void setAnswerFontColor(String answerFontColor) {
        this.answerFontColor = answerFontColor;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Rebuilds configs and arrays from a Parcel. readValue in FlashCardDeck also reaches this
     * CREATOR when it restores a stored config.
     */
    public static final Creator<FlashCardConfig> CREATOR = new Creator<FlashCardConfig>() {
        @Override
        public FlashCardConfig createFromParcel(Parcel in) {
            return new FlashCardConfig(in);
        }

        @Override
        public FlashCardConfig[] newArray(int size) {
            return new FlashCardConfig[size];
        }
    };

    /**
     * Reads two ints, then ten strings, in the order writeToParcel writes them, and the last two
     * are updatedAt then createdAt. Swapping them on one side only would swap the two timestamps.
     * Strings set to null through the setters pass through too, since writeString and readString
     * carry null.
     */
    protected FlashCardConfig(Parcel in) {
        id = in.readInt();
        flashCardDeckId = in.readInt();
        answerBackgroundColor = in.readString();
        questionBackgroundColor = in.readString();
        questionFontFamily = in.readString();
        answerFontFamily = in.readString();
        questionBackgroundImage = in.readString();
        answerBackgroundImage = in.readString();
        questionFontColor = in.readString();
        answerFontColor = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(flashCardDeckId);
        dest.writeString(answerBackgroundColor);
        dest.writeString(questionBackgroundColor);
        dest.writeString(questionFontFamily);
        dest.writeString(answerFontFamily);
        dest.writeString(questionBackgroundImage);
        dest.writeString(answerBackgroundImage);
        dest.writeString(questionFontColor);
        dest.writeString(answerFontColor);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
    }
}
