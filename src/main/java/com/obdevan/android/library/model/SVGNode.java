package com.obdevan.android.library.model;

import java.util.ArrayList;

public class SVGNode {

    // The unique ID of this node
    protected int id;

    // An alternative ID used to identify this node in a client
    protected int clientId;

    // The ID of this node's parent, if it has one
    protected int parentId;

    // The ID that this node's parent has in the client
    protected int clientParentId;

    // The text to display on this node
    protected String text;

    // The shape of the node
    protected String shape;

    // The image for this node, if it exists
    protected Image image;

    public Media media;

    public int media_id = -1;

    // Whether the node is drawn as an outline
    protected boolean outline;

    // The width of this node
    protected int width;

    // The height of this node
    protected int height;

    // The X position of this node
    protected int xPos;

    // The Y position of this node
    protected int yPos;

    // The fill colour for this node
    protected String color;

    // Whether this is the node at the centre of the mind map
    protected boolean isCentralNode;

    // The date when this node was created
    protected String createdAt;

    // The date when this node was last updated
    protected String updatedAt;

    /**
     * Calculates the depth of this node in the mind map.
     * If parentId is -1, or parentId and clientParentId are both 0, this node is a root, and the depth is 0.
     * Otherwise, the depth is the parent node's depth plus one.
     *
     * @return the distance from this node to the central node
     */
    public int nodeDepth(ArrayList<MindMapNode> allMindNodes) {
        // -1, or 0 with no client parent, marks a root, so the depth is 0 without searching the list.
        if ((parentId == 0 && clientParentId == 0) || parentId == -1) {
            return 0;
        }

        // A parent that cannot be found in the list also gives depth 0, so a dangling parentId
        // still yields a result.
        MindMapNode parent = getParentNode(allMindNodes);
            if (parent != null) {
                return parent.nodeDepth(allMindNodes) + 1;
            } else {
                return 0;
            }
    }

    /**
     * Expands the three-digit shorthand "#abc" to "#aabbcc" by doubling each digit; any other
     * length is returned unchanged. A null colour throws here.
     */
    public String getColor() {
        String hexColor = color;
        if (color.length() == 4) {
            hexColor = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
        }
        return hexColor;
    }

    public boolean getOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public int getClientId() {
        return clientId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /***                      Transient fields                      ****/

    // Transient reference to the parent node so we don't need to loop through it every time
    protected transient MindMapNode parentNode;

    /**
     * Loops through nodes to find and return the parent node for this node.
     *
     * @param nodes A list of all the nodes for this mind map
     * @return the parent node, if there is one
     */
    private MindMapNode getParentNode(ArrayList<MindMapNode> nodes) {

        // Once found, the parent is cached; the central node never searches, so for it this
        // returns whatever parentNode already holds.
        if (parentNode != null || isCentralNode) {
            return parentNode;
        }

        for (MindMapNode node : nodes) {

            // Matches on the server ID or, when one is set, the client ID. A clientParentId of 0
            // is skipped, because 0 means it was never assigned.
            if ((parentId != 0 && parentId == node.getId()) ||
                    (clientParentId != 0 && clientParentId == node.getClientId())) {
                parentNode = node;
                break;
            }
        }

        return parentNode;
    }


    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean getIsCentralNode() {
        return isCentralNode;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * Unlike nodeDepth, this treats a parentId of -1 as having a parent.
     */
    public boolean hasParent() {
        return getParentId() != 0 || getClientParentId() != 0;
    }

    public int getClientParentId() {
        return clientParentId;
    }
}
