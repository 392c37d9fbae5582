// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.YAxisRenderer: the base a y-axis
// renderer extends (axis, paints, viewport); subclasses draw.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer {

    protected ViewPortHandler viewPortHandler;
    /** The library passes a Transformer here; this stand-in only keeps it. */
    protected Object transformer;
    protected AxisBase axis;
    protected YAxis yAxis;
    protected Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Object trans) {
        this.viewPortHandler = viewPortHandler;
        this.transformer = trans;
        this.axis = yAxis;
        this.yAxis = yAxis;
        labelPaint.setColor(Color.BLACK);
        limitLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Subclasses compute the axis entries; the stand-in base leaves the axis as it is. */
    public void computeAxisValues(float min, float max) {
    }

    /** Nothing to draw without a transformer; subclasses draw their own labels. */
    public void renderAxisLabels(Canvas c) {
    }

    /** Nothing to draw without a transformer; subclasses draw their own limit lines. */
    public void renderLimitLines(Canvas c) {
    }
}
