/*
 * Holds flowchart display settings on top of SVGConfig: its own flowchart id, a grid flag, and a
 * background colour and opacity. These are parsed from JSON and parcelled. The Parcel constructor
 * and writeToParcel handle the inherited id and timestamps as well as this class's fields, so both
 * must list the seven values in the same order.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FlowchartConfig extends SVGConfig implements Parcelable
{
	private int flowchartId;
	private boolean showGrid;
	
	public FlowchartConfig()
	{
		super();
	}
	
	public FlowchartConfig(JSONObject json)
	{
		super(json);
		
		// A missing "flowchart_id" gives 0.
		flowchartId = json.optInt("flowchart_id");

		// Grid and background values live in a nested "properties" object, not at the top level.
		JSONObject properties = json.optJSONObject("properties");
		showGrid = properties.optBoolean("show_grid");
		// optString yields the text "null" for a JSON null, so that text is turned into an empty
		// string; a missing key already gives "".
		backgroundColor = !properties.optString("bg_colour").equals("null") ? properties.optString("bg_colour") : "";
		backgroundOpacity = !properties.optString("bg_opacity").equals("null") ? properties.optString("bg_opacity") : "";
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("[FlowchartConfig:");
		b.append("id=");
		b.append(id);
		b.append(", created_at="); 
		b.append(createdAt);
		b.append(", flowchartId=");
		b.append(flowchartId);
		b.append(", showGrid=");
		b.append(showGrid);
		b.append(", backgroundColor=");
		b.append(backgroundColor);
		b.append(", backgroundOpacity=");
		b.append(backgroundOpacity);
		b.append(", updated_at=");
		b.append(updatedAt);
		b.append("]");
		
		return b.toString();
	}


	/** Parcelable **/

	protected FlowchartConfig(Parcel in) {
		// No superclass parcel reading happens here; the inherited fields are read directly, in
		// the order writeToParcel writes them.
		id = in.readInt();
		createdAt = in.readString();
		flowchartId = in.readInt();
		updatedAt = in.readString();
		showGrid = in.readByte() != 0x00;
		backgroundColor = in.readString();
		backgroundOpacity = in.readString();
	}

	public static final Creator<FlowchartConfig> CREATOR = new Creator<FlowchartConfig>() {
		@Override
		public FlowchartConfig createFromParcel(Parcel in) {
			return new FlowchartConfig(in);
		}

		@Override
		public FlowchartConfig[] newArray(int size) {
			return new FlowchartConfig[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(createdAt);
		dest.writeInt(flowchartId);
		dest.writeString(updatedAt);
		// The boolean goes out as one byte, 1 or 0, and is read back as true when non-zero.
		dest.writeByte((byte) (showGrid ? 0x01 : 0x00));
		dest.writeString(backgroundColor);
		dest.writeString(backgroundOpacity);

	}
}
