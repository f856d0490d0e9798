/*
 * Read-only record of one traffic violation: date, area, act, fen and money strings, with getters
 * only.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 违章记录bean
 */
public class WeiZhangData {

    private String date;
    private String area;
    private String act;
    private String fen;
    private String money;

    public String getDate() {
        return date;
    }

    public String getArea() {
        return area;
    }

    public String getAct() {
        return act;
    }

    public String getFen() {
        return fen;
    }

    public String getMoney() {
        return money;
    }
}
