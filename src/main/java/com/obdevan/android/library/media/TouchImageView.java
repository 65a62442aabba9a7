/*
 * Shows the drawable through an image matrix made of two parts: baseMatrix fits and centres the
 * image in the padded view, and zoomMatrix holds the user's pinch, pan and double-tap changes on
 * top of it. Touch events go to the ScaleGestureDetector first, and to the GestureDetector only
 * while no pinch is in progress. Every change ends in applyMatrix, which combines the two
 * matrices, shifts zoomMatrix so the image covers or centres in the view, and passes the result to
 * setImageMatrix. resetZoom rebuilds baseMatrix and clears the zoom whenever the image or the view
 * size changes.
 */
package com.obdevan.android.library.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view and lets the user zoom it with two fingers (up to
 * MAX_ZOOM times the fitted size), move the zoomed image with one, and double-tap to switch
 * between fitted and zoomed. The image is never moved further than its own edges.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound for zoom, relative to the fitted size; zoomBy clamps to it.
     */
    private static final float MAX_ZOOM = 4f;
    /**
     * Double tap only zooms from the fitted state (zoom 1), so it always lands at 2 times the
     * fitted size.
     */
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * Fits the drawable's intrinsic bounds into the padded view area, centred; rebuilt only by
     * resetZoom.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Applied after baseMatrix, in view coordinates; applyMatrix also adds its edge corrections
     * here, so they carry into the next gesture.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Result of base plus zoom plus correction, refilled by each applyMatrix call and handed to
     * setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Total scale held in zoomMatrix, kept between 1 (fitted) and MAX_ZOOM; panning and the
     * double-tap toggle branch on zoom > 1.
     */
    private float zoom = 1f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // ImageView uses the image matrix only in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the change since the last scale event, so repeated calls
                // multiply into zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size the image already fits the view, so dragging is ignored. The
                // scroll distance is the old position minus the new one, so it is negated to move
                // the image with the finger.
                if (zoom > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: a zoomed image snaps back to the fitted state, a fitted one
                // zooms in around the tap point.
                if (zoom > 1f) {
                    zoom = 1f;
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a second tap has become impossible, so the first tap of a double
                // tap does not also click.
                return performClick();
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new image needs a new fit and starts unzoomed.
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is rebuilt after layout changes.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable there is nothing to zoom, so ImageView's own handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Skipping the gesture detector during a pinch keeps two-finger movement from also
        // panning.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed, a parent (a pager) must not take the drag away.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Consuming every event lets both detectors see whole gestures.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the new zoom, then shrinks the factor to what is still allowed; for example zoom
        // 3 with factor 1.5 gives 4.5, clamped to 4, so zoomMatrix is scaled by 4/3. At zoom 1 a
        // factor of 0.5 clamps to 1 and scales by 1.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        // Scaling about the focus point keeps the spot under the fingers in place.
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void resetZoom() {
        // Called by ImageView's constructor before this class's fields are set.
        if (baseMatrix == null) {
            return;
        }
        zoom = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();

        Drawable drawable = getDrawable();
        // Size available to the image, inside the padding.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout (size 0) or for a drawable without an intrinsic size, baseMatrix stays
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight);
            // CENTER scales uniformly so the whole image fits, centred; for example a 2000x1000
            // image in a 1000x1000 area is scaled by 0.5 to 1000x500 and placed 250 pixels down.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        // Runs without a drawable too, so the view is still invalidated.
        applyMatrix();
    }

    /**
     * Keeps the zoomed image over the view: an image wider (or taller) than the view can't show a
     * gap at its sides, and a smaller one stays centred.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            // postConcat puts the zoom after the fit, so zoom and pan work in view pixels.
            drawMatrix.postConcat(zoomMatrix);

            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Gives the image's on-screen bounds under the current matrices.
            drawMatrix.mapRect(rect);

            // Measures against the full view width and height, padding included.
            float dx = correction(rect.left, rect.right, getWidth());
            float dy = correction(rect.top, rect.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // Applied to both matrices so the shown image and the stored zoom state stay in
                // step.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(drawMatrix);
        }
        invalidate();
    }

    /**
     * Returns the shift for one axis. If the image fits, it is centred: 100..500 in a 1000 view
     * gives (1000-400)/2-100 = 200, moving it to 300..700. If larger, a gap on the leading side
     * (start 50) gives -50, a gap on the trailing side (end 900) gives 100, otherwise 0.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
