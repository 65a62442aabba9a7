/*
 * Describes one edge of a flowchart: its source and target node ids, shapes, order and a polyline
 * path, all parsed from JSON. It is Serializable rather than Parcelable, so when Flowchart parcels
 * its connection list, each item goes through Java serialization.
 */
package com.obdevan.android.library.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowchartConnection implements Serializable
{
	public String createdAt;
	public String arrowShape;
	public String pathShape;
	public int flowchartId;
	public int id;
	public String updatedAt;
	public int order;
	public int sourceNodeId;
	public int targetNodeId;
	/**
	 * Points are stored with 2000 added to each coordinate; see the constructor.
	 */
	public ArrayList<FloatPoint> path;
	
	public FlowchartConnection(JSONObject json)
	{
		super();
		
		createdAt = json.optString("created_at");
		arrowShape = json.optString("arrow_shape");
		pathShape = json.optString("path_shape");
		flowchartId = json.optInt("flowchart_id");
		id = json.optInt("id");
		updatedAt = json.optString("updated_at");
		order = json.optInt("order");
		sourceNodeId = json.optInt("source_node_id");
		targetNodeId = json.optInt("target_node_id");
		
		path = new ArrayList<FloatPoint>();
		JSONArray arrayNodes = json.optJSONArray("path");
		if (arrayNodes != null)
		{
			int nodesLength = arrayNodes.length();
			// the path is a flat list of x, y pairs
			for (int i=0; i<nodesLength; i+=2)
			{
				// Each step reads one pair. With an odd-length array the last y is missing and
				// optInt gives 0, e.g. [5, 6, 7] yields (2005, 2006) and (2007, 2000).
				int x = arrayNodes.optInt(i);
				int y = arrayNodes.optInt(i+1);

				// Both coordinates are offset by 2000, so the pair [10, -20] is stored as (2010,
				// 1980).
				FloatPoint point = new FloatPoint(x + 2000, y + 2000);
				path.add(point);
			}
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("[FlowchartConnection:");
		b.append("id=");
		b.append(id);
		b.append(", flowchartId=");
		b.append(flowchartId);
		b.append(", pathShape=");
		b.append(pathShape);
		b.append(", arrowShape=");
		b.append(arrowShape);
		b.append(", sourceNodeId=");
		b.append(sourceNodeId);
		b.append(", targetNodeId=");
		b.append(targetNodeId);
		b.append(", order=");
		b.append(order);
		b.append(", path:[ ");
		for (FloatPoint object : path)
		{
			b.append(object);
		}
		// Removes the last character appended; with an empty path that is the space after
		// "path:[", giving "path:[]".
		b.deleteCharAt(b.length()-1);
		b.append("]");
		b.append(", created_at=");
		b.append(createdAt);
		b.append(", updated_at=");
		b.append(updatedAt);
		b.append("]");
		
		return b.toString();
	}
}
