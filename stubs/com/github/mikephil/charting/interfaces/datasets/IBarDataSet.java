// Stand-in for MPAndroidChart (not served by any registry here): what the chart reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    List<BarEntry> getEntries();

    int getColor();
}
