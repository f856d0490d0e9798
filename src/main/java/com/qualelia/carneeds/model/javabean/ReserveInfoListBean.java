/*
 * Mutable holder for one service line in a booking's detail: a name, a price and a service string,
 * each with a plain getter and setter and no validation.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 预约详情中的服务项目bean
 */
public class ReserveInfoListBean {

    private String name;
    private String price;
    private String service;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
