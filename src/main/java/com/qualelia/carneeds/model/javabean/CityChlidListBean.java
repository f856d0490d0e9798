/*
 * Holds one city name, read and written through a single getter and setter.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 城市列表子项bean
 */
public class CityChlidListBean {

    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
