/*
 * Mutable holder for one stock's price snapshot: identity (id, name, code), the day's prices, the
 * change figures and valuation ratios, each kept in a private field and read or written through a
 * plain getter and setter. Nothing is computed or validated here, so whatever a caller sets is
 * what toString and the getters give back.
 */
package com.dallelix.wealthfreedom.model;

/**
 * Prices and ratios are doubles that default to 0.0, and name, code and date default to null, so
 * an object that was never filled reads as zeros and nulls rather than failing.
 */
public class StockPriceInfo {

    // 主键
    private int id;
    // 名称
    private String name;
    // 代码
    private String code;
    // 当前价格
    private double currentPrice;
    // 昨收价格
    private double yesterdayClosePrice;
    // 今开价格
    private double todayOpenPrice;
    // 日期
    private String date;
    // 涨跌
    private double changePrice;
    // 涨跌幅
    private double riseAndFallRate;
    // 市盈率
    private double PE;
    // 总市值
    private double marketValue;
    // 市净率
    private double PB;
    // 最低估值
    private double lowValuation;
    // 换手率
    private double turnover;

    public double getChangePrice() {
        return changePrice;
    }

    public String getCode() {
        return code;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public String getName() {
        return name;
    }

    public double getPB() {
        return PB;
    }

    public double getPE() {
        return PE;
    }

    public double getRiseAndFallRate() {
        return riseAndFallRate;
    }

    public double getTodayOpenPrice() {
        return todayOpenPrice;
    }

    public double getTurnover() {
        return turnover;
    }

    public double getYesterdayClosePrice() {
        return yesterdayClosePrice;
    }

    /**
     * Stored as given: changePrice and riseAndFallRate are not derived from currentPrice and
     * yesterdayClosePrice, so a caller that updates one price has to keep these consistent itself.
     */
    public void setChangePrice(double changePrice) {
        this.changePrice = changePrice;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    /**
     * The date is kept as text with no parsing or format check, so any string, including null, is
     * accepted.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPB(double PB) {
        this.PB = PB;
    }

    public void setPE(double PE) {
        this.PE = PE;
    }

    public void setRiseAndFallRate(double riseAndFallRate) {
        this.riseAndFallRate = riseAndFallRate;
    }

    public void setTodayOpenPrice(double todayOpenPrice) {
        this.todayOpenPrice = todayOpenPrice;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public void setYesterdayClosePrice(double yesterdayClosePrice) {
        this.yesterdayClosePrice = yesterdayClosePrice;
    }

    /**
     * Builds a one-line string of all fields for logging; string fields appear in single quotes
     * (null prints as null), and doubles use Java's default formatting, e.g. 12.5 or 1.0E10.
     */
    @Override
    public String toString() {
        return "StockPriceInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", currentPrice=" + currentPrice +
                ", yesterdayClosePrice=" + yesterdayClosePrice +
                ", todayOpenPrice=" + todayOpenPrice +
                ", date='" + date + '\'' +
                ", changePrice=" + changePrice +
                ", riseAndFallRate=" + riseAndFallRate +
                ", PE=" + PE +
                ", marketValue=" + marketValue +
                ", PB=" + PB +
                ", lowValuation=" + lowValuation +
                ", turnover=" + turnover +
                '}';
    }
}
