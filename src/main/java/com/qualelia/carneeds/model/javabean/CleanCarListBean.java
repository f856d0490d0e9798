/*
 * Read-only string holder for a shop listing, exposing id, name, address, picture, prices,
 * distance, rank and coordinates through getters only. Equality and hash code depend on shopId
 * alone, so two beans for the same shop count as equal even when their other fields differ, and
 * all beans with a null shopId equal each other.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 洗车 / 美容 / 保养 门店列表bean
 */
public class CleanCarListBean {

    private String shopId;
    private String name;
    private String address;
    private String pic;
    private String price;
    private String discount;
    private String distance;
    private String rank;
    private String latitude;
    private String longitude;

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

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDistance() {
        return distance;
    }

    public String getRank() {
        return rank;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    // 同一门店 (shopId 相同) 视为相等, 地图列表据此去重
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is also false for null, so equals(null) returns false.
        if (!(o instanceof CleanCarListBean)) {
            return false;
        }
        String id = ((CleanCarListBean) o).shopId;
        // Null-safe: two null ids are equal, while a null and a non-null id are not.
        return shopId == null ? id == null : shopId.equals(id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating all null ids as one key.
        return shopId == null ? 0 : shopId.hashCode();
    }
}
