// Stand-in for MPAndroidChart (not served by any registry here): the x axis (not drawn).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM here; MPAndroidChart also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
