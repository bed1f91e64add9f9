// Stand-in for MPAndroidChart (not served by any registry here): colour palettes for data sets.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFF44336};
}
