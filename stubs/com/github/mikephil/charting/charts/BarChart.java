// Stand-in for MPAndroidChart (not served by any registry here): a View drawing one plain bar per entry of the first data set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint();
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // settings without effect on plain bars
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Does nothing here, so bars appear at once; MPAndroidChart animates them in.
     */
    public void animateXY(int durationX, int durationY) {
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        // Only the first data set is drawn, bars placed by list index rather than by each entry's
        // x as MPAndroidChart does, and heights scaled so the tallest bar fills the view; nothing
        // is drawn when no y is above zero.
        IBarDataSet set = data.getDataSets().get(0);
        List<BarEntry> entries = set.getEntries();
        float max = 0;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getY());
        }
        if (max <= 0) {
            return;
        }
        paint.setColor(set.getColor());
        float slot = (float) getWidth() / entries.size();
        float gap = slot * (1 - data.getBarWidth()) / 2;
        int height = getHeight();
        for (int i = 0; i < entries.size(); i++) {
            float top = height - height * entries.get(i).getY() / max;
            canvas.drawRect(i * slot + gap, top, (i + 1) * slot - gap, height, paint);
        }
    }
}
