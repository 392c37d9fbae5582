// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.RadarChart: only the geometry a radar
// y-axis renderer reads (centre, value-to-pixel factor, rotation and slice angles, y minimum).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public class RadarChart extends Chart<RadarData> {

    private final YAxis yAxis = new YAxis();
    private float rotationAngle = 270f;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
            if (data.getEntryCount() > 0) {
                yAxis.calculate(data.getYMin(), data.getYMax());
            }
        }
        super.notifyDataSetChanged();
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    /** The view's centre, from the MPPointF pool (recycle it after use). */
    public MPPointF getCenterOffsets() {
        return MPPointF.getInstance(getWidth() / 2f, getHeight() / 2f);
    }

    /** Pixels per value unit: the radius (half the shorter side) over the y-axis range. */
    public float getFactor() {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        return yAxis.axisRange == 0 ? 0f : radius / yAxis.axisRange;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** 360 degrees over the entry count of the largest data set. */
    public float getSliceAngle() {
        IRadarDataSet set = data == null ? null : data.getMaxEntryCountSet();
        return set == null || set.getEntryCount() == 0 ? 360f : 360f / set.getEntryCount();
    }

    public float getYChartMin() {
        return yAxis.axisMinimum;
    }
}
