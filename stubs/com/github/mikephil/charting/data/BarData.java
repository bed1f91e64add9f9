// Stand-in for MPAndroidChart (not served by any registry here): the data sets a bar chart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    /**
     * Starts at 1, so bars fill their slots; MPAndroidChart's BarData starts at 0.85.
     */
    private float barWidth = 1f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    // values are not drawn in the plain chart
    public void setValueTextSize(float size) {
    }

    // share of each bar's slot the bar fills
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
