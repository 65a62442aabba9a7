// Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer (not served here):
// how one series item is drawn, here only its colour.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
