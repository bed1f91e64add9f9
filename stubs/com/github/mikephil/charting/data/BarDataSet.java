// Stand-in for MPAndroidChart (not served by any registry here): a labelled list of bar entries and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private int[] colors = {Color.DKGRAY};

    // the label only shows in the legend, which the plain chart does not draw
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    // no icons or borders in the plain chart
    public void setDrawIcons(boolean enabled) {
    }

    public void setBarBorderWidth(float width) {
    }

    @Override
    public List<BarEntry> getEntries() {
        return entries;
    }

    @Override
    public int getColor() {
        return colors[0];
    }
}
