/*
 * Models one node of a mind map, built from a server JSON object or from a Parcel, and written
 * back to a Parcel so it can pass between Android components. The JSON constructor fills the
 * fields declared here and the fields inherited from SVGNode, such as position, size, shape and
 * ids. It uses org.json opt* reads, so a missing key leaves a default value instead of failing.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel carries no field names. hasId matches a node by its server id, or by its client id when
 * that id is negative.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MindMapNode extends SVGNode implements Parcelable {

    private int mindMapId;
    /**
     * Read from the JSON key current_user_completion_marker_id, and 0 when that key is absent.
     */
    private int currentUserCompletionMarkerId;
    /**
     * Annotation objects parsed from the annotations key. The JSON constructor always leaves this
     * non-null, but the no-argument constructor leaves it null, and a Parcel can restore it as
     * null.
     */
    private ArrayList<Annotations> annotations;
    private String textFont;
    private boolean textItalic;
    private int imageWidth;
    /**
     * Attachment strings from the attachments key. The same null rules apply as for annotations.
     */
    private ArrayList<String> attachments;
    private int textSize;
    private int imageHeight;
    private boolean textBold;
    private String textColor;
    /**
     * Never read from JSON, so a freshly parsed node is not hidden. The flag changes only through
     * setHidden and survives only the Parcel round trip.
     */
    private boolean hidden = false;
    /**
     * Read from the JSON keys local_image_path and waiting_image_upload, and carried through the
     * Parcel together with waitingImageUpload.
     */
    private String localImagePath;
    private boolean waitingImageUpload = false;

    /**
     * Leaves every field at its Java default, so annotations and attachments stay null, unlike
     * with the JSON constructor.
     */
    public MindMapNode() {

    }

    /**
     * Within this constructor, only annotation parsing catches a JSONException, which it logs and
     * skips. Every other key is read with an opt* call, so a missing or mistyped value gives 0,
     * false or a default string instead of an exception.
     */
    public MindMapNode(JSONObject jsonObject) {
        color = (jsonObject.optString("color"));
        textColor = (jsonObject.optString("text_color"));
        currentUserCompletionMarkerId = (jsonObject.optInt("current_user_completion_marker_id"));
        annotations = new ArrayList<>();

        // Annotations may arrive as an array or as a single value. Each array entry is turned back
        // into text with optString and reparsed as an object, so one entry that is not a JSON
        // object is logged and dropped while the others still load.
        JSONArray arrayAnnotations = jsonObject.optJSONArray("annotations");
        if (arrayAnnotations != null) {
            int annotationsLength = arrayAnnotations.length();
            for (int i = 0; i < annotationsLength; i++) {
                String item = arrayAnnotations.optString(i);
                if (item != null) {
                    try {
                        annotations.add(new Annotations(new JSONObject(item)));
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.toString());
                    }
                }
            }
        } else {
            // Fallback when the value is not an array: the whole value is parsed as one annotation
            // object, and a parse failure is logged rather than thrown.
            String item = jsonObject.optString("annotations");
            if (item != null) {
                try {
                    annotations.add(new Annotations(new JSONObject(item)));
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.toString());
                }
            }
        }

        updatedAt = (jsonObject.optString("updated_at"));
        parentId = (jsonObject.optInt("parent_id"));
        textFont = (jsonObject.optString("text_font"));
        xPos = (jsonObject.optInt("x_pos"));
        outline = (jsonObject.optBoolean("outline"));
        yPos = (jsonObject.optInt("y_pos"));
        id = (jsonObject.optInt("id"));

        // A missing or empty shape, or the literal text null, falls back to rounded_rectangle, so
        // shape always holds a usable name after parsing.
        String shapeString = jsonObject.optString("shape");
        if(TextUtils.isEmpty(shapeString) || (shapeString.equals("null"))){
            shapeString = "rounded_rectangle";
        }
        shape = (shapeString);

        isCentralNode = (jsonObject.optBoolean("is_central_node"));
        mindMapId = (jsonObject.optInt("mind_map_id"));
        height = (jsonObject.optInt("height"));
        textItalic = (jsonObject.optBoolean("text_italic"));
        width = (jsonObject.optInt("width"));
        imageWidth = (jsonObject.optInt("image_width"));
        text = (jsonObject.optString("text"));


        attachments = new ArrayList<>();
        // Attachments may also be an array or a single value. Each array entry is kept as its
        // string form, and any other value is stored as the only entry.
        JSONArray arrayAttachments = jsonObject.optJSONArray("attachments");
        if (arrayAttachments != null) {
            int annotationsLength = arrayAttachments.length();
            for (int i = 0; i < annotationsLength; i++) {
                String item = arrayAttachments.optString(i);
                if (item != null) {
                    attachments.add(item);
                }
            }
        } else {
            String item = jsonObject.optString("attachments");
            if (item != null) {
                attachments.add(item);
            }
        }

        createdAt = (jsonObject.optString("created_at"));
        textSize = (jsonObject.optInt("text_size"));
        imageHeight = (jsonObject.optInt("image_height"));
        textBold = (jsonObject.optBoolean("text_bold"));
        localImagePath = jsonObject.optString("local_image_path");
        waitingImageUpload = jsonObject.optBoolean("waiting_image_upload");
        clientId = (jsonObject.optInt("client_id"));
        clientParentId = (jsonObject.optInt("client_parent_id"));

        // A Media is built and its id copied into media_id only when the media key exists. Without
        // that key, both fields are left untouched.
        if(jsonObject.has("media")) {
            media = new Media(jsonObject.optJSONObject("media"));
            media_id = media.id;
        }
    }

    /**
     * Builds a one-line dump of the fields for logging. Nested values such as annotations, image,
     * media and parentNode print through their own toString.
     */
    @Override
    public String toString() {

        String str = "[MindMapNode:" +
                "id=" + id
                + ", color=" + color
                + ", textColor=" + textColor
                + ", currentUserCompletionMarkerId=" + currentUserCompletionMarkerId
                + ", annotations=" + annotations
                + ", image=" + image
                + ", updated_at=" + updatedAt
                + ", parentId=" + parentId
                + ", textFont=" + textFont
                + ", xPos=" + xPos
                + ", outline=" + outline
                + ", yPos=" + yPos
                + ", shape=" + shape
                + ", isCentralNode=" + isCentralNode
                + ", mindMapId=" + mindMapId
                + ", height=" + height
                + ", textItalic=" + textItalic
                + ", width=" + width
                + ", imageWidth=" + imageWidth
                + ", text=" + text
                + ", attachments=" + attachments
                + ", created_at=" + createdAt
                + ", textSize=" + textSize
                + ", imageHeight=" + imageHeight
                + ", textBold=" + textBold
                + ", hidden=" + hidden
                + ", localImagePath=" + localImagePath
                + ", waitingImageUpload=" + waitingImageUpload
                + ", clientId=" + clientId
                + ", clientParentId=" + clientParentId
                + ", parentNode=" + parentNode
                + ", media=" + media
                + "]";
        return str;
    }

    @Override
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getCurrentUserCompletionMarkerId() {
        return currentUserCompletionMarkerId;
    }

    public void setCurrentUserCompletionMarkerId(int currentUserCompletionMarkerId) {
        this.currentUserCompletionMarkerId = currentUserCompletionMarkerId;
    }

    public ArrayList<Annotations> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(ArrayList<Annotations> annotations) {
        this.annotations = annotations;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    public void setXPos(int xPos) {
        this.xPos = xPos;
    }

    public void setYPos(int yPos) {
        this.yPos = yPos;
    }

    public void setIsCentralNode(boolean isCentralNode) {
        this.isCentralNode = isCentralNode;
    }

    public int getMindMapId() {
        return mindMapId;
    }

    public void setMindMapId(int mindMapId) {
        this.mindMapId = mindMapId;
    }

    public boolean getTextItalic() {
        return textItalic;
    }

    public void setTextItalic(boolean textItalic) {
        this.textItalic = textItalic;
    }

    public double getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public double getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public boolean getTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public boolean isWaitingImageUpload() {
        return waitingImageUpload;
    }

    public void setWaitingImageUpload(boolean waitingImageUpload) {
        this.waitingImageUpload = waitingImageUpload;
    }

    /**
     * The client id counts in hasId only while it is negative.
     */
    public void setClientId(int id) {
        clientId= id;
    }

    public void setClientParentId(int parentId) {
        clientParentId = parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor mirrors exactly. Adding or
     * moving a field here needs the same change there, or every later field is read from the wrong
     * bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.color);
        dest.writeString(this.textColor);
        dest.writeInt(this.currentUserCompletionMarkerId);
        // A presence byte, 1 or 0, goes before each list, so a null list comes back as null rather
        // than as an empty list.
        if (this.annotations == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.annotations);
        }
        // writeValue records the value's type along with the data, so readValue can rebuild image
        // and media with the class loader passed on the reading side.
        dest.writeValue(this.image);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.parentId);
        dest.writeString(this.textFont);
        dest.writeInt(this.xPos);
        // Booleans are stored as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.outline ? (byte) (0x01) : (byte) (0x00));
        dest.writeInt(this.yPos);
        dest.writeInt(this.id);
        dest.writeString(this.shape);
        dest.writeByte(this.isCentralNode ? (byte) (0x01) : (byte) (0x00));
        dest.writeInt(this.mindMapId);
        dest.writeInt(this.height);
        dest.writeByte(this.textItalic ? (byte) (0x01) : (byte) (0x00));
        dest.writeInt(this.width);
        dest.writeInt(this.imageWidth);
        dest.writeString(this.text);
        if (this.attachments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.attachments);
        }
        dest.writeString(this.createdAt);
        dest.writeInt(this.textSize);
        dest.writeInt(this.imageHeight);
        dest.writeByte(this.textBold ? (byte) (0x01) : (byte) (0x00));
        dest.writeByte(this.hidden ? (byte) (0x01) : (byte) (0x00));
        dest.writeString(this.localImagePath);
        dest.writeByte(this.waitingImageUpload ? (byte) (0x01) : (byte) (0x00));
        dest.writeInt(this.clientId);
        dest.writeInt(this.clientParentId);
        dest.writeValue(this.media);
    }

    /**
     * Reached through CREATOR, and reads each value in exactly the order that writeToParcel wrote
     * it.
     */
    protected MindMapNode(Parcel in) {
        this.color = in.readString();
        this.textColor = in.readString();
        this.currentUserCompletionMarkerId = in.readInt();
        // The presence byte decides whether a list is rebuilt. readList then fills the new list in
        // place, using Annotations' class loader for its elements.
        if (in.readByte() == 0x01) {
            this.annotations = new ArrayList<>();
            in.readList(this.annotations, Annotations.class.getClassLoader());
        } else {
            this.annotations = null;
        }
        this.image = (Image) in.readValue(Image.class.getClassLoader());
        this.updatedAt = in.readString();
        this.parentId = in.readInt();
        this.textFont = in.readString();
        this.xPos = in.readInt();
        this.outline = in.readByte() != 0x00;
        this.yPos = in.readInt();
        this.id = in.readInt();
        this.shape = in.readString();
        this.isCentralNode = in.readByte() != 0x00;
        this.mindMapId = in.readInt();
        this.height = in.readInt();
        this.textItalic = in.readByte() != 0x00;
        this.width = in.readInt();
        this.imageWidth = in.readInt();
        this.text = in.readString();
        if (in.readByte() == 0x01) {
            this.attachments = new ArrayList<>();
            in.readList(this.attachments, String.class.getClassLoader());
        } else {
            this.attachments = null;
        }
        this.createdAt = in.readString();
        this.textSize = in.readInt();
        this.imageHeight = in.readInt();
        this.textBold = in.readByte() != 0x00;
        this.hidden = in.readByte() != 0x00;
        this.localImagePath = in.readString();
        this.waitingImageUpload = in.readByte() != 0x00;
        this.clientId = in.readInt();
        this.clientParentId = in.readInt();
        this.media = (Media) in.readValue(Media.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild nodes from a Parcel, and uses newArray
     * to build typed arrays of nodes.
     */
    public static final Parcelable.Creator<MindMapNode> CREATOR = new Parcelable.Creator<MindMapNode>() {
        @Override
        public MindMapNode createFromParcel(Parcel source) {
            return new MindMapNode(source);
        }

        @Override
        public MindMapNode[] newArray(int size) {
            return new MindMapNode[size];
        }
    };

    /**
     * Matches the server id, or the client id only when that client id is negative, because &&
     * binds tighter than ||. For example, with id 12 and clientId -3, both hasId(12) and hasId(-3)
     * are true. With clientId 5, hasId(5) is false unless the server id is also 5.
     */
    public boolean hasId(int id){
        return  getId() ==id || getClientId() < 0 && (getClientId() == id);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * A node that is neither the central node nor attached to a parent counts as an image node.
     */
    public boolean isImageNode() {
        return !getIsCentralNode()&& !hasParent();
    }
}
