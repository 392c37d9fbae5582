// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart: the base chart view holding the
// data, description, legend, marker, selection and listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T data;
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected MarkerView marker;
    protected OnChartValueSelectedListener selectionListener;
    protected Highlight highlighted;
    protected boolean touchEnabled = true;
    protected String noDataText = "No chart data available.";
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the data, drops any selection and redraws. */
    public void setData(T data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Call after the data changed; subclasses recompute what depends on it. */
    public void notifyDataSetChanged() {
        // This stub only redraws here. MPAndroidChart declares this method abstract in Chart, and
        // each chart type recomputes its own state.
        invalidate();
    }

    /** No animation in this stand-in: the chart is simply redrawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    /**
     * Selects the entry at h's x in data set h.getDataSetIndex() (null clears the selection),
     * refreshes the marker with it and, if callListener, tells the listener.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = null;
        if (h != null && data != null) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(h.getDataSetIndex());
            for (int i = 0; set != null && i < set.getEntryCount(); i++) {
                if (set.getEntryForIndex(i).getX() == h.getX()) {
                    e = set.getEntryForIndex(i);
                    break;
                }
            }
        }
        highlighted = e == null ? null : h;
        if (e != null && marker != null) {
            marker.refreshContent(e, h);
        }
        if (callListener && selectionListener != null) {
            if (e == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, h);
            }
        }
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }
}
