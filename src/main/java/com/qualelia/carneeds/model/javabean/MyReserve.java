/*
 * Holds one booking as strings: ids, shop name, date, time, service names, type, prices and goods
 * names, all exposed through getters only. It implements Parcelable so a booking can pass between
 * Android components. writeToParcel writes the nine fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.qualelia.carneeds.model.javabean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的预约bean: date 为 "yyyy-MM-dd", time 为 "HH:mm:ss";
 * serviceName / price / goodsName 为 "#" 连接的各服务项目
 */
public class MyReserve implements Parcelable {

    private String bookingId;
    private String shopId;
    private String shopName;
    private String date;
    private String time;
    private String serviceName;
    private String serviceType;
    private String price;
    private String goodsName;

    public String getBookingId() {
        return bookingId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getPrice() {
        return price;
    }

    public String getGoodsName() {
        return goodsName;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly. Adding,
        // removing or reordering a field on one side without the other shifts every later value
        // into the wrong field.
        dest.writeString(this.bookingId);
        dest.writeString(this.shopId);
        dest.writeString(this.shopName);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.serviceName);
        dest.writeString(this.serviceType);
        dest.writeString(this.price);
        dest.writeString(this.goodsName);
    }

    public MyReserve() {
    }

    /**
     * Reads the strings in the exact sequence writeToParcel wrote them, and readString brings a
     * null field back as null.
     */
    protected MyReserve(Parcel in) {
        this.bookingId = in.readString();
        this.shopId = in.readString();
        this.shopName = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.serviceName = in.readString();
        this.serviceType = in.readString();
        this.price = in.readString();
        this.goodsName = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild MyReserve objects from a
     * Parcel. newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<MyReserve> CREATOR = new Parcelable.Creator<MyReserve>() {
        @Override
        public MyReserve createFromParcel(Parcel source) {
            return new MyReserve(source);
        }

        @Override
        public MyReserve[] newArray(int size) {
            return new MyReserve[size];
        }
    };
}
