/*
 * Abstract activity that puts a full-size ZoomView into the layout's mind_map_container and works
 * out where connectors meet each node. getEdgePoints moves a node's centre-relative position onto
 * the canvas by half of getCanvasSize, which subclasses may override. It then picks offsets for
 * the node's shape, matching the shape string without regard to case.
 */
package com.valrevex.android.utilities.svg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseStudyAidActivity;
import com.valrevex.android.mindmaps.EdgePoints;
import com.valrevex.android.utilities.ZoomView;
import com.obdevan.android.library.model.SVGNode;

/**
 * Base of the screens that draw a study aid made of shaped nodes on a large canvas (mind maps,
 * flowcharts): a ZoomView in the layout's mind_map_container shows the drawing, on the
 * background colour the subclass sets.
 */
public abstract class SVGActivity extends BaseStudyAidActivity {

    /**
     * Node positions are offsets from the centre of a square canvas of this size.
     */
    public static final int DEFAULT_CANVAS_SIZE = 8000;

    public enum SVGShapes {
        RECTANGLE,
        ROUNDED_RECTANGLE,
        ELLIPSE,
        TRIANGLE,
        PENTAGON,
        HEXAGON,
        DIAMOND,
        STAR,
        SPEECH_BUBBLE_ROUND,
        SPEECH_BUBBLE_ROUNDED_OBLONG,
        THINK_BUBBLE
    }

    /**
     * Field initialisers run while the activity is being constructed, so this is the activity
     * itself, ready to hand to anything that needs a Context.
     */
    protected Context context = this;
    protected ZoomView view;
    protected int backgroundColour = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because the container is looked up in the content view; if
        // that layout has no mind_map_container, findViewById returns null and addView throws.
        ViewGroup container = (ViewGroup) findViewById(R.id.mind_map_container);
        view = new ZoomView(this);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * getEdgePoints offsets every node by half of this value, so an override moves all edge points
     * with it.
     */
    protected int getCanvasSize() {
        return DEFAULT_CANVAS_SIZE;
    }

    /**
     * The points on the top, right, bottom and left of a node where connectors meet it, on the
     * outline of its shape rather than its bounding box.
     */
    public EdgePoints getEdgePoints(SVGNode node) {
        EdgePoints edges = new EdgePoints();
        // x and y become the top-left corner of the node's box on the canvas; for example, xPos
        // -100 on the default 8000 canvas gives x = 3900.
        int x = node.getXPos() + (getCanvasSize() / 2);
        int y = node.getYPos() + (getCanvasSize() / 2);
        int w = node.getWidth();
        int h = node.getHeight();
        // A null shape is read as empty and falls to the default branch. So do rectangle, rounded
        // rectangle, ellipse, hexagon and diamond, which have no branch of their own.
        String shape = node.getShape() == null ? "" : node.getShape();

        if (shape.equalsIgnoreCase("triangle")) {
            // Triangle: the top point is 5 px below the apex, and the right and left points lie on
            // the base line, 5 px in from its corners.
            edges.setT(new Point((w / 2) + x, y + 5));
            edges.setR(new Point((w + x) - 5, h + y));
            edges.setB(new Point((w / 2) + x, h + y));
            edges.setL(new Point(x + 5, h + y));
        } else if (shape.equalsIgnoreCase("pentagon")) {
            // These offsets move the side points in and up. For example, w 200 and h 100 give
            // xDiff 10, yDiff 12 and a right point at (x + 190, y + 38).
            int xDiff = (int) (w * 0.05);
            int yDiff = (int) (h * 0.12);
            edges.setT(new Point((w / 2) + x, y));
            edges.setR(new Point((w + x) - xDiff, (h / 2) + y - yDiff));
            edges.setB(new Point((w / 2) + x, h + y));
            edges.setL(new Point(x + xDiff, (h / 2) + y - yDiff));
        } else if (shape.equalsIgnoreCase("star")) {
            int xDiff = (int) (w * 0.05);
            int yDiff = (int) (h * 0.12);
            // The star's bottom point rises by 15% of the height, for example 15 px when h is 100.
            int yDiffOffset = (int) (h * 0.15);
            edges.setT(new Point((w / 2) + x, y + 5));
            edges.setR(new Point((w + x) - xDiff, (h / 2) + y - yDiff));
            edges.setB(new Point((w / 2) + x, h + y - yDiffOffset));
            edges.setL(new Point(x + xDiff, (h / 2) + y - yDiff));
        } else if (shape.equalsIgnoreCase("think_bubble")) {
            // The int casts truncate, so h 100 gives yDiffLeft 17; the bottom point moves left by
            // 31% of the width.
            int xDiff = (int) (w * 0.31);
            int yDiffRight = (int) (h * 0.25);
            int yDiffLeft = (int) (h * 0.175);
            int yDiffBottom = (int) (h * 0.05);
            edges.setT(new Point((w / 2) + x, y + 5));
            edges.setR(new Point(w + x, (h / 2) + y - yDiffRight));
            edges.setB(new Point((w / 2) + x - xDiff, h + y - yDiffBottom));
            edges.setL(new Point(x, (h / 2) + y - yDiffLeft));
        } else if (shape.equalsIgnoreCase("speech_bubble_round")) {
            // The bottom point moves left by a fifth of the width; the oblong variant below moves
            // it right by 18.25% instead.
            int xDiff = (int) (w * 0.2);
            int yDiff = (int) (h * 0.1);
            edges.setT(new Point((w / 2) + x, y));
            edges.setR(new Point(w + x, (h / 2) + y - yDiff));
            edges.setB(new Point((w / 2) + x - xDiff, h + y));
            edges.setL(new Point(x, (h / 2) + y - yDiff));
        } else if (shape.equalsIgnoreCase("speech_bubble_rounded_oblong")) {
            int xDiff = (int) (w * 0.1825);
            int yDiff = (int) (h * 0.1);
            edges.setT(new Point((w / 2) + x, y));
            edges.setR(new Point(w + x, (h / 2) + y - yDiff));
            edges.setB(new Point((w / 2) + x + xDiff, h + y));
            edges.setL(new Point(x, (h / 2) + y - yDiff));
        } else {
            // Default: the top and bottom midpoints are inset by 5 px, and the side points sit at
            // half height on the box edges.
            edges.setT(new Point((w / 2) + x, y + 5));
            edges.setR(new Point(w + x, (h / 2) + y));
            edges.setB(new Point((w / 2) + x, h + y - 5));
            edges.setL(new Point(x, (h / 2) + y));
        }
        return edges;
    }
}
