/*
 * Popup for an MPAndroidChart chart that shows, for the highlighted entry, its date, its value to
 * two decimals, a valuation status and two distance hints, on a background picked by that status.
 * refreshContent finds the IndexValuationInfo by using the entry's x as an index into the list
 * given to the constructor, then runs getStatus, getStatusBackground and getDistanceHint.
 * getStatus and getDistanceHint apply the same band comparisons, so the hint matches the status.
 * getOffset places the popup above the point.
 */
package com.dallelix.wealthfreedom.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.IndexValuationInfo;

import java.util.List;
import java.util.Locale;

import app.util.ValuationUtil;

/**
 * 自定义的的坐标显示标识
 */
public class ValuationMarker extends MarkerView {

    // 布局空间
    public LinearLayout layout = findViewById(R.id.layout_marker);

    /** 内容 */
    public TextView contentView = findViewById(R.id.tv_marker_content);

    // 指数估值信息
    public List<IndexValuationInfo> valuations;

    /**
     * super inflates the marker layout before the field initialisers for layout and contentView
     * run, which is why their findViewById calls find the views; the list is kept by reference.
     */
    public ValuationMarker(Context context, List<IndexValuationInfo> dataSet) {
        super(context, R.layout.layout_valuation_marker);

        // 参数赋值
        valuations = dataSet;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // 重置背景色
        IndexValuationInfo indexInfo = valuations.get((int)e.getX());
        String estimate = getStatus(indexInfo);
        int drawableId = getStatusBackground(estimate);
        this.layout.setBackgroundResource(drawableId);

        // 获取其他值
        String value = String.format(Locale.getDefault(), "%.2f", e.getY());
        String percentText = getDistanceHint(indexInfo);
        String dateText = indexInfo.getDate();

        // textView显示
        contentView.setText("日期: " + dateText +
                "\n估值: " + value +
                "\n状态: " + estimate
                + percentText
        );

        // The base method re-measures and lays out the marker, so it has to run after the text is
        // set.
        super.refreshContent(e, highlight);
    }

    /**
     * 获取估计状态
     *
     * @param indexInfo 指数估值信息
     * @return 估计状态
     */
    public final String getStatus(IndexValuationInfo indexInfo) {
        // Returns 低估, 正常 or 高估 using the same thresholds as
        // ValuationHistoryView.computeProgressAndColor; later checks override earlier ones, and an
        // empty string comes back when none match, as with NaN.
        double currentValuation = indexInfo.getValuationValue();
        int valuationType = indexInfo.getValuationType();
        double lowValuation = indexInfo.getLowValuationValue();
        double highValuation = indexInfo.getHighValuationValue();
        String estimate = "";
        // 正向数据
        if (valuationType == IndexValuationInfo.PY_VALUATION_TYPE) {
            // 低估
            if (currentValuation >= lowValuation) {
                estimate = "低估";
            }
            if (currentValuation < lowValuation && currentValuation > highValuation) {
                estimate = "正常";
            }
            // 高估
            if (currentValuation <= highValuation) {
                estimate = "高估";
            }
        } else {
            // 低估
            if (currentValuation <= lowValuation) {
                estimate = "低估";
            }
            if (currentValuation > lowValuation && currentValuation < highValuation) {
                estimate = "正常";
            }
            // 高估
            if (currentValuation >= highValuation) {
                estimate = "高估";
            }
        }
        return estimate;
    }

    /**
     * 获取角标提示信息
     *
     * @param indexInfo 指数估值信息
     * @return 提示信息
     */
    public final String getDistanceHint(IndexValuationInfo indexInfo) {
        // calcValuationPercents must return at least two strings; every '-' is removed from them,
        // so distances display unsigned.
        String[] valuationPercents = ValuationUtil.calcValuationPercents(indexInfo);
        String distanceLowToNormal = valuationPercents[0];
        String distanceNormalToHigh = valuationPercents[1];
        String percentText = "";
        // 清除负号
        distanceLowToNormal = distanceLowToNormal.replace("-","");
        distanceNormalToHigh = distanceNormalToHigh.replace("-","");

        int valuationType = indexInfo.getValuationType();
        double currentValuation = indexInfo.getValuationValue();
        double lowValuation = indexInfo.getLowValuationValue();
        double highValuation = indexInfo.getHighValuationValue();

        // 正向数据
        if (valuationType == IndexValuationInfo.PY_VALUATION_TYPE) {
            // 低估
            if (currentValuation >= lowValuation) {
                // Each band labels the same two strings differently: the low band shows the
                // distance to the lowest value and back to normal, the middle band the distance to
                // low and to high, and the high band the distance back to normal and to the
                // highest value.
                percentText = "\n距离最低: " + distanceLowToNormal
                        + "\n回到正常: " + distanceNormalToHigh;
            }
            if (currentValuation < lowValuation && currentValuation > highValuation) {
                percentText = "\n距离低估: " + distanceLowToNormal
                        + "\n距离高估: " + distanceNormalToHigh;
            }
            // 高估
            if (currentValuation <= highValuation) {
                percentText = "\n回到正常: " + distanceLowToNormal
                        + "\n距离最高: " + distanceNormalToHigh;
            }
        } else {
            // 低估
            if (currentValuation <= lowValuation) {
                percentText = "\n距离最低: " + distanceLowToNormal
                        + "\n回到正常: " + distanceNormalToHigh;
            }
            if (currentValuation > lowValuation && currentValuation < highValuation) {
                percentText = "\n距离低估: " + distanceLowToNormal
                        + "\n距离高估: " + distanceNormalToHigh;
            }
            // 高估
            if (currentValuation >= highValuation) {
                percentText = "\n回到正常: " + distanceLowToNormal
                        + "\n距离最高: " + distanceNormalToHigh;
            }
        }
        return percentText;
    }

    /**
     * 获取状态背景
     *
     * @param status 当前状态
     * @return 背景资源
     */
    public final int getStatusBackground(String status) {
        // Stays 0 for any other status, including the empty one, and setBackgroundResource(0)
        // removes the background.
        int drawableId = 0;
        if ("低估".equals(status)) {
            drawableId = R.drawable.marker_bg_low;
        }
        if ("正常".equals(status)) {
            drawableId = R.drawable.marker_bg_normal;
        }
        if ("高估".equals(status)) {
            drawableId = R.drawable.marker_bg_high;
        }
        return drawableId;
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup horizontally on the point and lifts its bottom 18 px above it, with
        // int division for the half width; width 200 and height 120 give (-100, -138).
        return new MPPointF(-(getWidth() / 2), -getHeight() - 18);
    }
}
