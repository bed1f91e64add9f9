// Stand-in for MPAndroidChart (not served by any registry here): a y axis (not drawn).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /**
     * Only OUTSIDE_CHART here; MPAndroidChart also has INSIDE_CHART.
     */
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
    }
}
