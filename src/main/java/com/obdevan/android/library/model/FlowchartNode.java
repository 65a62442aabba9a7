/*
 * Represents one flowchart box on top of SVGNode: position, size, shape, text, colours, order, an
 * image and media, parsed from JSON and parcelled. The JSON constructor reads identity and
 * timestamps from the top level, and geometry and styling from a nested "properties" object.
 * writeToParcel writes both the inherited SVGNode fields and this class's own fields itself, with
 * no superclass call, and the Parcel constructor reads them back. The two sequences must stay in
 * step, field for field and type for type.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FlowchartNode extends SVGNode implements Parcelable {
    //  Upload media
    public boolean waitingImageUpload = false;
    public int flowchartId;
    public String fillColour;
    public String strokeColor;
    public int order;

    public FlowchartNode() {
        super();
    }

    /**
     * Calls the plain super(), so inherited fields not set here (color, parentId, outline,
     * isCentralNode, clientId, clientParentId) keep their defaults.
     */
    public FlowchartNode(JSONObject json) {
        super();

        createdAt = json.optString("created_at");
        flowchartId = json.optInt("flowchart_id");
        id = json.optInt("id");
        image = new Image(json.optJSONObject("image"));
        updatedAt = json.optString("updated_at");

        waitingImageUpload = json.optBoolean("waiting_image_upload");

        // Geometry, colours, figure, text and order all come from "properties"; absent numeric
        // keys give 0 and absent strings give "".
        JSONObject properties = json.optJSONObject("properties");
        xPos = properties.optInt("x");
        yPos = properties.optInt("y");
        width = properties.optInt("width");
        height = properties.optInt("height");
        // The JSON keys are spelled "fill_colour" and "stroke_colour", while the Java fields mix
        // the two spellings.
        fillColour = properties.optString("fill_colour");
        strokeColor = properties.optString("stroke_colour");
        // The "figure" key fills the inherited shape field.
        shape = properties.optString("figure");
        text = properties.optString("text");
        order = properties.optInt("order");

        media = new Media(json.optJSONObject("media"));
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getFlowchartId() {
        return flowchartId;
    }

    public void setFlowchartId(int flowchartId) {
        this.flowchartId = flowchartId;
    }

    /**
     * Overrides the SVGNode accessor but simply exposes the inherited id.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getFillColour() {
        return fillColour;
    }

    public void setFillColour(String fillColour) {
        this.fillColour = fillColour;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isWaitingImageUpload() {
        return waitingImageUpload;
    }

    public void setWaitingImageUpload(boolean waitingImageUpload) {
        this.waitingImageUpload = waitingImageUpload;
    }


    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[FlowchartNode:");
        b.append("id=");
        b.append(id);
        b.append(", created_at=");
        b.append(createdAt);
        b.append(", flowchartId=");
        b.append(flowchartId);
        b.append(", image=");
        b.append(image);
        b.append(", updated_at=");
        b.append(updatedAt);
        b.append(", waitingImageUpload=");
        b.append(waitingImageUpload);
        b.append(", xPos=");
        b.append(xPos);
        b.append(", yPos=");
        b.append(yPos);
        b.append(", width=");
        b.append(width);
        b.append(", height=");
        b.append(height);
        b.append(", fillColour=");
        b.append(fillColour);
        b.append(", strokeColor=");
        b.append(strokeColor);
        b.append(", shape=");
        b.append(shape);
        b.append(", text=");
        b.append(text);
        b.append(", order=");
        b.append(order);
        b.append("]");

        return b.toString();
    }



    /** Parcelable **/


    protected FlowchartNode(Parcel in) {
        // Uses super() rather than a parcel-reading superclass constructor, because every
        // inherited field is read explicitly below.
        super();

        // This default is replaced by the parcelled flag read further down.
        waitingImageUpload = false;

        // fillColour, strokeColor, order and flowchartId are read last, after media.
        color = in.readString();

        // readValue pairs with writeValue, which records the value's type, so an image written as
        // null comes back as null.
        image = (Image) in.readValue(Image.class.getClassLoader());

        updatedAt = in.readString();

        parentId = in.readInt();

        xPos = in.readInt();

        outline = in.readByte() != 0x00;

        yPos = in.readInt();

        id = in.readInt();

        shape = in.readString();

        isCentralNode = in.readByte() != 0x00;

        height = in.readInt();

        width = in.readInt();

        text = in.readString();

        createdAt = in.readString();

        // Booleans travel as single bytes, and any non-zero byte reads as true.
        waitingImageUpload = in.readByte() != 0x00;

        clientId = in.readInt();
        clientParentId = in.readInt();

        media = (Media) in.readValue(Media.class.getClassLoader());

        fillColour = in.readString();
        strokeColor = in.readString();
        order = in.readInt();
        flowchartId = in.readInt();

    }

    public static final Creator<FlowchartNode> CREATOR = new Creator<FlowchartNode>() {
        @Override
        public FlowchartNode createFromParcel(Parcel in) {
            return new FlowchartNode(in);
        }

        @Override
        public FlowchartNode[] newArray(int size) {
            return new FlowchartNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor: inserting, removing or
        // reordering a write needs the same change there, or every later field is read from the
        // wrong bytes.
        dest.writeString(color);

        dest.writeValue(image);

        dest.writeString(updatedAt);
        dest.writeInt(parentId);

        dest.writeInt(xPos);

        dest.writeByte((byte) (outline ? 0x01 : 0x00));

        dest.writeInt(yPos);

        dest.writeInt(id);

        dest.writeString(shape);

        dest.writeByte((byte) (isCentralNode ? 0x01 : 0x00));

        dest.writeInt(height);

        dest.writeInt(width);

        dest.writeString(text);

        dest.writeString(createdAt);

        dest.writeByte((byte) (waitingImageUpload ? 0x01 : 0x00));

        dest.writeInt(clientId);
        dest.writeInt(clientParentId);

        // Written with writeValue so that null survives the trip and the concrete type is
        // recorded.
        dest.writeValue(media);

        // The fields declared only in this class go last, after the inherited ones.
        dest.writeString(fillColour);
        dest.writeString(strokeColor);
        dest.writeInt(order);
        dest.writeInt(flowchartId);
    }
}
