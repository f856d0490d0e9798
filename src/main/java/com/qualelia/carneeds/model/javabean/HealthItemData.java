/*
 * Read-only holder for one maintenance project offer: project, goods brand and goods ids and
 * names, quantity, price, discount and labour price, all as strings. It also carries a nested
 * HealthItemData named bear, returned by getBear, so one instance can link to another of the same
 * type.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 保养项目及价格bean: 各项目用 "," 分隔, 同一项目的可选商品用 "#" 分隔
 */
public class HealthItemData {

    private String projectId;
    private String projectName;
    private String goodsBrandId;
    private String goodsBrandName;
    private String goodsId;
    private String goodsName;
    private String goodsNum;
    private String price;
    private String discount;
    private String workPrice;
    /**
     * Returned as stored by getBear, which gives null if it was never set.
     */
    private HealthItemData bear;

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getGoodsBrandId() {
        return goodsBrandId;
    }

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getWorkPrice() {
        return workPrice;
    }

    public HealthItemData getBear() {
        return bear;
    }
}
