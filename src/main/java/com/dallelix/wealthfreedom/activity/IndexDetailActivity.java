/*
 * Shows one index's valuation in detail: a header and figures panel filled from the item passed in
 * the launching intent, and a line chart of its valuation history over a period picked from five
 * tabs. The passed item supplies the codes and the four threshold values. These set the left axis
 * range and its limit lines, and are copied into each history item returned by the network
 * wrapper. History answers are sorted by date and plotted with their list index as x. They are
 * kept in historyList, so tapping a point refills the header and panel from the matching item.
 * Views, colors and the chart are set up before the intent data is read, and listeners are bound
 * last.
 */
package com.dallelix.wealthfreedom.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.tabs.TabLayout;
import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.IndexValuationInfo;
import com.dallelix.wealthfreedom.views.ValuationMarker;

import app.network.IndexApiWrapper;
import app.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class IndexDetailActivity extends AppCompatActivity {

    public TextView nameText;
    public ImageView backButton;
    /**
     * History items currently plotted, in date order; the x value of each chart entry is its index
     * in this list.
     */
    public List<IndexValuationInfo> historyList;
    /**
     * Item passed in the intent; it is the base for every history request and the source of the
     * codes and thresholds.
     */
    public IndexValuationInfo currentInfo;
    /**
     * The period of the latest history request.
     */
    public String requestedPeriod;
    /**
     * Codes copied from the intent item by setupLeftAxis and written onto each history item by
     * prepareHistory, so every history item carries the same codes as the passed item.
     */
    public String innerCode, outerCode;
    /**
     * Threshold values read once from the intent item; they fix the axis range and limit lines and
     * are written into every history item, so its status is judged against the same limits.
     */
    public float lowestHistoryValue, highestHistoryValue, lowValuation, highValuation;
    public LineChart historyChart;
    public TabLayout tabLayout;
    public List<TabLayout.Tab> tabs;
    /**
     * loadColors fills all of these but accentColor, which setupChart sets; both run inside
     * bindViews, before setupLeftAxis and updateChart use them.
     */
    public int accentColor, lowestColor, lowColor, highColor, historyHighColor;
    public TextView valuationLabelText, innerCodeText, outerCodeText, statusText, profitRateText;
    public TextView peText, pbText, psText, roeText, dateText, valueText;

    private void onBackClicked(View view) {
        this.finish();
    }

    /**
     * The order matters: bindViews finds the views and builds chart and tabs, loadIntentData needs
     * them to fill text and axis, and listeners come last so the tab selected during setup sends
     * no request.
     */
    private void initAll() {
        this.bindViews();
        this.loadIntentData();
        this.bindListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {
        this.backButton.setOnClickListener(v -> onBackClicked(v));

        this.historyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's x is the index it was given in updateChart, so it picks the matching
                // item from historyList.
                float x = e.getX();
                if (null != historyList && !historyList.isEmpty()) {
                    IndexValuationInfo info = historyList.get((int) x);
                    fillHeader(info);
                    fillValuation(info);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0 to 4 map onto week, month, three months, half year and one year; any
                // other position keeps the week default.
                String date = "week";
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        date = "week";
                        break;
                    case 1:
                        date = "month";
                        break;
                    case 2:
                        date = "threeMonth";
                        break;
                    case 3:
                        date = "halfYear";
                        break;
                    case 4:
                        date = "oneYear";
                        break;
                    default:
                        break;
                }
                if (null != currentInfo) {
                    // The chart holds no data set until the first history answer has arrived.
                    if (null != historyChart.getLineData()) {
                        LineDataSet dataSet = (LineDataSet) historyChart.getLineData().getDataSetByIndex(0);
                        // Dots on points are drawn only for the two shortest periods. The flag is
                        // set on the existing data set, which updateChart reuses, so it carries
                        // over when the new data arrives.
                        if ("week".equals(date) || "month".equals(date)) {
                            dataSet.setDrawCircles(true);
                        } else {
                            dataSet.setDrawCircles(false);
                        }
                    }
                    // The request replaces requestedPeriod, so answers still pending for earlier
                    // tabs are dropped when they arrive.
                    requestHistory(currentInfo, date);
                }

            }
        });

    }

    /**
     * Styles the tab strip and adds five period tabs, kept in tabs in position order, which the
     * listener's switch relies on. It uses historyChart, so setupChart must run first. Selecting
     * the second tab matches the month period that loadIntentData asks for first; no listener is
     * bound yet, so this selection sends no request.
     */
    public final void setupTabs() {
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(0);
        // The TabLayout's first child is the strip holding the tab views; dividers are drawn
        // between them.
        LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.bg_shape_gradient_line));

        tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_CENTER);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#EEEEEE"));
        historyChart.setBackgroundColor(Color.WHITE);

        tabs = new ArrayList<>();
        TabLayout.Tab newTab = tabLayout.newTab();
        newTab.setText("近1周");
        tabLayout.addTab(newTab);
        tabs.add(newTab);
        TabLayout.Tab newTab1 = tabLayout.newTab();
        newTab1.setText("1个月");
        tabLayout.addTab(newTab1);
        tabs.add(newTab1);

        TabLayout.Tab newTab2 = tabLayout.newTab();
        newTab2.setText("3个月");
        tabLayout.addTab(newTab2);
        tabs.add(newTab2);

        TabLayout.Tab newTab3 = tabLayout.newTab();
        newTab3.setText("半年");
        tabLayout.addTab(newTab3);
        tabs.add(newTab3);

        TabLayout.Tab newTab4 = tabLayout.newTab();
        newTab4.setText("1年");
        tabLayout.addTab(newTab4);
        tabs.add(newTab4);

        tabLayout.selectTab(newTab1, true);
    }

    /**
     * Finds the chart and sets its look: a no-data text, a 500 ms animation along x, touch on but
     * scaling off, and an x axis line with no labels, since x values are only list indexes. It
     * also reads accentColor, which the legend and the history data set use.
     */
    public final void setupChart() {
        historyChart = findViewById(R.id.lineChart_history);
        accentColor = getResources().getColor(R.color.accentColor);
        historyChart.setNoDataText("没有数据");
        historyChart.animateX(500);
        Legend mLegend = historyChart.getLegend();
        mLegend.setTextColor(accentColor);
        mLegend.setForm(Legend.LegendForm.LINE);

        Description description = new Description();
        String authorInfo = "Author: " + getResources().getString(R.string.app_name);
        description.setText(authorInfo);
        description.setTextColor(Color.parseColor("#CCCCCC"));
        description.setYOffset(12f);
        description.setXOffset(3f);

        historyChart.setDescription(description);
        historyChart.setTouchEnabled(true);
        historyChart.setDrawGridBackground(true);
        historyChart.setScaleEnabled(false);

        XAxis xAxis = historyChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setAxisLineColor(Color.parseColor("#CCCCCC"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }


    /**
     * loadColors runs first so the limit line colors are ready; setupChart must come before
     * setupTabs, which sets the chart background.
     */
    public final void bindViews() {
        loadColors();
        nameText = findViewById(R.id.text_name);
        backButton = findViewById(R.id.back_button);

        dateText = findViewById(R.id.text_date);
        valueText = findViewById(R.id.text_value);
        statusText = findViewById(R.id.text_status);

        valuationLabelText = findViewById(R.id.text_valuation_label);
        profitRateText = findViewById(R.id.text_profit_rate);
        peText = findViewById(R.id.text_pe);
        pbText = findViewById(R.id.text_pb);
        psText = findViewById(R.id.text_ps);
        roeText = findViewById(R.id.text_roe);
        innerCodeText = findViewById(R.id.text_inner_code);
        outerCodeText = findViewById(R.id.text_outer_code);

        setupChart();
        setupTabs();
    }

    public final void loadColors() {
        lowestColor = getResources().getColor(R.color.colorVeryLow);
        lowColor = getResources().getColor(R.color.colorLow);
        highColor = getResources().getColor(R.color.colorHigh);
        historyHighColor = getResources().getColor(R.color.colorHistoryHigh);
    }

    /**
     * Expects the intent to carry a bundle extra named bundle holding the item as a Serializable
     * under IndexValuationInfo; without it the lookup chain throws. setupLeftAxis runs before the
     * request, so the codes and thresholds that prepareHistory writes onto history items are
     * already set. The first request is for the month period, matching the tab selected in
     * setupTabs.
     */
    public final void loadIntentData() {
        this.currentInfo = (IndexValuationInfo) this.getIntent().getBundleExtra("bundle").getSerializable("IndexValuationInfo");
        int valuationType = this.currentInfo.getValuationType();
        fillHeader(this.currentInfo);
        setupLeftAxis(valuationType, this.currentInfo);
        this.requestHistory(this.currentInfo, "month");
        fillValuation(this.currentInfo);
    }

    /**
     * Copies codes and thresholds from the item into fields, sizes the left axis around the
     * history range with padding that depends on the type, and draws four dashed limit lines: low,
     * high, history high and history low. Limit lines are added, not replaced, so a second call
     * would add a second set.
     */
    public final void setupLeftAxis(int type, IndexValuationInfo latestInfo) {
        this.innerCode = latestInfo.getInnerCode();
        this.outerCode = latestInfo.getOuterCode();

        this.lowestHistoryValue = (float) latestInfo.getLowestHistoryValuationValue();
        this.lowValuation = (float) latestInfo.getLowValuationValue();

        this.highValuation = (float) latestInfo.getHighValuationValue();
        this.highestHistoryValue = (float) latestInfo.getHighestHistoryValuationValue();


        YAxis mLeftAxis = historyChart.getAxisLeft();
        mLeftAxis.setAxisLineColor(Color.parseColor("#CCCCCC"));
        mLeftAxis.setTextColor(Color.parseColor("#AAAAAA"));
        YAxis rightYAxis = historyChart.getAxisRight();
        rightYAxis.setEnabled(false);

        mLeftAxis.enableGridDashedLine(10, 10, 0);
        mLeftAxis.setDrawAxisLine(true);
        mLeftAxis.setDrawGridLines(false);
        // For type PY the axis is inverted, so larger values are drawn lower, with 20 of padding
        // above and 18 below; a history range of 3 to 12 gives an axis from -15 to 32.
        if (type == IndexValuationInfo.PY_VALUATION_TYPE) {
            float addVal = 20;
            mLeftAxis.setAxisMaximum(highestHistoryValue + addVal);
            mLeftAxis.setAxisMinimum(lowestHistoryValue - 18f);
            mLeftAxis.setInverted(true);
        } else if (type == IndexValuationInfo.PB_VALUATION_TYPE) {
            mLeftAxis.setAxisMaximum(highestHistoryValue + .2f);
            mLeftAxis.setAxisMinimum(lowestHistoryValue - .2f);
        } else if (type == IndexValuationInfo.PS_VALUATION_TYPE) {
            mLeftAxis.setAxisMaximum(highestHistoryValue + .8f);
            mLeftAxis.setAxisMinimum(lowestHistoryValue - 1f);

        }else {
            float addVal = 10;
            mLeftAxis.setAxisMaximum( highestHistoryValue + addVal);
            mLeftAxis.setAxisMinimum(lowestHistoryValue - addVal);
        }
        // Labels show the threshold with two decimals, formatted in the device locale.
        String highValuationText = String.format(Locale.getDefault(), "高估(%.2f)", this.highValuation);
        LimitLine highlimitLine = new LimitLine(this.highValuation, highValuationText);
        highlimitLine.setLineColor(this.highColor);
        highlimitLine.setLineWidth(.6f);
        highlimitLine.enableDashedLine(10, 10, 0);
        highlimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        highlimitLine.setTextColor(highColor);
        highlimitLine.setTextSize(8f);
        String historyHighValuationText = String.format(Locale.getDefault(), "历史最高(%.2f)", this.highestHistoryValue);
        LimitLine topLimitLine = new LimitLine(this.highestHistoryValue, historyHighValuationText);
        topLimitLine.setLineColor(this.historyHighColor);
        topLimitLine.setLineWidth(.5f);
        topLimitLine.enableDashedLine(10, 10, 0);
        topLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        topLimitLine.setTextColor(historyHighColor);
        topLimitLine.setTextSize(10f);

        String lowValuationText = String.format(Locale.getDefault(), "低估(%.2f)", this.lowValuation);
        LimitLine mLowLimitLine = new LimitLine(this.lowValuation, lowValuationText);
        mLowLimitLine.setLineColor(this.lowColor);
        mLowLimitLine.setLineWidth(.6f);
        mLowLimitLine.enableDashedLine(10, 10, 0);
        mLowLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        mLowLimitLine.setTextColor(lowColor);
        mLowLimitLine.setTextSize(8f);
        String lowestHistoryValuationText = String.format(Locale.getDefault(), "历史最低(%.2f)", this.lowestHistoryValue);
        LimitLine bottomLimitLine = new LimitLine(this.lowestHistoryValue, lowestHistoryValuationText);
        bottomLimitLine.setLineColor(this.lowestColor);
        bottomLimitLine.setLineWidth(.5f);
        bottomLimitLine.enableDashedLine(10, 10, 0);
        bottomLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        bottomLimitLine.setTextColor(lowestColor);
        bottomLimitLine.setTextSize(10);
        // Limit lines are drawn behind the curve so points lying on a threshold stay visible.
        mLeftAxis.setDrawLimitLinesBehindData(true);
        mLeftAxis.addLimitLine(mLowLimitLine);
        mLeftAxis.addLimitLine(highlimitLine);
        mLeftAxis.addLimitLine(topLimitLine);
        mLeftAxis.addLimitLine(bottomLimitLine);
    }

    /**
     * Records the period as the latest one asked for, then asks the network wrapper for daily
     * details with the item's code, its date and the period. On success, prepareHistory stamps and
     * sorts the list before updateChart, so indexes in historyList follow date order. Failures are
     * ignored and the chart keeps its previous data.
     */
    public final void requestHistory(IndexValuationInfo info, String date) {
        requestedPeriod = date;
        IndexApiWrapper.getInstance().getDailyDetails(
                info.getCode(), info.getDate(), date,
                new IndexApiWrapper.IndexCallback<List<IndexValuationInfo>>() {
                    @Override
                    public void onSuccess(List<IndexValuationInfo> infoList) {
                        // An answer for a period that is no longer the latest one asked for is dropped.
                        if (!date.equals(requestedPeriod)) return;
                        prepareHistory(infoList);
                        updateChart(infoList);
                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }
                }
        );
    }

    /**
     * Replaces historyList with the new list and rebuilds the chart entries, using each item's
     * index as x. Null or empty input leaves the chart and the list untouched. A new marker is
     * built over the new list. An existing data set is refilled, so style settings such as the
     * circle flag survive; only the first answer creates and styles the set.
     */
    public final void updateChart(List<IndexValuationInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) return;
        // The previous list is emptied before the field is pointed at the new one.
        if (null != this.historyList && !this.historyList.isEmpty()) {
            this.historyList.clear();
        }
        this.historyList = infoList;
        ArrayList<Entry> chartData = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            IndexValuationInfo info = infoList.get(i);
            String date = info.getDate();
            // For type PY a raw 0.065 is plotted as 6.5, while values of 1 or more are plotted as
            // they are.
            float valuationValue = (float) info.getValuationValue();
            // type 1 values below 1 are fractions, shown as percent
            if (info.getValuationType() == IndexValuationInfo.PY_VALUATION_TYPE && valuationValue < 1)
                valuationValue = valuationValue * 100;
            Log.d("IndexDetailActivity", "updateHistoryValChartView: y=" + valuationValue);
            Entry entry = new Entry(i, valuationValue);
            chartData.add(entry);
        }
        MarkerView mv = new ValuationMarker(this, this.historyList);
        mv.setChartView(historyChart);
        historyChart.setMarker(mv);
        if (historyChart.getData() != null && historyChart.getData().getDataSetCount() > 0) {
            LineDataSet curSet = (LineDataSet) historyChart.getData().getDataSetByIndex(0);
            curSet.clear();
            curSet.setValues(chartData);
            historyChart.getData().notifyDataChanged();
            historyChart.notifyDataSetChanged();
            historyChart.invalidate();
        } else {
            LineDataSet historySet = new LineDataSet(chartData, "历史估值");
            historySet.setDrawIcons(true);
            historySet.setColor(accentColor);
            historySet.setCircleColor(accentColor);
            historySet.setLineWidth(0.80F);
            historySet.setCircleRadius(1.5f);
            historySet.setDrawCircleHole(false);
            historySet.setDrawCircles(true);
            historySet.setFormLineWidth(1F);
            historySet.setFormLineDashEffect(new DashPathEffect(new float[]{
                    10.0F, 5.0F
            }, 0.0F));
            historySet.setFormSize(10.0F);
            historySet.setValueTextSize(10.0F);
            historySet.setDrawValues(false);
            historySet.enableDashedHighlightLine(8f, 8f, 0f);
            historySet.setHighLightColor(this.getResources().getColor(R.color.textColorPrimary));
            historySet.setHighlightLineWidth(1f);
            historySet.setDrawFilled(true);
            historySet.setFillColor(Color.parseColor("#ffffffff"));
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(historySet);
            LineData lineData = new LineData(dataSets);
            historyChart.setData(lineData);
        }

    }

    /**
     * Fills the figures panel: the value goes into the text for its type, with a percent sign for
     * type PY, and the type name goes into the label in parentheses. The views are looked up again
     * here.
     */
    public final void fillValuation(IndexValuationInfo info) {
        int valuationType = info.getValuationType();
        String valueStr = String.valueOf(info.getValuationValue());
        this.statusText = findViewById(R.id.text_status);

        this.valuationLabelText = findViewById(R.id.text_valuation_label);
        this.profitRateText = findViewById(R.id.text_profit_rate);
        this.peText = findViewById(R.id.text_pe);
        this.pbText = findViewById(R.id.text_pb);

        this.roeText = findViewById(R.id.text_roe_value);
        this.innerCodeText = findViewById(R.id.text_inner_code);
        this.outerCodeText = findViewById(R.id.text_outer_code);

        String roe, lableStr;

        switch (valuationType) {
            case IndexValuationInfo.PE_VALUATION_TYPE:
                lableStr = "市盈率";
                peText.setText(valueStr);
                break;

            case IndexValuationInfo.PB_VALUATION_TYPE:
                lableStr = "市净率";
                pbText.setText(valueStr);
                break;

            case IndexValuationInfo.PS_VALUATION_TYPE:
                lableStr = "市销率";
                psText.setText(valueStr);
                break;

            case IndexValuationInfo.HW_VALUATION_TYPE:
                lableStr = "海外市场--市盈率";
                peText.setText(valueStr);
                break;

            case IndexValuationInfo.PY_VALUATION_TYPE:
                lableStr = "盈利收益率";
                valueStr = valueStr + "%";
                profitRateText.setText(valueStr);
                break;

            default:
                lableStr = "";
                break;
        }
        // An unknown type leaves the name empty, so the label reads just the parentheses.
        lableStr = String.format(Locale.getDefault(), "(%s)", lableStr);
        valuationLabelText.setText(lableStr);
        roe = info.getROE();
        // These ROE texts are shown blank; a history ROE of "0" becomes "0%" in prepareHistory and
        // so is blanked as well.
        if ("%".equals(roe) || "0%".equals(roe) || "0".equals(roe)) {
            roe = "";
        }
        roeText.setText(roe);
        innerCodeText.setText(info.getInnerCode());
        outerCodeText.setText(info.getOuterCode());
    }

    /**
     * Shows name, date and value, adding a percent sign for type PY, then the status from
     * getValuationStatus in the color chosen for it.
     */
    public final void fillHeader(IndexValuationInfo info) {
        String name = info.getName();
        this.nameText.setText(name);
        this.dateText.setText(info.getDate());
        double valuationVal = info.getValuationValue();
        String valuationValStr = (info.getValuationType() == IndexValuationInfo.PY_VALUATION_TYPE) ? valuationVal + "%" : String.valueOf(valuationVal);
        this.valueText.setText(valuationValStr);

        String valuationStatus = getValuationStatus(info);
        int bgColor = getStatusColor(valuationStatus);
        this.statusText.setText(valuationStatus);
        this.statusText.setTextColor(bgColor);
    }

    /**
     * The status starts as the low label, and the later checks override it in order, so the last
     * matching check wins. For type PY a higher value means cheaper: with low 8 and high 4, a
     * value of 9 stays low, 6 is normal and 3 is high. For other types, with low 10 and high 30, a
     * value of 5 is low, 20 normal and 35 high.
     */
    public final String getValuationStatus(IndexValuationInfo info) {
        double val = info.getValuationValue();
        int valuationTypeIndex = info.getValuationType();
        double lowValuationValue = info.getLowValuationValue();
        double highValuationValue = info.getHighValuationValue();
        String status = "低估";
        // for type 1 a higher value means a cheaper index
        if (valuationTypeIndex == IndexValuationInfo.PY_VALUATION_TYPE) {
            if (!(val >= lowValuationValue)) {
                status = "";
            }
            if (val < lowValuationValue && val > highValuationValue) {
                status = "正常";
            }
            if (val <= highValuationValue) {
                status = "高估";
            }
        } else {
            if (!(val <= lowValuationValue)) {
                status = "";
            }

            if (val > lowValuationValue && val < highValuationValue) {
                status = "正常";
            }

            if (val >= highValuationValue) {
                status = "高估";
            }
        }
        return status;
    }


    /**
     * Writes the current codes and thresholds into every history item, makes sure each ROE text
     * contains a percent sign, then sorts the list in place by date.
     */
    public final void prepareHistory(List<IndexValuationInfo> infoList) {
        Iterator<IndexValuationInfo> it = infoList.iterator();
        while (it.hasNext()) {
            IndexValuationInfo o = it.next();
            o.setInnerCode(innerCode);
            o.setOuterCode(outerCode);
            o.setLowValuationValue(lowValuation);
            o.setLowestHistoryValuationValue(lowestHistoryValue);
            o.setHighValuationValue(highValuation);
            o.setHighestHistoryValuationValue(highestHistoryValue);
            String roe = o.getROE();
            // An ROE of "5.2" becomes "5.2%", while "5.2%" is kept as it is.
            if (!roe.contains("%")) {
                roe += "%";
            }
            o.setROE(roe);
        }
        // Dates compare as strings, which follows time order only when all dates share one
        // fixed-width format.
        Collections.sort(infoList, (info1, info2) -> compareByDate(info1, info2));
    }

    /**
     * Any other status, including an empty one, returns 0, which as a color int is fully
     * transparent.
     */
    public final int getStatusColor(String valuationStatus) {
        int colorRes = 0;
        if ("低估".equals(valuationStatus)) {
            colorRes = getResources().getColor(R.color.colorStatusLow);
        }

        if ("正常".equals(valuationStatus)) {
            colorRes = getResources().getColor(R.color.colorStatusNormal);
        }

        if ("高估".equals(valuationStatus)) {
            colorRes = getResources().getColor(R.color.colorStatusHigh);
        }
        return colorRes;
    }

    public static int compareByDate(IndexValuationInfo info1, IndexValuationInfo info2) {
        return info1.getDate().compareTo(
                info2.getDate());
    }


    /**
     * The layout must be set before initAll, whose view lookups depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, R.color.main_theme_color);
        this.setContentView(R.layout.activity_indexdetail);
        initAll();
    }
}
