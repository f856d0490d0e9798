/*
 * Pairs an item name with two prices, price4s and priceShop, each with a getter and setter.
 */
package com.qualelia.carneeds.model.javabean;

public class MatchPriceBean {
    /**
     * name : 冷却液
     */

    private String name;
    /**
     * price4s : 158.98
     */

    private String price4s;
    /**
     * priceShop : 150.98
     */

    private String priceShop;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prices are kept as strings, so callers must parse them to numbers before any arithmetic.
     */
    public String getPrice4s() {
        return price4s;
    }

    public void setPrice4s(String price4s) {
        this.price4s = price4s;
    }

    public String getPriceShop() {
        return priceShop;
    }

    public void setPriceShop(String priceShop) {
        this.priceShop = priceShop;
    }
}
