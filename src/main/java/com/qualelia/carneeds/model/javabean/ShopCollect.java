/*
 * Read-only record of one saved shop: id, name, address, picture and rank strings. With no
 * setters, the private fields are filled only by reflection and otherwise stay null.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 收藏的门店bean
 */
public class ShopCollect {

    private String shopId;
    private String name;
    private String address;
    private String pic;
    private String rank;

    public String getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPic() {
        return pic;
    }

    public String getRank() {
        return rank;
    }
}
