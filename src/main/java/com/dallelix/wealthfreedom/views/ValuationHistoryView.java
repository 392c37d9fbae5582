/*
 * Draws a horizontal valuation bar in three equal thirds (low, middle and high colours), four
 * labels under the thirds' boundaries, and a progress line over the bar whose length and colour
 * come from an IndexValuationInfo. The constructors run initView, which loads the colours before
 * building the paints that copy them. onSizeChanged records the width that every draw method
 * scales by. onDraw paints the segments, then the labels, then the progress line, so the line lies
 * on top. setCurrentValuationProgress and setLabels change the shared fields and call invalidate
 * to redraw.
 */
package com.dallelix.wealthfreedom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.IndexValuationInfo;

public class ValuationHistoryView extends View {

    // 画笔类
    public Paint strokePaint;
    public Paint midPaint;
    public Paint highPaint;
    public Paint progressPaint;
    public Paint valuePaint;
    public Paint labelPaint;

    public int viewWidth;

    // 线条底部的位置
    public float baseline;

    // 线条默认颜色
    public int strokeColor;

    // 线条中部颜色
    public int midColor;

    // 线条高部颜色
    public int highColor;

    // 进度条低部颜色
    public int lowBandColor;

    // 进度条中部颜色
    public int normalBandColor;

    // 进度条高部颜色
    public int highBandColor;

    // 进度条进度位置
    public double progress;

    // 当前值文本显示
    public String valueText = "";

    // 标签文本
    public String label0 = "0";
    public String label1 = "1";
    public String label2 = "2";
    public String label3 = "3";


    public ValuationHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public ValuationHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ValuationHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Maps the current valuation into one of three bands of about 33.33 points each: low runs from
     * the lowest history value to lowValuation, middle from lowValuation to highValuation, and
     * high from highValuation to the highest history value; the result is truncated to an int.
     * With lowest 10, low 15, high 25, highest 40 and current 20 (not PY type), it gives (1 +
     * 5/10) * 100 * 0.3333 = 49.995, so progress 49 with normalBandColor.
     */
    public final int[] computeProgressAndColor(IndexValuationInfo indexInfo) {
        double currentValuation = indexInfo.getValuationValue();
        double lowValuation = indexInfo.getLowValuationValue();
        double highValuation = indexInfo.getHighValuationValue();
        double lowestHistoryValuation = indexInfo.getLowestHistoryValuationValue();
        double highestHistoryValuation = indexInfo.getHighestHistoryValuationValue();
        // Both stay 0 when no branch matches, as with a NaN valuation, giving zero progress and
        // colour 0.
        int progress = 0;
        int color = 0;

        // 正向数据
        if (indexInfo.getValuationType() == IndexValuationInfo.PY_VALUATION_TYPE) {
            // 低估
            if (currentValuation >= lowValuation) {
                // For PY type the bands run in reverse: a value at or above lowValuation counts as
                // low and one at or below highValuation as high. The three checks are independent,
                // so if two match, the later one wins.
                color = lowBandColor;
                progress = (int)(((currentValuation - lowestHistoryValuation) / (lowValuation - lowestHistoryValuation)) * 100 * 0.3333);
            }
            if (currentValuation < lowValuation && currentValuation > highValuation) {
                color = normalBandColor;
                progress = (int)((1 + (currentValuation - lowValuation) / (highValuation - lowValuation)) * 100 * 0.3333);

            }
            // 高估
            if (currentValuation <= highValuation) {
                color = highBandColor;
                progress = (int)((2 + (currentValuation - highValuation) / (highestHistoryValuation - highValuation)) * 100 * 0.3333);
            }
        } else {
            // 低估
            if (currentValuation <= lowValuation) {
                color = lowBandColor;
                // For other types a larger value is dearer; a value equal to lowValuation falls in
                // the low band and one equal to highValuation in the high band.
                progress = (int)(((currentValuation - lowestHistoryValuation) / (lowValuation - lowestHistoryValuation)) * 100 * 0.3333);
            }
            if (currentValuation > lowValuation && currentValuation < highValuation) {
                color = normalBandColor;
                progress = (int)((1 + (currentValuation - lowValuation) / (highValuation - lowValuation)) * 100 * 0.3333);

            }
            // 高估
            if (currentValuation >= highValuation) {
                color = highBandColor;
                // If a pair of bounds is equal, the double division gives infinity or NaN, and the
                // int cast turns these into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
                progress = (int)((2 + (currentValuation - highValuation) / (highestHistoryValuation - highValuation)) * 100 * 0.3333);
            }
        }
        return new int[]{ progress, color};
    }

    /**
     * 绘制当前进度条百分比线条
     *
     * @param canvas 画布
     */
    public final void drawProgressLine(Canvas canvas) {
        // Converts the 0..100 progress to pixels: with width 900 and progress 49, the line ends at
        // x = 441, and the value text starts 10 px past that, 47 px below the baseline.
        float offset = viewWidth * (float) progress / 100;
        canvas.drawLine(0, baseline, offset, baseline, progressPaint);

        // 绘制当前估值文本
        float textOffsetY = baseline + 47;
        // valueText stays empty until setCurrentValuationProgress runs.
        canvas.drawText(valueText, offset + 10, textOffsetY, valuePaint);
    }

    /**
     * 绘制高估线条
     */
    public final void drawHighSegment(Canvas canvas) {
        canvas.drawLine(viewWidth * 2 * 1f / 3, baseline, viewWidth, baseline, highPaint);
    }

    /**
     * 绘制低估线条
     */
    public final void drawLowSegment(Canvas canvas) {
        // drawLine ignores the paint style, so strokePaint's STROKE and the other paints' FILL
        // draw alike; each line is 140 px thick and centred on the baseline.
        canvas.drawLine(0, baseline, viewWidth * 1f / 3, baseline, strokePaint);
    }

    /**
     * 绘制中估线条
     */
    public final void drawMidSegment(Canvas canvas) {
        canvas.drawLine(viewWidth * 1f / 3, baseline, viewWidth * 2 * 1f / 3, baseline, midPaint);
    }

    /**
     * 绘制文本
     */
    public final void drawAxisLabels(Canvas canvas) {
        // 下移 label
        float offset = baseline + 100;
        // 0
        canvas.drawText(this.label0, 0, offset, labelPaint);
        // label0 starts at x = 0, label1 and label2 are centred on the one-third and two-thirds
        // marks by shifting left half their measured width, and label3 ends 10 px before the right
        // edge; all sit 100 px below the baseline.
        float label1Width = labelPaint.measureText(label1);
        canvas.drawText(this.label1, viewWidth * 1f / 3 - label1Width / 2, offset, labelPaint);
        // 2
        float label2Width = labelPaint.measureText(label2);
        canvas.drawText(this.label2, viewWidth * 2 * 1f / 3 - label2Width / 2, offset, labelPaint);
        // 3
        float label3Width = labelPaint.measureText(label3);
        canvas.drawText(this.label3, viewWidth - label3Width - 10, offset, labelPaint);
    }

    /**
     * 初始化视图
     *
     * @param context context对象
     */
    public final void initView(Context context) {
        // Order matters: the stroke paints copy the colour fields when built, so loading the
        // colours afterwards would leave those paints at 0, which is fully transparent.
        loadColors(context);
        initStrokePaints(context);
        initTextPaints();
    }

    /**
     * 加载颜色值
     *
     * @param context context对象
     */
    public final void loadColors(Context context) {
        // 相应颜色
        strokeColor = context.getResources().getColor(R.color.history_line_low);
        midColor = context.getResources().getColor(R.color.history_line_mid);
        highColor = context.getResources().getColor(R.color.history_line_high);
        lowBandColor = context.getResources().getColor(R.color.valuation_band_low);
        normalBandColor = context.getResources().getColor(R.color.valuation_band_normal);
        highBandColor = context.getResources().getColor(R.color.valuation_band_high);
    }

    /**
     * 初始化笔刷
     */
    public final void initStrokePaints(Context context) {
        // 画线条
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(140);

        // 中部线条
        midPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        midPaint.setStyle(Paint.Style.FILL);
        midPaint.setColor(midColor);
        midPaint.setStrokeWidth(140);

        // 高部线条
        highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highPaint.setStyle(Paint.Style.FILL);
        highPaint.setColor(highColor);
        highPaint.setStrokeWidth(140);

        // 进度条线条
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        // No colour is set here; setCurrentValuationProgress sets it from the computed band, and
        // until then progress is 0, so the line has no length.
        progressPaint.setStrokeWidth(140);
    }

    /**
     * 初始化文本笔刷
     */
    public final void initTextPaints() {

        // 线条底部文本
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.parseColor("#888888"));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(25);

        // 文本笔刷
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.parseColor("#444444"));
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setFakeBoldText(true);
        valuePaint.setTextSize(30);
    }


    /**********************   动作方法 **********************************************************************************************************************************/
    /**
     * 设置标签值
     *
     * @param label0 标签0
     * @param label1 标签1
     * @param label2 标签2
     * @param label3 标签3
     */
    public void setLabels(String label0, String label1, String label2, String label3) {
        this.label0 = label0;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLowSegment(canvas);
        drawMidSegment(canvas);
        drawHighSegment(canvas);
        drawAxisLabels(canvas);
        drawProgressLine(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // The bar is drawn at y = 0, so only the lower half of each 140 px stroke falls inside the
        // view, and the labels sit 100 px down.
        baseline = 0;
    }

    /**
     * 设置当前的估值进度
     *
     * @param indexInfo 指数估值信息
     */
    public void setCurrentValuationProgress(IndexValuationInfo indexInfo) {
        // 计算当前进度条
        int[] progressAndColor = computeProgressAndColor(indexInfo);
        int progressValue = progressAndColor[0];
        int progressColor = progressAndColor[1];
        // 设置进度位置
        progress = progressValue;
        this.progressPaint.setColor(progressColor);

        // 显示文本
        if (indexInfo.getValuationType() == IndexValuationInfo.PY_VALUATION_TYPE) {
            // Doubles are concatenated with Java's default formatting, so 5.2 shows as "5.2%" for
            // PY type and as "5.2" otherwise.
            valueText = indexInfo.getValuationValue() + "%";
        } else {
            valueText = String.valueOf(indexInfo.getValuationValue());
        }

        // 重新绘制
        invalidate();
    }
}
