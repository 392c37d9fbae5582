/*
 * Adapts the library's y-axis rendering to a radar chart, where a value is a distance from the
 * chart center rather than a height. computeAxisValues fills the axis's entries, decimal count and
 * minimum/maximum from a value range. renderAxisLabels and renderLimitLines then read those
 * results, together with the chart's center, factor and rotation angle, to place text along one
 * spoke and to trace polygons around the center. Entries must therefore be computed before either
 * render method runs.
 */
package app.chart.radar;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.charts.RadarChart;

import java.util.List;

import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RadarYAxisRenderer extends YAxisRenderer
{
	/**
	 * Reused for every limit line; renderLimitLines resets it before tracing each polygon, so its
	 * contents only hold until the next line is traced.
	 */
	public Path linePath = new Path();
	/**
	 * Supplies the center point, pixel factor, rotation angle and slice angle read by both render
	 * methods.
	 */
	public RadarChart chart;

	public RadarYAxisRenderer(ViewPortHandler viewPortHandler, com.github.mikephil.charting.components.YAxis yAxis, RadarChart chart)
	{
		// No transformer is passed; the methods in this class compute positions from the chart's
		// center and factor instead.
		super(viewPortHandler, yAxis, null);

		this.chart = chart;
	}

	@Override
	public void computeAxisValues(float min, float max) {

        // calculate the starting and entry point of the y-labels
        int labelCount = axis.getLabelCount();

        // Absolute difference, so reversed bounds give the same range.
        double range = Math.abs(max - min);

        // With no labels, a zero range or an infinite one, the axis is left with no entries, and
        // returning here keeps the final lines from reading entries[0] of an empty array.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            axis.entries = new float[0];
            axis.centeredEntries = new float[0];
            axis.entryCount = 0;

            return;
        }

        // Find out how much spacing each entry has
        double rawInterval = range / labelCount;
        // Rounds to one significant digit: 100 over 6 labels gives a raw interval of 16.67 and an
        // interval of 20.
        double interval = Utils.roundToNextSignificant(rawInterval);

        // If granularity is enabled, then do not allow the interval to go below
        // specified granularity.
        // This is used to avoid repeated values when rounding values for display.
        if (axis.isGranularityEnabled())
            interval = interval < axis.getGranularity() ? axis.getGranularity() : interval;

        // Normalize interval
        double intervalMagnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        // Leading digit of the interval: 70 has magnitude 10 and digit 7, which exceeds 5 and
        // moves the interval up to 100, while 20 has digit 2 and stays.
        int intervalSigDigit = (int)(interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            if (Math.floor(10 * intervalMagnitude) != 0.0) {
                // Reached only when ten times the magnitude floors to a nonzero value; for
                // magnitudes below 0.1 that floor is 0, so the interval is kept instead of
                // becoming zero.
                interval = Math.floor(10 * intervalMagnitude);
            }
        }

        final boolean centeringEnabled = axis.isCenterAxisLabelsEnabled();
        // Number of entries to produce; it starts at 1 when centering so that the extra entry made
        // by shifting first down one interval is counted.
        int n = centeringEnabled ? 1 : 0;

        // force label count
        if (axis.isForceLabelsEnabled()) {

            // Divides the range into labelCount - 1 equal gaps: 0 to 100 with 5 labels gives step
            // 25 and entries 0, 25, 50, 75, 100. The rounded interval is then only used for the
            // decimal count.
            float step = (float) range / (float)(labelCount - 1);
            axis.entryCount = labelCount;

            // The array is only grown, never shrunk, so it can be longer than entryCount, and
            // readers stop at entryCount.
            if (axis.entries.length < labelCount) {
                // Ensure stops contains at least numStops elements.
                axis.entries = new float[labelCount];
            }

            float v = min;

            for (int i = 0; i < labelCount; i++) {
                axis.entries[i] = v;
                v += step;
            }

            n = labelCount;

            // no forced count
        } else {

            // First multiple of the interval at or above min; with min 0 and interval 20 this is
            // 0.
            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
            if (centeringEnabled) {
                first -= interval;
            }

            // Last multiple at or below max, nudged up by nextUp so the loop's <= test still
            // includes it despite floating-point error.
            double last = interval == 0.0 ? 0.0 : Utils.nextUp(Math.floor(max / interval) * interval);

            if (interval != 0.0) {
                // Counts multiples from first to last: 0 to 100 in steps of 20 gives 6.
                for (double v = first; v <= last; v += interval) {
                    ++n;
                }
            }

            // Adds one entry beyond last, so the 0 to 100 trace ends with 7 entries, 0 through
            // 120, and axisMaximum becomes 120.
            n += 1;

            axis.entryCount = n;


            if (axis.entries.length < n) {
                // Ensure stops contains at least numStops elements.
                axis.entries = new float[n];
            }

            double f = first;

            for (int i = 0; i < n; i++) {
                if (f == 0.0) // Fix for negative zero case (Where value == -0.0,
                    // and 0.0 == -0.0)
                    f = 0.0;

                axis.entries[i] = (float) f;
                f += interval;
            }
        }

        // set decimals
        if (interval < 1) {
            // Digits after the decimal point for labels: interval 0.2 gives ceil(0.70) = 1,
            // interval 0.05 gives ceil(1.30) = 2.
            axis.decimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            axis.decimals = 0;
        }

        if (centeringEnabled) {
            if (axis.centeredEntries.length < n) {
                axis.centeredEntries = new float[n];
            }

            // Half the gap between the first two entries, so each centered entry sits midway to
            // its successor.
            float offset = (axis.entries[1] - axis.entries[0]) / 2;

            for (int i = 0; i < n; i++) {
                axis.centeredEntries[i] = axis.entries[i] + offset;
            }
        }

        // Bounds come from the generated entries rather than from min and max, so label radii are
        // measured from the first entry.
        axis.axisMinimum = axis.entries[0];
        axis.axisMaximum = axis.entries[n - 1];
        axis.axisRange = Math.abs(axis.axisMaximum - axis.axisMinimum);
    }

	@Override
	public void renderAxisLabels(Canvas c) {

        if (!yAxis.isEnabled() || !yAxis.isDrawLabelsEnabled())
            return;

        labelPaint.setTypeface(yAxis.getTypeface());
        labelPaint.setTextSize(yAxis.getTextSize());
        labelPaint.setColor(yAxis.getTextColor());

        MPPointF center = chart.getCenterOffsets();
        MPPointF pOffset = MPPointF.getInstance(0.f, 0.f);

        float factor = chart.getFactor();

        // Index range of drawn labels: with 7 entries and both end flags off, labels 1 through 5
        // are drawn.
        int from = yAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        int to = yAxis.isDrawTopYLabelEntryEnabled() ? yAxis.entryCount : (yAxis.entryCount - 1);

        float xOffset = yAxis.getXOffset();

        for (int j = from; j < to; j++) {

            // Pixel radius of this entry: its distance above axisMinimum times the chart's factor,
            // so the first entry lands on the center.
            float r = (yAxis.entries[j] - yAxis.axisMinimum) * factor;

            // Every label sits on the single spoke at the rotation angle, stepping outward with
            // its value.
            Utils.getPosition(center, r,
                    chart.getRotationAngle(), pOffset);

            String label = yAxis.getFormattedLabel(j);

            // xOffset shifts the text sideways off the spoke; the y position is the computed point
            // itself.
            c.drawText(label, pOffset.x + xOffset, pOffset.y, labelPaint);
        }
        // Both points come from the MPPointF pool and go back to it after the loop.
        MPPointF.recycleInstance(center);
        MPPointF.recycleInstance(pOffset);
    }

	@Override
	public void renderLimitLines(Canvas c)
	{
		List<com.github.mikephil.charting.components.LimitLine> limitLines = yAxis.getLimitLines();
		
		if (limitLines == null)
			return;
		
		float sliceangle = chart.getSliceAngle();

        // calculate the factor that is needed for transforming the value to
        // pixels
		float factor = chart.getFactor();

        MPPointF center = chart.getCenterOffsets();
        MPPointF pOut = MPPointF.getInstance(0, 0);
		for (int i = 0; i < limitLines.size(); i++) {
			com.github.mikephil.charting.components.LimitLine l = limitLines.get(i);

            // Disabled limit lines are skipped before the shared paint is restyled.
            if (!l.isEnabled())
                continue;

            limitLinePaint.setColor(l.getLineColor());
            limitLinePaint.setPathEffect(l.getDashPathEffect());
            limitLinePaint.setStrokeWidth(l.getLineWidth());

            // Radius is measured from the chart's minimum y value, not from the axis minimum used
            // for labels.
            float r = (l.getLimit() - chart.getYChartMin()) * factor;

            Path limitPath = linePath;
            limitPath.reset();

            // The loop bound comes from chart.getData().getMaxEntryCountSet().getEntryCount().
            // Each vertex advances by sliceangle from the rotation angle.
            for (int j = 0; j < chart.getData().getMaxEntryCountSet().getEntryCount(); j++) {

                Utils.getPosition(center, r, sliceangle * j + chart.getRotationAngle(), pOut);

                if (j == 0)
                    limitPath.moveTo(pOut.x, pOut.y);
                else
                    limitPath.lineTo(pOut.x, pOut.y);
            }

            // Closing joins the last vertex to the first, so the limit is a polygon with one
            // corner per entry: five entries with a slice angle of 72 give a pentagon.
            limitPath.close();

            c.drawPath(limitPath, limitLinePaint);
        }
		
		MPPointF.recycleInstance(center);
		MPPointF.recycleInstance(pOut);
    }
}
