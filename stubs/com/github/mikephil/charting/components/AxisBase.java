// Stand-in for MPAndroidChart (not served by any registry here): axis settings; the plain chart draws no axes, so they are ignored.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setSpaceMax(float space) {
    }

    public void setSpaceMin(float space) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setAxisMinimum(float min) {
    }
}
