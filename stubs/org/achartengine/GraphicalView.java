// Stand-in for AChartEngine's org.achartengine.GraphicalView (not served here): a plain view that
// draws a pie of its series' values as solid slices, in their renderers' colours, clockwise from
// the renderer's start angle.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

    private static final int MINIMUM_SIZE_DP = 200;

    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Takes the series and renderer directly, unlike AChartEngine, whose GraphicalView is built
     * around a chart object it is given.
     */
    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.FILL);
        int minimumSize = (int) (MINIMUM_SIZE_DP * getResources().getDisplayMetrics().density);
        setMinimumWidth(minimumSize);
        setMinimumHeight(minimumSize);
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Math.min(series.getItemCount(), renderer.getSeriesRendererCount());
        double total = 0;
        for (int i = 0; i < count; i++) {
            total += series.getValue(i);
        }
        if (total <= 0) {
            return;
        }

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        oval.set(left, top, left + diameter, top + diameter);

        float angle = renderer.getStartAngle();
        for (int i = 0; i < count; i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }
}
