/*
 * Holds a province name and its index letter as strings, each with a getter and a setter and no
 * other logic.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 省份列表bean (index 为首字母)
 */
public class CityListBean {

    private String index;
    private String provinceName;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
