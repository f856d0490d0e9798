/*
 * Plain string holder for one car brand entry: id, model name, icon and index. Every field has a
 * getter and a setter, and each starts as null until set.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 车型品牌列表bean (index 为分组字母)
 */
public class CarListBean {

    private String id;
    private String carModel;
    private String icon;
    private String index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
