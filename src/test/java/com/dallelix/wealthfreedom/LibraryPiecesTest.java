/*
 * Checks several view and chart helpers under Robolectric: the history bar on TestActivity, and
 * the radar Y axis renderer's axis values, label placement and limit polygon. It also covers the
 * spacing text view and InterpolatorUtil's lerps. Each test builds its objects directly and reads
 * their fields, spans or recorded drawing calls.
 */
package com.dallelix.wealthfreedom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.view.ViewGroup;

import com.dallelix.wealthfreedom.activity.TestActivity;
import com.dallelix.wealthfreedom.views.ChangeTextViewSpace;
import com.dallelix.wealthfreedom.views.ValuationHistoryView;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chart.radar.RadarYAxisRenderer;
import ui.animation.InterpolatorUtil;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /** The history bar with its labels and value, the bar at 25 %, and the screen draws. */
    @Test
    public void testScreenShowsHistoryBarAndQuarterProgress() {
        // setup runs the activity through to resume, so the history bar is laid out and has its
        // labels.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(Arrays.asList("3.7", "5.6", "8", "12.8"), Arrays.asList(test.valuationHistory.label0,
                test.valuationHistory.label1, test.valuationHistory.label2, test.valuationHistory.label3));
        assertEquals("5.1", test.valuationHistory.valueText);
        // 5.1 lies in the low band 3.7..5.6: (1.4 / 1.9) x 33.33 = 24.56
        assertEquals(24, (int) test.valuationHistory.progress);
        assertEquals(test.valuationHistory.lowBandColor, test.valuationHistory.progressPaint.getColor());
        assertEquals(25, test.progressBar.getProgress());
        assertEquals(100, test.progressBar.getMax());
        View screen = test.getWindow().getDecorView();
        // Drawing the whole decor view into a bitmap checks that the screen draws without
        // throwing. The width check shows that layout gave the bar room.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        assertTrue(test.valuationHistory.getWidth() > 0);

        // A bar drawn before it is given a value draws without one.
        ValuationHistoryView blank = new ValuationHistoryView(test);
        // Layout alone gives the new bar a size. No value was ever set, so valueText stays empty
        // through the draw.
        blank.layout(0, 0, 300, 100);
        blank.draw(new Canvas(picture));
        assertEquals("", blank.valueText);
    }

    /** Radar axis values (forced and not), labels along the spoke, limit polygons. */
    @Test
    public void radarAxisValuesLabelsAndLimitPolygon() {
        Context context = RuntimeEnvironment.getApplication();
        RadarChart chart = new RadarChart(context);
        chart.layout(0, 0, 200, 200);
        List<RadarEntry> three = Arrays.asList(new RadarEntry(20), new RadarEntry(60), new RadarEntry(100));
        List<RadarEntry> two = Arrays.asList(new RadarEntry(30), new RadarEntry(40));
        // The two-entry set comes first and the three-entry set second; the larger set decides the
        // polygon's vertex count below.
        chart.setData(new RadarData(new RadarDataSet(two, "b"), new RadarDataSet(three, "a")));
        YAxis axis = chart.getYAxis();
        RadarYAxisRenderer renderer = new RadarYAxisRenderer(new ViewPortHandler(), axis, chart);

        // not forced: min 0, max 95, interval 20 -> 0..80 and one more, so 0..100
        axis.setLabelCount(5, false);
        renderer.computeAxisValues(0, 95);
        // Six entries: the extra step past 80 takes the top to 100, which also becomes
        // axisMaximum.
        assertEquals(6, axis.entryCount);
        assertArrayEquals(new float[]{0, 20, 40, 60, 80, 100}, Arrays.copyOf(axis.entries, 6), 1e-4f);
        assertEquals(100f, axis.axisMaximum, 0f);
        // interval 70 is raised to 100
        renderer.computeAxisValues(0, 350);
        assertArrayEquals(new float[]{0, 100, 200, 300, 400}, Arrays.copyOf(axis.entries, axis.entryCount), 1e-4f);
        // interval 0.05 needs two decimals
        renderer.computeAxisValues(0, 0.25f);
        assertEquals(2, axis.decimals);
        // forced: min 0, max 100, 5 labels -> 0, 25, 50, 75, 100
        axis.setLabelCount(5, true);
        renderer.computeAxisValues(0, 100);
        assertEquals(5, axis.entryCount);
        assertArrayEquals(new float[]{0, 25, 50, 75, 100}, Arrays.copyOf(axis.entries, 5), 0f);
        assertEquals(0, axis.decimals);
        assertEquals(0f, axis.axisMinimum, 0f);
        assertEquals(100f, axis.axisRange, 0f);

        List<String> texts = new ArrayList<>();
        List<Float> ys = new ArrayList<>();
        // This Canvas subclass records each label's text and baseline y before drawing, so
        // placement is checked without reading pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                ys.add(y);
                super.drawText(text, x, y, paint);
            }
        };
        // radius 100 px over the range 100: one pixel per unit, up the spoke from the centre (100, 100)
        renderer.renderAxisLabels(canvas);
        assertEquals(Arrays.asList("0", "25", "50", "75", "100"), texts);
        // The value v sits at y = 100 - v, so 25 is at 75 and 100 is at the top edge, 0.
        assertEquals(Arrays.asList(100f, 75f, 50f, 25f, 0f), ys);

        axis.addLimitLine(new LimitLine(50, "half"));
        renderer.renderLimitLines(canvas);
        // one vertex per entry of the largest set: a triangle at 270, 30 and 150 degrees, radius 50
        RectF bounds = new RectF();
        renderer.linePath.computeBounds(bounds, true);
        // The top vertex is at (100, 50). The others are at 30 and 150 degrees: x = 100 ± 50 cos
        // 30 = 100 ± 43.3, and y = 100 + 50 sin 30 = 125.
        assertEquals(100 - 50 * (float) Math.sqrt(3) / 2, bounds.left, 0.01f);
        assertEquals(100 + 50 * (float) Math.sqrt(3) / 2, bounds.right, 0.01f);
        assertEquals(50f, bounds.top, 0.01f);
        assertEquals(125f, bounds.bottom, 0.01f);
    }

    /** Spaced text keeps the given text (also from a layout), shows no-break spaces and scales only them. */
    @Test
    public void changeTextViewSpaceSpacesNonLetters() {
        Context app = RuntimeEnvironment.getApplication();
        // A text given as a layout attribute reads back unchanged.
        assertEquals("AB1", new ChangeTextViewSpace(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "AB1").build()).getText());
        ChangeTextViewSpace view = new ChangeTextViewSpace(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(500, 100));
        view.setText("AB1");
        assertEquals("AB1", view.getText());
        // Measuring builds the layout whose text carries the spaced form.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        Spanned shown = (Spanned) view.getLayout().getText();
        // One no-break space is inserted, at index 2 before the digit, while getText still returns
        // the unspaced text.
        assertEquals("AB\u00A01", shown.toString());
        ScaleXSpan[] spans = shown.getSpans(0, shown.length(), ScaleXSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, shown.getSpanStart(spans[0]));
        // Only the inserted space is scaled, to 0.1 at the starting spacing.
        assertEquals(0.1f, spans[0].getScaleX(), 1e-6f);
        view.setSpacing(4);
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        shown = (Spanned) view.getLayout().getText();
        // After setSpacing(4) and a new measure, the space is scaled to 0.5.
        assertEquals(0.5f, shown.getSpans(0, shown.length(), ScaleXSpan.class)[0].getScaleX(), 1e-6f);
        assertEquals("AB1", view.getText());
    }

    /** Lerps and clamped lerp's three branches. */
    @Test
    public void interpolatorUtilLerps() {
        // 5 + (10 - 5) x 0.5 = 7.5.
        assertEquals(7.5f, InterpolatorUtil.lerp(5, 10, 0.5f), 0f);
        // 3 x 0.5 = 1.5 comes out as 2, and 3 x 0.4 = 1.2 comes out as 1.
        assertEquals(2, InterpolatorUtil.lerpInt(0, 3, 0.5f));
        assertEquals(1, InterpolatorUtil.lerpInt(0, 3, 0.4f));
        // The input range 10..20 maps onto 0..100. Input 5 lies below it and gives 0, 15 gives 50,
        // and 25 lies above it and gives 100.
        assertEquals(0f, InterpolatorUtil.clampedLerp(0, 100, 10, 20, 5), 0f);
        assertEquals(50f, InterpolatorUtil.clampedLerp(0, 100, 10, 20, 15), 0f);
        assertEquals(100f, InterpolatorUtil.clampedLerp(0, 100, 10, 20, 25), 0f);
    }
}
