/*
 * Builds a flowchart study aid from server JSON and moves it between Android components as a
 * Parcel. The JSON constructor fills a config, a node list and a connection list. writeToParcel
 * and the Parcel constructor must write and read those three in the same order, each after the
 * StudyAid part that the superclass handles.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flowchart extends StudyAid implements Parcelable
{

	/**
	 * Never null after JSON parsing: a missing "flowchart_config" gives a default config.
	 */
	private FlowchartConfig flowchartConfig;
	private ArrayList<FlowchartNode> nodes;
	private ArrayList<FlowchartConnection> connections;

	public Flowchart()
	{
		super();
	}

	public Flowchart(JSONObject json)
	{
		super(json);

		if (json.has("flowchart_config"))
		{
			flowchartConfig = new FlowchartConfig(json.optJSONObject("flowchart_config"));
		}
		else
		{
			flowchartConfig = new FlowchartConfig();
		}

		// "nodes" may be an array of objects or a single object. In the array case, entries that
		// are not objects are skipped, so ["a", {...}] yields one node; with neither form the list
		// stays empty.
		nodes = new ArrayList<FlowchartNode>();
		JSONArray arrayNodes = json.optJSONArray("nodes");
		if (arrayNodes != null)
		{
			int nodesLength = arrayNodes.length();
			for (int i=0; i<nodesLength; i++)
			{
				JSONObject item = arrayNodes.optJSONObject(i);
				if (item != null)
				{
					FlowchartNode node = new FlowchartNode(item);
					nodes.add(node);
				}
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("nodes");
			if (item != null)
			{
				nodes.add(new FlowchartNode(item));
			}
		}

		// Connections follow the same array-or-single-object rule as nodes, and the variable
		// arrayNodes is reused for the connections array.
		connections = new ArrayList<FlowchartConnection>();
		arrayNodes = json.optJSONArray("connections");
		if (arrayNodes != null)
		{
			int nodesLength = arrayNodes.length();
			for (int i=0; i<nodesLength; i++)
			{
				JSONObject item = arrayNodes.optJSONObject(i);
				if (item != null)
				{
					FlowchartConnection connection = new FlowchartConnection(item);
					connections.add(connection);
				}
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("connections");
			if (item != null)
			{
				connections.add(new FlowchartConnection(item));
			}
		}
	}


	/**
	 * Returns the flowchart config typed as its SVGConfig supertype.
	 */
	public SVGConfig getConfig() {
		return flowchartConfig;
	}

	/**
	 * Returns the field itself, so callers that add or remove connections change this flowchart.
	 */
	public ArrayList<FlowchartConnection> getConnections() {
		return connections;
	}

	public ArrayList<FlowchartNode> getNodes() {
		return nodes;
	}


	/** Parcelable **/

	protected Flowchart(Parcel in) {
		// Superclass fields come first in the parcel, matching the super.writeToParcel call at the
		// start of writeToParcel.
		super(in);
		flowchartConfig = (FlowchartConfig) in.readValue(FlowchartConfig.class.getClassLoader());
		// A 0x01 flag byte means a list follows; 0x00 restores null, which the no-argument
		// constructor leaves in both lists.
		if (in.readByte() == 0x01) {
			nodes = new ArrayList<FlowchartNode>();
			in.readList(nodes, MindMapNode.class.getClassLoader());
		} else {
			nodes = null;
		}
		// Connections are parcelled after the nodes, with their own flag byte.
		if (in.readByte() == 0x01) {
			connections = new ArrayList<FlowchartConnection>();
			in.readList(connections, FlowchartConnection.class.getClassLoader());
		} else {
			connections = null;
		}
	}

	public static final Creator<Flowchart> CREATOR = new Creator<Flowchart>() {
		@Override
		public Flowchart createFromParcel(Parcel in) {
			return new Flowchart(in);
		}

		@Override
		public Flowchart[] newArray(int size) {
			return new Flowchart[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written first so that the Parcel constructor's super(in) reads the same bytes.
		super.writeToParcel(dest, flags);
		dest.writeValue(flowchartConfig);
		// A flag byte precedes each list so that a null list and an empty list come back
		// differently.
		if (nodes == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(nodes);
		}
		if (connections == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(connections);
		}
	}

}
