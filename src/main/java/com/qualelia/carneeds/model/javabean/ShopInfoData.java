/*
 * Holds the details of one shop: contact data, address parts, opening times, coordinates, flags,
 * rank, and nested staff and image lists. Every field is a string except the two lists. Only rank
 * has a setter, and toString prints every field except rank for logging. The list getters return
 * the stored lists themselves, not copies.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoData {
    private String name;
    private String intro;
    private String contactTel;
    private String contactManager;
    private String province;
    private String city;
    private String area;
    private String address;
    private String parkingNum;
    private String timeStart;
    private String timeEnd;
    private String pic;
    /**
     * Coordinates are kept as strings, so callers must convert them before any numeric or map use.
     */
    private String latitude;
    private String longitude;
    private String provideService;
    /**
     * The booking and favorite flags are strings too, so any check on them compares text rather
     * than booleans.
     */
    private String isBooking;
    private String isFavorite;
    private String rank;
    private List<ShopInfoItemBean> staffList;
    private ArrayList<ShopPicListData> imgList;

    /**
     * rank is the only field that can change after the object is built, through setRank.
     */
    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getContactTel() {
        return contactTel;
    }

    public String getContactManager() {
        return contactManager;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getParkingNum() {
        return parkingNum;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public String getPic() {
        return pic;
    }

    public String getProvideService() {
        return provideService;
    }

    public String getIsBooking() {
        return isBooking;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    /**
     * Returns the stored list reference, so changes made by callers show up in this object.
     */
    public List<ShopInfoItemBean> getStaffList() {
        return staffList;
    }

    public ArrayList<ShopPicListData> getImgList() {
        return imgList;
    }

    @Override
    public String toString() {
        // Concatenates every field except rank. The lists print through their own toString, and a
        // null list prints as null.
        return "ShopInfoData{" +
                "name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", contactTel='" + contactTel + '\'' +
                ", contactManager='" + contactManager + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", address='" + address + '\'' +
                ", parkingNum='" + parkingNum + '\'' +
                ", timeStart='" + timeStart + '\'' +
                ", timeEnd='" + timeEnd + '\'' +
                ", pic='" + pic + '\'' +
                ", provideService='" + provideService + '\'' +
                ", isBooking='" + isBooking + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", staffList=" + staffList +
                ", imgList=" + imgList +
                '}';
    }
}
