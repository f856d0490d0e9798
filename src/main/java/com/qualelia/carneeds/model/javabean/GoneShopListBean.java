/*
 * Read-only holder for a visited shop's icon, name and address, exposing only getters.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 去过的店bean
 */
public class GoneShopListBean {

    private String icon;
    private String name;
    private String address;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
