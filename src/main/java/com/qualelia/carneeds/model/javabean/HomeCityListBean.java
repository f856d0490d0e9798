/*
 * Carries the name of one city as a single string with a getter and setter.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 已开通城市bean
 */
public class HomeCityListBean {

    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
