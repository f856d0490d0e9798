/*
 * Holds one product row inside a maintenance project: project, brand and goods ids and names,
 * quantity, price, discount, a display array and a selection flag. The getters and setters pass
 * values through unchanged. They do no checks or conversion, so any parsing of goodsNum, price or
 * discount is left to callers.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 保养项目中的一个商品bean
 */
public class HealthTableItem {

    private String projectId;
    private String projectName;
    private String goodsBrandId;
    private String goodsBrandName;
    private String goodsId;
    private String goodsName;
    /**
     * The quantity is kept as text and never parsed here, so a non-numeric value only shows up
     * where a caller converts it.
     */
    private String goodsNum;
    /**
     * Both price and discount stay as strings with no enforced format, and any arithmetic on them
     * happens outside this bean.
     */
    private String price;
    private String discount;
    //显示的文字 "品牌 商品"
    private String[] item;
    //是否选中, 默认选中 (见 defaultItemChoose)
    private boolean isCheck = true;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getGoodsBrandId() {
        return goodsBrandId;
    }

    public void setGoodsBrandId(String goodsBrandId) {
        this.goodsBrandId = goodsBrandId;
    }

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public void setGoodsBrandName(String goodsBrandName) {
        this.goodsBrandName = goodsBrandName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * Returns the stored array itself, so changes made through the returned array show up in this
     * bean.
     */
    public String[] getItem() {
        return item;
    }

    public void setItem(String[] item) {
        this.item = item;
    }

    /**
     * Because of the field initializer, a freshly constructed item counts as selected until
     * setIsCheck(false) is called.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
