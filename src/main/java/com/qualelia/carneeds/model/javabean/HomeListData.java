/*
 * Read-only record of one storefront: id, picture, name, address and rank strings. With no setters
 * or constructor arguments, the private fields are filled only by reflection and otherwise stay
 * null.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 首页金牌门店bean
 */
public class HomeListData {

    private String shopId;
    private String pic;
    private String name;
    private String address;
    private String rank;

    public String getShopId() {
        return shopId;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRank() {
        return rank;
    }
}
