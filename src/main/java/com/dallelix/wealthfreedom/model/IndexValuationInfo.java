/*
 * Holds one index's current valuation along with its history extremes and two thresholds, and
 * derives two figures from them. getValuationProgress places the current value on a scale of three
 * bands: lowest history value to low threshold, then to high threshold, then to highest history
 * value. getLowPercentValue gives the current value's percent distance from the low threshold.
 * Both getters recompute on each call and store the result in their fields, so toString shows 0
 * for either until its getter has run. compareTo, which sorts by the percent, updates that field
 * on both objects it compares.
 */
package com.dallelix.wealthfreedom.model;

import java.io.Serializable;

public class IndexValuationInfo implements Comparable<IndexValuationInfo>, Serializable {

    /**
     * Type 1 reverses the comparisons in both calculations, and the other four types all take the
     * same path.
     */
    public static final int PY_VALUATION_TYPE = 1;
    public static final int PE_VALUATION_TYPE = 2;
    public static final int PS_VALUATION_TYPE = 3;
    public static final int PB_VALUATION_TYPE = 4;
    public static final int HW_VALUATION_TYPE = 5;

    private int id;

    private String name;

    private String code;

    private double valuationValue;

    private int valuationType;

    private double lowestHistoryValuationValue;

    private double highestHistoryValuationValue;

    private double lowValuationValue;

    private double highValuationValue;

    private String ROE;

    private String innerCode;
    private String outerCode;
    private String riseRate;
    private String date;

    /**
     * Holds the last getValuationProgress result; it is not an input with its own setter.
     */
    private int valuationProgress;
    private double lowPercentValue;
    private String priceDate;

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public double getHighValuationValue() {
        return highValuationValue;
    }

    public double getHighestHistoryValuationValue() {
        return highestHistoryValuationValue;
    }

    public int getId() {
        return id;
    }

    public String getInnerCode() {
        return innerCode;
    }

    public double getLowPercentValue() {
        // Recomputed from the current fields on each call, so changing a field through a setter
        // never leaves the result stale.
        lowPercentValue = calcLowPercentValue(this);
        return lowPercentValue;
    }

    public double getLowValuationValue() {
        return lowValuationValue;
    }

    public double getLowestHistoryValuationValue() {
        return lowestHistoryValuationValue;
    }

    public String getName() {
        return name;
    }

    public String getOuterCode() {
        return outerCode;
    }

    public String getPriceDate() {
        return priceDate;
    }

    public String getROE() {
        return ROE;
    }

    public String getRiseRate() {
        return riseRate;
    }

    public int getValuationProgress() {
        valuationProgress = calcValuationProgress(this);
        return valuationProgress;
    }

    public int getValuationType() {
        return valuationType;
    }

    public double getValuationValue() {
        return valuationValue;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHighValuationValue(double highValuationValue) {
        this.highValuationValue = highValuationValue;
    }

    public void setHighestHistoryValuationValue(double highestHistoryValuationValue) {
        this.highestHistoryValuationValue = highestHistoryValuationValue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public void setLowValuationValue(double lowValuationValue) {
        this.lowValuationValue = lowValuationValue;
    }

    public void setLowestHistoryValuationValue(double lowestHistoryValuationValue) {
        this.lowestHistoryValuationValue = lowestHistoryValuationValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOuterCode(String outerCode) {
        this.outerCode = outerCode;
    }

    public void setPriceDate(String priceDate) {
        this.priceDate = priceDate;
    }

    public void setROE(String ROE) {
        this.ROE = ROE;
    }

    public void setRiseRate(String riseRate) {
        this.riseRate = riseRate;
    }

    public void setValuationType(int valuationType) {
        this.valuationType = valuationType;
    }

    public void setValuationValue(double valuationValue) {
        this.valuationValue = valuationValue;
    }

    @Override
    public String toString() {
        return "IndexValuationInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", valuationValue=" + valuationValue +
                ", valuationType=" + valuationType +
                ", lowestHistoryValuationValue=" + lowestHistoryValuationValue +
                ", highestHistoryValuationValue=" + highestHistoryValuationValue +
                ", lowValuationValue=" + lowValuationValue +
                ", highValuationValue=" + highValuationValue +
                ", ROE='" + ROE + '\'' +
                ", innerCode='" + innerCode + '\'' +
                ", outerCode='" + outerCode + '\'' +
                ", riseRate='" + riseRate + '\'' +
                ", date='" + date + '\'' +
                ", valuationProgress=" + valuationProgress +
                ", lowPercentValue=" + lowPercentValue +
                ", priceDate='" + priceDate + '\'' +
                '}';
    }

    /**
     * Each band adds a fraction from 0 to 1 of its own span to its band number (0, 1 or 2). The
     * total is multiplied by 100 * 0.3333 and cast to int, which truncates. Example for a type
     * other than 1, with history low 10, low 15, high 25 and history high 40: current 20 falls in
     * the middle band, and (5 / 10 + 1) * 33.33 = 49.995 gives 49. Current 40 gives 99, current 50
     * gives 122, and any value below 10 gives a negative result.
     */
    private int calcValuationProgress(IndexValuationInfo indexValuationInfo) {
        int valuationProgress = 0;
        double valuationCurrent = indexValuationInfo.getValuationValue();
        double valuationLow = indexValuationInfo.getLowValuationValue();
        double valuationHigh = indexValuationInfo.getHighValuationValue();
        double valuationHistoryLow = indexValuationInfo.getLowestHistoryValuationValue();
        double valuationHistoryHigh = indexValuationInfo.getHighestHistoryValuationValue();
        int type = indexValuationInfo.getValuationType();
        if (type == PY_VALUATION_TYPE) {
            // For type 1, the first band is current at or above low and the last band is current
            // at or below high. The middle band can be reached only when high is below low.
            if (valuationCurrent >= valuationLow) {
                valuationProgress = (int)((valuationCurrent - valuationHistoryLow) / (valuationLow - valuationHistoryLow) * 100 * 0.3333);
            }
            if (valuationCurrent < valuationLow && valuationCurrent > valuationHigh) {
                valuationProgress = (int)(((valuationCurrent - valuationLow) / (valuationHigh - valuationLow) + 1) * 100 * 0.3333);
            }
            // The three checks are separate ifs rather than an else chain, so a later match
            // overwrites an earlier one, and a current that matches none of them, such as NaN,
            // leaves 0.
            if (valuationCurrent <= valuationHigh) {
                valuationProgress = (int)(((valuationCurrent - valuationHigh) / (valuationHistoryHigh - valuationHigh) + 2) * 100 * 0.3333);
            }
        } else {
            if (valuationCurrent <= valuationLow) {
                // A zero denominator, such as low equal to history low, makes the double quotient
                // infinite or NaN. The int cast turns these into Integer.MAX_VALUE,
                // Integer.MIN_VALUE or 0.
                valuationProgress = (int)((valuationCurrent - valuationHistoryLow) / (valuationLow - valuationHistoryLow) * 100 * 0.3333);
            }
            if (valuationCurrent > valuationLow && valuationCurrent < valuationHigh) {
                valuationProgress = (int)(((valuationCurrent - valuationLow) / (valuationHigh - valuationLow) + 1) * 100 * 0.3333);
            }
            if (valuationCurrent >= valuationHigh) {
                valuationProgress = (int)(((valuationCurrent - valuationHigh) / (valuationHistoryHigh- valuationHigh) + 2) * 100 * 0.3333);
            }
        }

        return valuationProgress;
    }

    /**
     * Within each branch every band uses the same formula, so for any current that is not NaN the
     * result depends only on current and low. Type 1 divides by low and negates: low 4 with
     * current 5 gives -25. Other types divide by current: low 15 with current 20 gives 25, and
     * with current 12 gives -25. A zero divisor yields an infinite or NaN result.
     */
    private double calcLowPercentValue(IndexValuationInfo indexValuationInfo) {
        double lowPercentValue = 0;
        double valuationCurrent = indexValuationInfo.getValuationValue();
        double valuationLow = indexValuationInfo.getLowValuationValue();
        double valuationHigh = indexValuationInfo.getHighValuationValue();
        double valuationHistoryLow = indexValuationInfo.getLowestHistoryValuationValue();
        double valuationHistoryHigh = indexValuationInfo.getHighestHistoryValuationValue();
        int type = indexValuationInfo.getValuationType();
        if (type == PY_VALUATION_TYPE) {
            if (valuationCurrent >= valuationLow) {
                lowPercentValue = -(valuationCurrent - valuationLow) / valuationLow * 100;
            }
            if (valuationCurrent < valuationLow && valuationCurrent > valuationHigh) {
                lowPercentValue = -(valuationCurrent - valuationLow) / valuationLow * 100;
            }
            if (valuationCurrent <= valuationHigh) {
                lowPercentValue = -(valuationCurrent - valuationLow) / valuationLow * 100;
            }
        } else {
            if (valuationCurrent <= valuationLow) {
                lowPercentValue = (valuationCurrent - valuationLow) / valuationCurrent * 100;
            }
            if (valuationCurrent > valuationLow && valuationCurrent < valuationHigh) {
                lowPercentValue = (valuationCurrent - valuationLow) / valuationCurrent * 100;
            }
            if (valuationCurrent >= valuationHigh) {
                lowPercentValue = (valuationCurrent - valuationLow) / valuationCurrent * 100;
            }
        }

        return lowPercentValue;
    }

    /**
     * Ascending by getLowPercentValue, recomputed on each comparison. Equal values return 0.
     */
    @Override
    public int compareTo(IndexValuationInfo another) {
        // Double.compare places NaN after every other value, including positive infinity, so
        // zero-divisor cases can sort last.
        return Double.compare(getLowPercentValue(), another.getLowPercentValue());
    }
}
