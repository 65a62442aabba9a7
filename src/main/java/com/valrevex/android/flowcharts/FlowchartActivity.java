/*
 * Draws a flowchart taken from Globals as one large drawable inside the zoomable view inherited
 * from SVGActivity. onCreate wraps each node in a FlowchartDataObject, which fixes its canvas
 * rectangle, colours, paints and edge points, and loads a picture for shapes that have a raw SVG
 * resource. FlowchartDrawable reads those objects and the chart's connections on every draw. After
 * layout, the view's bounds, centring and default zoom are computed from the same objects. The
 * chart's background colour goes to both the container and the canvas fill.
 */
package com.valrevex.android.flowcharts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.valrevex.android.R;
import com.valrevex.android.mindmaps.EdgePoints;
import com.valrevex.android.utilities.svg.SVG;
import com.valrevex.android.utilities.svg.SVGActivity;
import com.valrevex.android.utilities.svg.SVGDataObject;
import com.valrevex.android.utilities.svg.SVGParser;
import com.obdevan.android.library.model.FloatPoint;
import com.obdevan.android.library.model.Flowchart;
import com.obdevan.android.library.model.FlowchartConnection;
import com.obdevan.android.library.model.FlowchartNode;
import com.obdevan.android.library.model.SVGConfig;
import com.obdevan.android.library.utilities.ColourHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a flowchart: its nodes in their shapes and colours with their text, and the connections
 * between them with arrow heads, drawn on a canvas in the zoomable view of SVGActivity.
 * <p>
 * No layout of its own exists: it uses activity_mindmap (toolbar and mind_map_container); the
 * mind map's play and tracking bars there stay hidden.
 */
public class FlowchartActivity extends SVGActivity {

    /**
     * Node positions and connection paths are offsets from the centre of a canvas of this size
     * (connection points arrive already moved by half of it).
     */
    public static final int CANVAS_SIZE = 4000;

    /**
     * Length in canvas units of each side of an arrow head.
     */
    private static final float ARROW_LENGTH = 14;

    /**
     * Always taken from Globals in onCreate, even on recreation; only the tracking flag comes from
     * the bundle.
     */
    private Flowchart flowchart;
    private ArrayList<FlowchartDataObject> dataObjects = new ArrayList<>();
    private boolean trackAnalytics = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            trackAnalytics = savedInstanceState.getBoolean("trackAnalytics");
        }
        flowchart = (Flowchart) Globals.getTempStudyAidHolder();

        // Stored on the inherited field that FlowchartDrawable fills the canvas with, and applied
        // to the container so the area around the canvas matches.
        backgroundColour = getBackgroundColour(flowchart.getConfig());
        findViewById(R.id.mind_map_container).setBackgroundColor(backgroundColour);

        if (flowchart.getNodes() != null) {
            for (FlowchartNode node : flowchart.getNodes()) {
                dataObjects.add(new FlowchartDataObject(this, node));
            }
        }

        UIUtils.configureActionBar(this, StudyAidHelper.formatTitle(this, flowchart.getTitle()));

        // A software layer means the drawPicture calls in drawNode run on a software canvas.
        view.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        view.setImageDrawable(new FlowchartDrawable());
        // Posted so it runs after the view has been laid out; bounds come from the node rectangles
        // and then drive centring and the default zoom.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Copied into a list of the base type, because an ArrayList of FlowchartDataObject
                // is not an ArrayList of SVGDataObject in Java generics.
                view.calculateMapBounds(new ArrayList<SVGDataObject>(dataObjects));
                view.centerContents();
                view.setDefaultZoom();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_mindmap;
    }

    @Override
    protected int getCanvasSize() {
        return CANVAS_SIZE;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackAnalytics) {
            trackScreen("Flowchart Screen");
            trackAnalytics = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("trackAnalytics", trackAnalytics);
    }

    public ArrayList<FlowchartDataObject> getDataObjects() {
        return dataObjects;
    }

    private static int getBackgroundColour(SVGConfig config) {
        // White when the config or its colour is missing, is the text "null", or cannot be parsed.
        if (config == null || TextUtils.isEmpty(config.getBackgroundColor()) || "null".equals(config.getBackgroundColor())) {
            return Color.WHITE;
        }
        return parseColour(config.getBackgroundColor(), Color.WHITE);
    }

    /**
     * Package-private and static so FlowchartDataObject's constructor can resolve colours without
     * an instance.
     */
    static int parseColour(String colour, int fallback) {
        if (TextUtils.isEmpty(colour) || "null".equals(colour)) {
            return fallback;
        }
        try {
            return ColourHelper.getColorAsInt(colour);
        } catch (RuntimeException e) {
            Log.w("FlowchartActivity", "Unknown colour " + colour);
            return fallback;
        }
    }

    /**
     * Picks black or white text, whichever stands out more on the background.
     */
    private static int contrastingTextColour(int background) {
        // Luminance runs from 0 to 1. White (1.0) gets black text, while pure blue (about 0.07)
        // gets white.
        return Color.luminance(background) > 0.4f ? Color.BLACK : Color.WHITE;
    }

    /**
     * One flowchart node as drawn: its place on the canvas, shape, colours and text.
     */
    public static class FlowchartDataObject extends SVGDataObject {

        /**
         * strokeColour and shapeType are only read by FlowchartDrawable, and only for nodes
         * without an SVG picture.
         */
        final FlowchartNode node;
        final int strokeColour;
        final SVGShapes shapeType;

        FlowchartDataObject(FlowchartActivity activity, FlowchartNode node) {
            this.context = activity;
            this.node = node;
            id = node.getId();
            parentId = node.getParentId();
            text = node.getText();
            shape = node.getShape();
            // Zero or negative sizes fall back to 120 by 60.
            width = node.getWidth() > 0 ? node.getWidth() : 120;
            height = node.getHeight() > 0 ? node.getHeight() : 60;
            background = parseColour(node.getFillColour(), Color.WHITE);
            strokeColour = parseColour(node.getStrokeColor(), Color.BLACK);
            // Text colour follows the resolved fill, not any value on the node.
            textColour = contrastingTextColour(background);

            // Node x and y are offsets from the canvas centre. A node at (-60, -30) with the
            // default size spans x 1940 to 2060 and y 1970 to 2030.
            float left = CANVAS_SIZE / 2f + node.getXPos();
            float top = CANVAS_SIZE / 2f + node.getYPos();
            rect = new RectF(left, top, left + width, top + height);
            ep = activity.getEdgePoints(node);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(background);
            tPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tPaint.setColor(textColour);
            tPaint.setTextSize(16);

            // Shapes with a resource get an SVG picture filled with the node's background and
            // resized to the node; all other shapes are drawn directly by drawNode.
            shapeType = toShape(shape);
            int res = shapeResource(shapeType);
            if (res != 0) {
                svgImage = SVGParser.getSVGFromResource(activity.getResources(), res, 0x00123456, background, 1.0f);
                svgImage.resizePicture(height, width);
            }
        }

        EdgePoints getEp() {
            return ep;
        }

        SVG getSvgImage() {
            return svgImage;
        }

        Paint getPaint() {
            return paint;
        }

        /**
         * Normalises a shape name to an enum constant, so "rounded rectangle" and
         * "Rounded-Rectangle" both become ROUNDED_RECTANGLE. Empty or unknown names give
         * RECTANGLE.
         */
        private static SVGShapes toShape(String figure) {
            if (TextUtils.isEmpty(figure)) {
                return SVGShapes.RECTANGLE;
            }
            try {
                return SVGShapes.valueOf(figure.trim().toUpperCase().replace(' ', '_').replace('-', '_'));
            } catch (IllegalArgumentException e) {
                return SVGShapes.RECTANGLE;
            }
        }

        /**
         * Returns 0 when there is no picture, which covers RECTANGLE, ROUNDED_RECTANGLE and any
         * other unlisted shape.
         */
        private static int shapeResource(SVGShapes shape) {
            switch (shape) {
                case ELLIPSE:
                    return R.raw.ellipse;
                case TRIANGLE:
                    return R.raw.triangle;
                case PENTAGON:
                    return R.raw.pentagon;
                case HEXAGON:
                    return R.raw.hexagon;
                case DIAMOND:
                    return R.raw.diamond;
                case STAR:
                    return R.raw.star;
                case SPEECH_BUBBLE_ROUND:
                    return R.raw.speech_bubble_round;
                case SPEECH_BUBBLE_ROUNDED_OBLONG:
                    return R.raw.speech_bubble_rounded_oblong;
                case THINK_BUBBLE:
                    return R.raw.think_bubble;
                default:
                    return 0;
            }
        }
    }

    /**
     * Draws the whole flowchart on a CANVAS_SIZE square: connections first, nodes over them.
     */
    class FlowchartDrawable extends Drawable {

        /**
         * linePaint draws every connection and supplies the arrow-head colour; strokePaint is
         * recoloured for each node just before its outline is drawn.
         */
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FlowchartDrawable() {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);
            linePaint.setColor(Color.DKGRAY);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1.5f);
        }

        @Override
        public int getIntrinsicWidth() {
            return CANVAS_SIZE;
        }

        @Override
        public int getIntrinsicHeight() {
            return CANVAS_SIZE;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(backgroundColour);

            // Rebuilt on each draw; if two nodes share an id, the later one wins. A connection end
            // with no matching node gets null here.
            Map<Integer, FlowchartDataObject> byId = new HashMap<>();
            for (FlowchartDataObject dataObject : dataObjects) {
                byId.put(dataObject.getId(), dataObject);
            }

            if (flowchart.getConnections() != null) {
                for (FlowchartConnection connection : flowchart.getConnections()) {
                    drawConnection(canvas, connection, byId.get(connection.sourceNodeId), byId.get(connection.targetNodeId));
                }
            }

            for (FlowchartDataObject dataObject : dataObjects) {
                drawNode(canvas, dataObject);
            }
        }

        private void drawConnection(Canvas canvas, FlowchartConnection connection, FlowchartDataObject source, FlowchartDataObject target) {
            ArrayList<float[]> points = new ArrayList<>();
            // A stored path of at least two points is drawn as given. Otherwise both nodes must
            // exist, and a straight line joins their nearest edge points; anything else is
            // skipped.
            if (connection.path != null && connection.path.size() >= 2) {
                for (FloatPoint point : connection.path) {
                    points.add(new float[]{point.getX(), point.getY()});
                }
            } else if (source != null && target != null) {
                Point[] ends = closestEdgePoints(source.getEp(), target.getEp());
                points.add(new float[]{ends[0].x, ends[0].y});
                points.add(new float[]{ends[1].x, ends[1].y});
            } else {
                return;
            }

            Path path = new Path();
            path.moveTo(points.get(0)[0], points.get(0)[1]);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i)[0], points.get(i)[1]);
            }
            canvas.drawPath(path, linePaint);

            // A head is drawn unless arrowShape is "none" in any case, including when arrowShape
            // is null. It points along the last segment of the line.
            if (!"none".equalsIgnoreCase(connection.arrowShape)) {
                float[] from = points.get(points.size() - 2);
                float[] to = points.get(points.size() - 1);
                drawArrowHead(canvas, from[0], from[1], to[0], to[1]);
            }
        }

        /**
         * Tries all 16 pairings of top, right, bottom and left points and keeps the shortest; -1
         * marks that nothing is stored yet. On a tie the first pair found in T, R, B, L order is
         * kept.
         */
        private Point[] closestEdgePoints(EdgePoints a, EdgePoints b) {
            Point[] as = {a.getT(), a.getR(), a.getB(), a.getL()};
            Point[] bs = {b.getT(), b.getR(), b.getB(), b.getL()};
            Point[] best = {as[0], bs[0]};
            double lowest = -1;
            for (Point p : as) {
                for (Point q : bs) {
                    double d = Math.hypot(p.x - q.x, p.y - q.y);
                    if (lowest < 0 || d < lowest) {
                        lowest = d;
                        best[0] = p;
                        best[1] = q;
                    }
                }
            }
            return best;
        }

        private void drawArrowHead(Canvas canvas, float fromX, float fromY, float toX, float toY) {
            // Places two points ARROW_LENGTH back from the tip, each turned PI/7 (about 25.7
            // degrees) off the line. For a segment pointing right (angle 0) they sit near x-12.6
            // at y+6.1 and y-6.1.
            double angle = Math.atan2(toY - fromY, toX - fromX);
            Path arrow = new Path();
            arrow.moveTo(toX, toY);
            arrow.lineTo((float) (toX - ARROW_LENGTH * Math.cos(angle - Math.PI / 7)), (float) (toY - ARROW_LENGTH * Math.sin(angle - Math.PI / 7)));
            arrow.lineTo((float) (toX - ARROW_LENGTH * Math.cos(angle + Math.PI / 7)), (float) (toY - ARROW_LENGTH * Math.sin(angle + Math.PI / 7)));
            arrow.close();
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(linePaint.getColor());
            fill.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrow, fill);
        }

        private void drawNode(Canvas canvas, FlowchartDataObject dataObject) {
            // SVG shapes are drawn as pictures stretched to the node rectangle. Other shapes are
            // filled, then outlined in the stroke colour, with 10-unit corners for
            // ROUNDED_RECTANGLE.
            RectF rect = dataObject.getRect();
            SVG svg = dataObject.getSvgImage();
            if (svg != null) {
                canvas.drawPicture(svg.getPicture(), rect);
            } else {
                // Copied so that switching to FILL here leaves the data object's own paint
                // unchanged.
                Paint fill = new Paint(dataObject.getPaint());
                fill.setStyle(Paint.Style.FILL);
                strokePaint.setColor(dataObject.strokeColour);
                if (dataObject.shapeType == SVGShapes.ROUNDED_RECTANGLE) {
                    canvas.drawRoundRect(rect, 10, 10, fill);
                    canvas.drawRoundRect(rect, 10, 10, strokePaint);
                } else {
                    canvas.drawRect(rect, fill);
                    canvas.drawRect(rect, strokePaint);
                }
            }

            String text = dataObject.getText();
            if (TextUtils.isEmpty(text) || "null".equals(text)) {
                return;
            }
            // Shapes narrower than their box keep their text inside the middle part.
            float inset = svg != null ? rect.width() / 5 : 4;
            // The text box is the rectangle minus the inset on each side, and at least 1 so
            // StaticLayout gets a positive width. A 120-wide SVG node gives 120 - 2 × 24 = 72.
            int textWidth = Math.max((int) (rect.width() - 2 * inset), 1);
            StaticLayout layout = new StaticLayout(text, dataObject.gettPaint(), textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            canvas.save();
            // Centres the text vertically; text taller than the node begins above the node's top.
            canvas.translate(rect.left + inset, rect.top + (rect.height() - layout.getHeight()) / 2);
            layout.draw(canvas);
            canvas.restore();
        }

        /**
         * Alpha and colour filters are ignored. Opaque holds because draw fills the whole canvas
         * with the background before anything else.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
