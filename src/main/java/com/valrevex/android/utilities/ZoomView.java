package com.valrevex.android.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.valrevex.android.mindmaps.MMDataObject;
import com.valrevex.android.mindmaps.MindMapActivity;
import com.valrevex.android.utilities.svg.SVGDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a mind map's or flowchart's large drawing and lets the user move it with one finger and
 * zoom it with two. The part of the canvas that holds nodes (calculateMapBounds) is what
 * centerContents and setDefaultZoom fit to the view; the player moves to single nodes with
 * centerForNode. In a mind map being tracked, tapping a node (or its check box) ticks it or
 * clears it, and trackAll does so for every node; each change goes to the activity's tracking
 * bar and to the server.
 */
public class ZoomView extends ImageView {

    /**
     * Zoom is kept between 2% and 400% of the drawing's own size.
     */
    private static final float MIN_ZOOM = 0.02f;
    private static final float MAX_ZOOM = 4f;
    /** Share of the view that the map takes at the default zoom. */
    private static final float DEFAULT_FILL = 0.9f;
    /** Share of the view that one node takes when the player shows it. */
    private static final float NODE_FILL = 0.4f;
    /**
     * Used instead of NODE_FILL when the activity is in single node mode.
     */
    private static final float SINGLE_NODE_FILL = 0.8f;

    /**
     * The one transform for the drawing. zoom holds its current scale, so every change of scale
     * must update both.
     */
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private RectF mapBounds;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomView(Context context) {
        super(context);
        // Needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances run from the new point to the old one. They are negated so the
                // map moves with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(matrix);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after a double tap is ruled out.
                return onTap(e.getX(), e.getY());
            }
        });
    }

    /**
     * The smallest rectangle of the canvas that holds every node; the whole drawing when there are
     * no nodes.
     */
    public void calculateMapBounds(ArrayList<SVGDataObject> dataObjects) {
        RectF bounds = null;
        if (dataObjects != null) {
            for (SVGDataObject dataObject : dataObjects) {
                RectF rect = dataObject.getRect();
                if (rect == null) {
                    continue;
                }
                if (bounds == null) {
                    bounds = new RectF(rect);
                } else {
                    bounds.union(rect);
                }
            }
        }
        // If no node has a rectangle, the whole drawing is fitted instead; this is null when the
        // drawing has no size.
        mapBounds = bounds != null ? bounds : getDrawableBounds();
    }

    /**
     * Moves the map's middle to the middle of the view, keeping the zoom.
     */
    public void centerContents() {
        RectF bounds = mapBounds != null ? mapBounds : getDrawableBounds();
        if (bounds != null) {
            centerOn(bounds.centerX(), bounds.centerY(), zoom);
        }
    }

    /**
     * Zooms so the whole map fits in the view, and centres it.
     */
    public void setDefaultZoom() {
        RectF bounds = mapBounds != null ? mapBounds : getDrawableBounds();
        if (bounds != null) {
            centerOn(bounds.centerX(), bounds.centerY(), fitZoom(bounds, DEFAULT_FILL));
        }
    }

    /**
     * Zooms in on one node and centres it; on a small screen (single node mode) the node fills
     * most of the view.
     */
    public void centerForNode(SVGDataObject node) {
        if (node == null || node.getRect() == null) {
            return;
        }
        float fill = NODE_FILL;
        if (getContext() instanceof MindMapActivity && ((MindMapActivity) getContext()).isSingleNodeMode()) {
            fill = SINGLE_NODE_FILL;
        }
        RectF rect = node.getRect();
        centerOn(rect.centerX(), rect.centerY(), fitZoom(rect, fill));
    }

    /**
     * Ticks (or clears) every node of the mind map; the nodes that change are sent to the server
     * in one call.
     */
    public void trackAll(boolean checked) {
        if (!(getContext() instanceof MindMapActivity)) {
            return;
        }
        MindMapActivity activity = (MindMapActivity) getContext();
        ArrayList<MMDataObject> dataObjects = MindMapActivity.getMmDataObject();
        if (dataObjects == null) {
            return;
        }

        List<Integer> changedNodeIds = new ArrayList<>();
        for (MMDataObject dataObject : dataObjects) {
            if (dataObject.isChecked() != checked) {
                dataObject.setChecked(checked);
                changedNodeIds.add(dataObject.getId());
                // Called once for each node that changes, so the bar moves by one per node.
                activity.updateTrackingBar(checked);
            }
        }

        // Nodes already in the wanted state are not sent. If none change, nothing is posted, but
        // the map still redraws.
        if (!changedNodeIds.isEmpty()) {
            activity.postTrackingInfo(checked, changedNodeIds);
        }
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While two fingers scale, scroll and tap handling is held back so the map does not also
        // pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the touch so the gesture's later events keep arriving.
        return true;
    }

    private boolean onTap(float x, float y) {
        if (!(getContext() instanceof MindMapActivity) || !((MindMapActivity) getContext()).isTracking()) {
            // Outside tracking, a tap is an ordinary click.
            return performClick();
        }
        MindMapActivity activity = (MindMapActivity) getContext();

        Matrix inverse = new Matrix();
        // Taps arrive in view coordinates, but node rectangles are in canvas coordinates, so the
        // point is mapped back through the inverse. If no inverse exists, the tap is ignored.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = { x, y };
        inverse.mapPoints(point);

        ArrayList<MMDataObject> dataObjects = MindMapActivity.getMmDataObject();
        if (dataObjects == null) {
            return false;
        }
        for (MMDataObject dataObject : dataObjects) {
            // Hidden nodes can't be ticked, even when tapped where they would be drawn.
            if (dataObject.getNode() != null && dataObject.getNode().isHidden()) {
                continue;
            }
            boolean onCheckBox = dataObject.getRectCheckBox() != null && dataObject.getRectCheckBox().contains(point[0], point[1]);
            boolean onNode = dataObject.getRect() != null && dataObject.getRect().contains(point[0], point[1]);
            // The first node in list order that contains the point wins. Only that one node
            // changes.
            if (onCheckBox || onNode) {
                boolean checked = !dataObject.isChecked();
                dataObject.setChecked(checked);
                activity.updateTrackingBar(checked);
                List<Integer> nodeIds = new ArrayList<>();
                nodeIds.add(dataObject.getId());
                activity.postTrackingInfo(checked, nodeIds);
                redraw();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamp first, then rescale the factor so the matrix moves by what the zoom really
        // changed. At zoom 3.5, a factor of 2 becomes 4 / 3.5 ≈ 1.14.
        float newZoom = clampZoom(zoom * factor);
        factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
        invalidate();
    }

    /**
     * Shows the canvas point (x, y) in the middle of the view at the given zoom.
     */
    private void centerOn(float x, float y, float newZoom) {
        zoom = clampZoom(newZoom);
        // Resetting drops any pan or pinch done by hand.
        matrix.reset();
        matrix.postScale(zoom, zoom);
        // For example, a 1000×800 view, point (500, 300) and zoom 2 translate by (500 − 1000, 400
        // − 600) = (−500, −200).
        matrix.postTranslate(getWidth() / 2f - x * zoom, getHeight() / 2f - y * zoom);
        setImageMatrix(matrix);
        invalidate();
    }

    /**
     * The zoom at which the rectangle takes the given share of the view's smaller side.
     */
    private float fitZoom(RectF rect, float fill) {
        // Before layout the view has no size, and a flat rectangle would divide by zero. Both keep
        // the current zoom.
        if (getWidth() <= 0 || getHeight() <= 0 || rect.width() <= 0 || rect.height() <= 0) {
            return zoom;
        }
        // For example, a 1000×800 view, a 2000×1000 map and fill 0.9 give min(900/2000, 720/1000)
        // = 0.45.
        return Math.min(getWidth() * fill / rect.width(), getHeight() * fill / rect.height());
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private RectF getDrawableBounds() {
        Drawable drawable = getDrawable();
        // A drawable without an intrinsic size gives no bounds.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        return new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    private void redraw() {
        if (getDrawable() != null) {
            getDrawable().invalidateSelf();
        }
        invalidate();
    }
}
