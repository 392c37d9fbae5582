// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart: draws the first data set as a
// polyline within the left axis' range, the left axis' limit lines, and selects the entry nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean scaleEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return data;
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

    public void setDrawGridBackground(boolean enabled) {
        // This setting is only stored. MPAndroidChart paints a grid background when it is on, but
        // onDraw here never does.
        drawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        // This setting is only stored. This stub has no pinch or drag zooming, which
        // MPAndroidChart allows unless scaling is turned off.
        scaleEnabled = enabled;
    }

    /** Recomputes the data's extremes and the axis ranges (custom axis limits are kept). */
    @Override
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        if (data != null && data.getEntryCount() > 0) {
            // Only the left axis and the x axis are fitted, to all the data's extremes. The right
            // axis is never fitted here, whereas MPAndroidChart fits each y axis to the data sets
            // bound to it.
            axisLeft.calculate(data.getYMin(), data.getYMax());
            xAxis.calculate(data.getXMin(), data.getXMax());
        }
        super.notifyDataSetChanged();
    }

    private float pixelX(float x) {
        // A fixed 16 dp inset on each side. MPAndroidChart derives its offsets from axis labels
        // and the legend.
        float margin = dp(16f);
        float range = xAxis.axisRange == 0 ? 1f : xAxis.axisRange;
        return margin + (x - xAxis.axisMinimum) / range * (getWidth() - 2 * margin);
    }

    private float pixelY(float y) {
        float margin = dp(16f);
        float range = axisLeft.axisRange == 0 ? 1f : axisLeft.axisRange;
        float fraction = (y - axisLeft.axisMinimum) / range;
        return margin + (axisLeft.isInverted() ? fraction : 1f - fraction) * (getHeight() - 2 * margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        boolean linesBehind = axisLeft.isDrawLimitLinesBehindDataEnabled();
        if (linesBehind) {
            drawLimitLines(canvas);
        }
        ILineDataSet set = data.getDataSetByIndex(0);
        if (set != null && set.getEntryCount() > 0) {
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
                } else {
                    path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
        }
        if (!linesBehind) {
            drawLimitLines(canvas);
        }
        if (highlighted != null && marker != null) {
            marker.draw(canvas, pixelX(highlighted.getX()), pixelY(highlighted.getY()));
        }
    }

    private void drawLimitLines(Canvas canvas) {
        float margin = dp(16f);
        for (LimitLine l : axisLeft.getLimitLines()) {
            if (!l.isEnabled()) {
                continue;
            }
            float y = pixelY(l.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(l.getLineColor());
            paint.setStrokeWidth(dp(l.getLineWidth()));
            paint.setPathEffect(l.getDashPathEffect());
            path.reset();
            path.moveTo(margin, y);
            path.lineTo(getWidth() - margin, y);
            canvas.drawPath(path, paint);
            if (l.getLabel() == null) {
                continue;
            }
            LimitLine.LimitLabelPosition pos = l.getLabelPosition();
            boolean onLeft = pos == LimitLine.LimitLabelPosition.LEFT_TOP || pos == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean above = pos == LimitLine.LimitLabelPosition.LEFT_TOP || pos == LimitLine.LimitLabelPosition.RIGHT_TOP;
            textPaint.setColor(l.getTextColor());
            textPaint.setTextSize(dp(l.getTextSize()));
            textPaint.setTextAlign(onLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float x = onLeft ? margin + dp(l.getXOffset()) : getWidth() - margin - dp(l.getXOffset());
            float ty = above ? y - dp(l.getYOffset()) : y + dp(l.getYOffset()) + textPaint.getTextSize();
            canvas.drawText(l.getLabel(), x, ty, textPaint);
        }
    }

    /** A tap (ACTION_UP) selects the entry of the first data set nearest in x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            ILineDataSet set = data == null ? null : data.getDataSetByIndex(0);
            if (set != null && set.getEntryCount() > 0 && set.isHighlightEnabled()) {
                Entry nearest = set.getEntryForIndex(0);
                for (int i = 1; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    // Distance is measured in x alone, ignoring the tap's y. The library's
                    // highlighter also weighs the y distance.
                    if (Math.abs(pixelX(e.getX()) - event.getX()) < Math.abs(pixelX(nearest.getX()) - event.getX())) {
                        nearest = e;
                    }
                }
                highlightValue(new Highlight(nearest.getX(), nearest.getY(), 0), true);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
