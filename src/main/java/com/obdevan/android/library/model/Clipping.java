/*
 * Holds one clipping's data: its type text, row, col, sizex and sizey, borders, styling, embed
 * codes, study aid details and a nested image and media. It is filled from a JSON object whose
 * snake_case keys map onto fields, or rebuilt from a Parcel that writeToParcel produced. Sorting
 * goes by position only. The Parcel write and read must keep the same field order for the object
 * to survive being passed between Android components.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Clipping implements Comparable<Clipping>, Parcelable {

	/**
	 * Named type strings; the JSON constructor stores the type key as given and nothing in this
	 * class compares it against these constants.
	 */
	public static final String IMAGE = "ImageClipping";
	public static final String TITLE = "TitleClipping";
	public static final String STUDY_AID = "StudyAidClipping";
	public static final String TEXT = "TextClipping";
	public static final String VIDEO = "VideoClipping";
	public static final String VIDEO_UPLOAD = "VideoUploadClipping";
	public static final String DOCUMENT = "DocumentClipping";

	private int position;
	private String citation;
	private String url;
	private int padding;
	private Image image;
	private String updatedAt;
	private int noteId;
	private int sizey;
	private String contents;
	private String type;
	private String embedCode;
	private int sizex;
	private int id;
	private String colour;
	private String style;
	/**
	 * mediaWidth and mediaHeight come from the media_width and media_height keys and are kept
	 * apart from anything held in media.
	 */
	private int mediaWidth;
	private int row;
	private int mediaHeight;
	private String embedCodeAutoplay;
	private int col;
	private String createdAt;
	private String authorName;
	private String studyAidIcon;
	private String studyAidType;
	private String studyAidTitle;
	private String embeddedStudyAidId;
	/**
	 * Falls back to false when the inline key is absent, as optBoolean does for every flag here.
	 */
	private boolean inline;
	private boolean isPrivate;
	private boolean borderBottom;
	private boolean borderTop;
	private boolean borderLeft;
	private boolean borderRight;
	private int borderThickness;
	private String borderStyle;
	private String borderColour;
	/**
	 * Public, so callers can read or replace it without a getter; it is written and read last in
	 * the Parcel.
	 */
	public Media media;

	/**
	 * Leaves every field at its Java default: ints 0, booleans false, and strings, image and media
	 * null.
	 */
	public Clipping() {
	}

	/**
	 * The opt calls give 0, false or empty text for missing keys instead of throwing.
	 */
	public Clipping(JSONObject json) {

		this.position = json.optInt("position");
		this.citation = json.optString("citation");
		this.url = json.optString("url");
		this.padding = json.optInt("padding");
		// An Image is always constructed; optJSONObject passes null when the image key is missing
		// or not an object, and the Image constructor decides what that means.
		this.image = new Image(json.optJSONObject("image"));
		this.updatedAt = json.optString("updated_at");
		// The JSON key is note_page_id, not note_id.
		this.noteId = json.optInt("note_page_id");
		this.sizey = json.optInt("sizey");
		this.contents = json.optString("contents");
		this.type = json.optString("type");
		this.embedCode = json.optString("embed_code");
		this.sizex = json.optInt("sizex");
		this.id = json.optInt("id");
		this.colour = json.optString("colour");
		this.style = json.optString("style");
		this.mediaWidth = json.optInt("media_width");
		this.row = json.optInt("row");
		this.mediaHeight = json.optInt("media_height");
		this.embedCodeAutoplay = json.optString("embed_code_autoplay");
		this.col = json.optInt("col");
		this.createdAt = json.optString("created_at");
		this.authorName = json.optString("author_name");
		this.studyAidIcon = json.optString("study_aid_icon");
		this.studyAidType = json.optString("study_aid_type");
		this.studyAidTitle = json.optString("study_aid_title");
		this.embeddedStudyAidId = json.optString("embedded_study_aid_id");
		this.inline = json.optBoolean("inline");
		// Read from the key private, which cannot be a Java field name.
		this.isPrivate = json.optBoolean("private");
		this.borderBottom = json.optBoolean("border_bottom");
		this.borderTop = json.optBoolean("border_top");
		this.borderLeft = json.optBoolean("border_left");
		this.borderRight = json.optBoolean("border_right");
		this.borderThickness = json.optInt("border_thickness");
		this.borderStyle = json.optString("border_style");
		this.borderColour = json.optString("border_colour");
		// As with image, a Media is created even when media is absent, receiving null.
		this.media = new Media(json.optJSONObject("media"));

	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getCitation() {
		return citation;
	}

	public void setCitation(String citation) {
		this.citation = citation;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the int padding widened to double, so a stored 12 comes back as 12.0 while
	 * setPadding still takes an int.
	 */
	public double getPadding() {
		return this.padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getUpdatedAt() {
		return this.updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public int getSizey() {
		return sizey;
	}

	public void setSizey(int sizey) {
		this.sizey = sizey;
	}

	public String getEmbeddedStudyAidId() {
		return embeddedStudyAidId;
	}

	public void setEmbeddedStudyAidId(String embeddedStudyAidId) {
		this.embeddedStudyAidId = embeddedStudyAidId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEmbedCode() {
		return embedCode;
	}

	public void setEmbedCode(String embedCode) {
		this.embedCode = embedCode;
	}

	public int getSizex() {
		return sizex;
	}

	public void setSizex(int sizex) {
		this.sizex = sizex;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public int getMediaWidth() {
		return mediaWidth;
	}

	public void setMediaWidth(int mediaWidth) {
		this.mediaWidth = mediaWidth;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getStudyAidIcon() {
		return studyAidIcon;
	}

	public void setStudyAidIcon(String studyAidIcon) {
		this.studyAidIcon = studyAidIcon;
	}

	public String getStudyAidType() {
		return studyAidType;
	}

	public void setStudyAidType(String studyAidType) {
		this.studyAidType = studyAidType;
	}

	public String getStudyAidTitle() {
		return studyAidTitle;
	}

	public void setStudyAidTitle(String studyAidTitle) {
		this.studyAidTitle = studyAidTitle;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getMediaHeight() {
		return mediaHeight;
	}

	public void setMediaHeight(int mediaHeight) {
		this.mediaHeight = mediaHeight;
	}

	public String getEmbedCodeAutoplay() {
		return embedCodeAutoplay;
	}

	public void setEmbedCodeAutoplay(String embedCodeAutoplay) {
		this.embedCodeAutoplay = embedCodeAutoplay;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isInline() {
		return inline;
	}

	public void setInline(boolean inline) {
		this.inline = inline;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean isBorderBottom() {
		return borderBottom;
	}

	public void setBorderBottom(boolean borderBottom) {
		this.borderBottom = borderBottom;
	}

	public boolean isBorderTop() {
		return borderTop;
	}

	public void setBorderTop(boolean borderTop) {
		this.borderTop = borderTop;
	}

	public boolean isBorderLeft() {
		return borderLeft;
	}

	public void setBorderLeft(boolean borderLeft) {
		this.borderLeft = borderLeft;
	}

	public boolean isBorderRight() {
		return borderRight;
	}

	public void setBorderRight(boolean borderRight) {
		this.borderRight = borderRight;
	}

	public int getBorderThickness() {
		return borderThickness;
	}

	public void setBorderThickness(int borderThickness) {
		this.borderThickness = borderThickness;
	}

	public String getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(String borderStyle) {
		this.borderStyle = borderStyle;
	}

	public String getBorderColour() {
		return borderColour;
	}

	public void setBorderColour(String colour) {
		this.borderColour = colour;
	}

	/**
	 * Compares positions instead of subtracting them, so it returns only -1, 0 or 1: positions 3
	 * and 7 give -1, and 7 and 3 give 1. Equal positions give 0; no other field breaks ties.
	 */
	@Override
	public int compareTo(Clipping clipping) {
		if (this.position < clipping.position) {
			return -1;
		} else if (this.position > clipping.position) {
			return 1;
		}
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes each field in declaration order, which the Parcel constructor must mirror exactly; a
	 * Parcel holds no field names, so a skipped or swapped line misassigns everything after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.position);
		dest.writeString(this.citation);
		dest.writeString(this.url);
		dest.writeInt(this.padding);
		// writeValue records a type marker before the object, so a null image can be written and
		// the reader must cast readValue's result back to Image.
		dest.writeValue(this.image);
		dest.writeString(this.updatedAt);
		dest.writeInt(this.noteId);
		dest.writeInt(this.sizey);
		dest.writeString(this.contents);
		dest.writeString(this.type);
		dest.writeString(this.embedCode);
		dest.writeInt(this.sizex);
		dest.writeInt(this.id);
		dest.writeString(this.colour);
		dest.writeString(this.style);
		dest.writeInt(this.mediaWidth);
		dest.writeInt(this.row);
		dest.writeInt(this.mediaHeight);
		dest.writeString(this.embedCodeAutoplay);
		dest.writeInt(this.col);
		dest.writeString(this.createdAt);
		dest.writeString(this.authorName);
		dest.writeString(this.studyAidIcon);
		dest.writeString(this.studyAidType);
		dest.writeString(this.studyAidTitle);
		dest.writeString(this.embeddedStudyAidId);
		// The six flags go out as single bytes, 1 for true and 0 for false, in the order inline,
		// private, bottom, top, left, right.
		dest.writeByte((byte) (this.inline ? 1 : 0));
		dest.writeByte((byte) (this.isPrivate ? 1 : 0));
		dest.writeByte((byte) (this.borderBottom ? 1 : 0));
		dest.writeByte((byte) (this.borderTop ? 1 : 0));
		dest.writeByte((byte) (this.borderLeft ? 1 : 0));
		dest.writeByte((byte) (this.borderRight ? 1 : 0));
		dest.writeInt(this.borderThickness);
		dest.writeString(this.borderStyle);
		dest.writeString(this.borderColour);
		// Media also goes through writeValue, so a null media is written as a null marker.
		dest.writeValue(this.media);
	}

	/**
	 * Reads back in writeToParcel's order; any non-zero flag byte becomes true.
	 */
	protected Clipping(Parcel in) {
		this.position = in.readInt();
		this.citation = in.readString();
		this.url = in.readString();
		this.padding = in.readInt();
		// Image's class loader lets readValue find the class when rebuilding the nested value.
		this.image = (Image) in.readValue(Image.class.getClassLoader());
		this.updatedAt = in.readString();
		this.noteId = in.readInt();
		this.sizey = in.readInt();
		this.contents = in.readString();
		this.type = in.readString();
		this.embedCode = in.readString();
		this.sizex = in.readInt();
		this.id = in.readInt();
		this.colour = in.readString();
		this.style = in.readString();
		this.mediaWidth = in.readInt();
		this.row = in.readInt();
		this.mediaHeight = in.readInt();
		this.embedCodeAutoplay = in.readString();
		this.col = in.readInt();
		this.createdAt = in.readString();
		this.authorName = in.readString();
		this.studyAidIcon = in.readString();
		this.studyAidType = in.readString();
		this.studyAidTitle = in.readString();
		this.embeddedStudyAidId = in.readString();
		this.inline = in.readByte() != 0;
		this.isPrivate = in.readByte() != 0;
		this.borderBottom = in.readByte() != 0;
		this.borderTop = in.readByte() != 0;
		this.borderLeft = in.readByte() != 0;
		this.borderRight = in.readByte() != 0;
		this.borderThickness = in.readInt();
		this.borderStyle = in.readString();
		this.borderColour = in.readString();
		this.media = (Media) in.readValue(Media.class.getClassLoader());
	}

	/**
	 * Lets Android recreate Clipping objects, and arrays of them, from a Parcel by delegating to
	 * the protected Parcel constructor.
	 */
	public static final Creator<Clipping> CREATOR = new Creator<Clipping>() {
		@Override
		public Clipping createFromParcel(Parcel in) {
			return new Clipping(in);
		}

		@Override
		public Clipping[] newArray(int size) {
			return new Clipping[size];
		}
	};
}
