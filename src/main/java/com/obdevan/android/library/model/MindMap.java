/*
 * A StudyAid that also carries a list of MindMapNode objects and a MindMapConfig. Both the JSON
 * and Parcel paths handle the StudyAid part first and then the config and nodes, so those orders
 * must stay aligned. Lookup and removal go through findNodeById, and getSVGNodes exposes the same
 * nodes under their SVGNode supertype.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MindMap extends StudyAid implements Parcelable {
    private ArrayList<MindMapNode> nodes;
    protected MindMapConfig mindMapConfig;

    /**
     * Leaves nodes and mindMapConfig null; findNodeById, removeNode and hasImagesToUpload cope
     * with that, but getSVGNodes does not.
     */
    public MindMap() {
    }

    public MindMap(JSONObject json) {
        super(json);
        // A missing key yields an empty config instead of null.
        if (json.has("mind_map_config")) {
            this.mindMapConfig = new MindMapConfig(json.optJSONObject("mind_map_config"));
        } else {
            this.mindMapConfig = new MindMapConfig();
        }
        nodes = new ArrayList<>();
        // nodes may arrive as an array or as a single object. Array entries that are not objects
        // are skipped, so [{...}, 5, {...}] gives two nodes, while a lone object becomes a
        // one-element list.
        JSONArray arrayNodes = json.optJSONArray("nodes");
        if (arrayNodes != null) {
            int nodesLength = arrayNodes.length();
            for (int i = 0; i < nodesLength; i++) {
                JSONObject item = arrayNodes.optJSONObject(i);
                if (item != null) {
                    MindMapNode node = new MindMapNode(item);
                    nodes.add(node);
                }
            }
        } else {
            JSONObject item = json.optJSONObject("nodes");
            if (item != null) {
                MindMapNode node = new MindMapNode(item);
                nodes.add(node);
            }
        }
    }

    public ArrayList<MindMapNode> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<MindMapNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * A linear scan that returns the first node whose hasId matches, or null when none matches or
     * nodes is null.
     */
    public MindMapNode findNodeById(int nodeId) {
        MindMapNode nodeToReturn = null;
        if (getNodes() != null) {
            Iterator<MindMapNode> iterator = getNodes().iterator();
            while (iterator.hasNext()) {
                MindMapNode node = iterator.next();
                if (node.hasId(nodeId)) {
                    nodeToReturn = node;
                    break;
                }
            }
        }
        return nodeToReturn;
    }

    public void removeNode(int nodeId) {
        MindMapNode node = findNodeById(nodeId);
        if (node != null) {
            nodes.remove(node);
        }
    }

    public MindMapConfig getMindMapConfig() {
        return mindMapConfig;
    }

    public void setMindMapConfig(MindMapConfig mindMapConfig) {
        this.mindMapConfig = mindMapConfig;
    }

    protected MindMap(Parcel in) {
        super(in);
        // readValue pairs with writeValue, which stores a type tag and so also carries a null
        // config.
        mindMapConfig = (MindMapConfig) in.readValue(MindMapConfig.class.getClassLoader());
        // The 0x01/0x00 byte written in writeToParcel records whether nodes was null, so a null
        // list and an empty list stay distinct after the round trip.
        if (in.readByte() == 0x01) {
            nodes = new ArrayList<>();
            in.readList(nodes, MindMapNode.class.getClassLoader());
        } else {
            nodes = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mindMapConfig);
        if (nodes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(nodes);
        }
    }

    public static final Parcelable.Creator<MindMap> CREATOR = new Parcelable.Creator<MindMap>() {
        @Override
        public MindMap createFromParcel(Parcel in) {
            return new MindMap(in);
        }

        @Override
        public MindMap[] newArray(int size) {
            return new MindMap[size];
        }
    };

    /**
     * Returns true as soon as one node both awaits an image upload and has a non-empty local image
     * path, and false for a null or empty list.
     */
    public boolean hasImagesToUpload() {
        boolean hasImagesToUpload = false;
        if (nodes != null) {
            Iterator<MindMapNode> iterator = nodes.iterator();
            while (iterator.hasNext()) {
                MindMapNode node = iterator.next();
                if (node.isWaitingImageUpload() && !TextUtils.isEmpty(node.getLocalImagePath())) {
                    hasImagesToUpload = true;
                    break;
                }
            }
        }

        return hasImagesToUpload;
    }

    /**
     * Copies the node references into a new SVGNode-typed list; the list is fresh but the nodes
     * are shared. nodes must be non-null, because the loop dereferences it.
     */
    public ArrayList<SVGNode> getSVGNodes() {
        ArrayList<SVGNode> svgNodes = new ArrayList<>();
        for (MindMapNode mindMapNode : nodes) {
            svgNodes.add(mindMapNode);
        }
        return svgNodes;
    }
}
