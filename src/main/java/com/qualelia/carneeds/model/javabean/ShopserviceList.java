/*
 * Describes one shop service with id, name, list price and discounted price as strings, plus a
 * selection flag.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 门店的一项洗车 / 美容服务bean
 */
public class ShopserviceList {

    private String projectId;
    private String name;
    //原价 (划线显示)
    private String price;
    //现价
    private String discount;
    //是否选中 (不在服务端数据中)
    private boolean isCheck;

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Only the selection flag has a setter. It defaults to false, while the other fields are
     * read-only here.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
