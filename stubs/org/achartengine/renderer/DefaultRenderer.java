// Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer (not served here): the
// chart's settings and one SimpleSeriesRenderer per item. The stand-in chart draws no title,
// legend or labels and takes no clicks, so those settings are only kept.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
    private float chartTitleTextSize;
    private boolean showLegend = true;
    private boolean showLabels = true;
    private float startAngle;
    private boolean clickEnabled;
    private int selectableBuffer;

    public void setChartTitleTextSize(float textSize) {
        chartTitleTextSize = textSize;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public synchronized int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }
}
