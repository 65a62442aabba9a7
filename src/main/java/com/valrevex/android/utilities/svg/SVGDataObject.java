package com.valrevex.android.utilities.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextPaint;

import com.valrevex.android.mindmaps.EdgePoints;

/**
 * What the drawing of one node of an SVG study aid (mind map, flowchart) needs: its place on the
 * canvas, shape, text, colours, image and the connector to its parent.
 */
public abstract class SVGDataObject {

    protected Context context;

    protected int id;
    protected int parentId;
    protected int depth;
    protected boolean outline;

    protected String text;
    protected String shape;
    protected String imageURL;
    protected Bitmap image;
    protected SVG svgImage;

    protected int width;
    protected int height;
    protected int background;
    protected int textColour;

    /**
     * setRect keeps the given RectF itself, so later changes made by the caller show through
     * getRect.
     */
    protected RectF rect;
    protected TextPaint tPaint;
    protected Paint paint;

    // Edge points of the node, and the connector from a parent: start and end points, the edges
    // they sit on, and the two control points of the cubic curve between them.
    protected EdgePoints ep;
    protected Point start;
    protected Point end;
    /**
     * Names of the node edges the connector starts and ends on.
     */
    protected String start_edge;
    protected String end_edge;
    protected Point cp1;
    protected Point cp2;

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isOutline() {
        return outline;
    }

    public String getText() {
        return text;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * The int is boxed, so these never return null.
     */
    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public int getBackground() {
        return background;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public TextPaint gettPaint() {
        return tPaint;
    }

    /**
     * These return the stored Points themselves, so changing one changes the node's connector.
     */
    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }

    public Point getCp1() {
        return cp1;
    }

    public Point getCp2() {
        return cp2;
    }
}
