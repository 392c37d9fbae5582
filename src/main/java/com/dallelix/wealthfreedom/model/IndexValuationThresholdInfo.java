/*
 * Holds one index's thresholds and history extremes as a plain bean, with only accessors and a
 * toString that prints every field. All four bounds are kept as text, so any arithmetic on them
 * needs parsing first. Double.parseDouble throws NumberFormatException on empty or non-numeric
 * text and NullPointerException on a field that was never set.
 */
package com.dallelix.wealthfreedom.model;

public class IndexValuationThresholdInfo {

    private int id;
    private String name;
    private String code;
    /**
     * A field that is never set stays null, not an empty string, and toString prints it as 'null'.
     */
    private String lowThreshold;
    private String highThreshold;
    private String lowestHistory;
    private String highestHistory;
    private String innerCode;
    private String outerCode;

    public String getCode() {
        return code;
    }

    public String getHighThreshold() {
        return highThreshold;
    }

    public String getHighestHistory() {
        return highestHistory;
    }

    public int getId() {
        return id;
    }

    public String getInnerCode() {
        return innerCode;
    }

    public String getLowThreshold() {
        return lowThreshold;
    }

    public String getLowestHistory() {
        return lowestHistory;
    }

    public String getName() {
        return name;
    }

    public String getOuterCode() {
        return outerCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHighThreshold(String highThreshold) {
        this.highThreshold = highThreshold;
    }

    public void setHighestHistory(String highestHistory) {
        this.highestHistory = highestHistory;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public void setLowThreshold(String lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public void setLowestHistory(String lowestHistory) {
        this.lowestHistory = lowestHistory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOuterCode(String outerCode) {
        this.outerCode = outerCode;
    }

    @Override
    public String toString() {
        return "IndexValuationThresholdInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", lowThreshold='" + lowThreshold + '\'' +
                ", highThreshold='" + highThreshold + '\'' +
                ", lowestHistory='" + lowestHistory + '\'' +
                ", highestHistory='" + highestHistory + '\'' +
                ", innerCode='" + innerCode + '\'' +
                ", outerCode='" + outerCode + '\'' +
                '}';
    }
}
