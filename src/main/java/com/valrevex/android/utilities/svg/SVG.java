package com.valrevex.android.utilities.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SVG image: its shapes as paths with their fill and stroke paints, in the coordinates of
 * the document's view box. The shapes are replayed into a Picture of the requested size.
 */
public class SVG {

    private final List<Shape> shapes;
    private final RectF viewBox;
    private Picture picture;

    SVG(List<Shape> shapes, RectF viewBox) {
        // Copied so later changes to the caller's list don't alter the image.
        this.shapes = new ArrayList<>(shapes);
        this.viewBox = viewBox;
        // Rounded up so a fractional view box is not cut: 100.2 wide records 101 pixels.
        picture = record((int) Math.ceil(viewBox.width()), (int) Math.ceil(viewBox.height()));
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * Records the picture again at the given size, so it is drawn sharply at that size rather
     * than scaled up from the document size.
     */
    public void resizePicture(int height, int width) {
        picture = record(width, height);
    }

    /**
     * Draws the shapes scaled into the given rectangle.
     */
    public void draw(Canvas canvas, RectF dst) {
        // Save and restore leave the caller's canvas transform unchanged.
        canvas.save();
        canvas.translate(dst.left, dst.top);
        drawShapes(canvas, dst.width(), dst.height());
        canvas.restore();
    }

    private Picture record(int width, int height) {
        Picture result = new Picture();
        // At least one pixel, so an empty size still records.
        Canvas canvas = result.beginRecording(Math.max(width, 1), Math.max(height, 1));
        drawShapes(canvas, width, height);
        result.endRecording();
        return result;
    }

    private void drawShapes(Canvas canvas, float width, float height) {
        canvas.save();
        // A view box with no area draws its shapes unscaled.
        if (viewBox.width() > 0 && viewBox.height() > 0) {
            canvas.scale(width / viewBox.width(), height / viewBox.height());
        }
        // Shapes are in view box units. After the scale, this moves the box's corner to the
        // origin.
        canvas.translate(-viewBox.left, -viewBox.top);
        for (Shape shape : shapes) {
            // The fill is drawn before the stroke so the outline stays on top.
            if (shape.fill != null) {
                canvas.drawPath(shape.path, shape.fill);
            }
            if (shape.stroke != null) {
                canvas.drawPath(shape.path, shape.stroke);
            }
        }
        canvas.restore();
    }

    static class Shape {
        final Path path;
        final Paint fill;
        final Paint stroke;

        Shape(Path path, Paint fill, Paint stroke) {
            this.path = path;
            this.fill = fill;
            this.stroke = stroke;
        }
    }
}
