/*
 * Mutable holder for one stock's valuation points: identity, an alias code, whole-number buy and
 * sell points and an exchange-rate string, each with a plain getter and setter, plus a toString
 * that prints every field.
 */
package com.dallelix.wealthfreedom.model;

// 估值点位数据
public class StockValuationInfo {

    // 主键
    private int id;
    // 名称
    private String name;
    // 代码
    private String code;
    // 别名
    private String codeAlias;
    // 买入点位
    private int buyPoint;
    // 卖出点位
    private int sellPoint;
    // 汇率
    private String exchangeRate;

    public int getBuyPoint() {
        return buyPoint;
    }

    public String getCode() {
        return code;
    }

    public String getCodeAlias() {
        return codeAlias;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSellPoint() {
        return sellPoint;
    }

    /**
     * No check ties buyPoint to sellPoint, so their order is whatever the caller sets.
     */
    public void setBuyPoint(int buyPoint) {
        this.buyPoint = buyPoint;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeAlias(String codeAlias) {
        this.codeAlias = codeAlias;
    }

    /**
     * The rate stays text; nothing here parses it, so any string or null is kept as given.
     */
    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSellPoint(int sellPoint) {
        this.sellPoint = sellPoint;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes and null shows as null.
        return "StockValuationInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", codeAlias='" + codeAlias + '\'' +
                ", buyPoint=" + buyPoint +
                ", sellPoint=" + sellPoint +
                ", exchangeRate='" + exchangeRate + '\'' +
                '}';
    }
}
