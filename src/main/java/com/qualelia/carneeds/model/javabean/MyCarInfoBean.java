/*
 * Stores one car's details as sixteen string fields with getters and setters, and makes them
 * Parcelable so a car can travel inside an Intent or Bundle. writeToParcel and the Parcel
 * constructor move the same sixteen strings in the same order, and CREATOR is the entry point
 * Android uses to rebuild an instance. toString prints every field for logging. Any field added
 * later has to be written, read and printed in all three places, or unparceled objects come back
 * with fields shifted or missing.
 */
package com.qualelia.carneeds.model.javabean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCarInfoBean implements Parcelable {

    /**
     * city : 成都市
     * roomNum : 1281
     * carId : iuoiuoiuoiuoi
     * roadDistance : 233000
     * roadTime : 2016-09-09
     * province : 四川
     * brandId : 95
     * brandName : 奔驰
     * childBrandId : 6GF54
     * childBrandName : 奔驰V级
     * modelId : 5FGHGY6F6G
     * modelName : 定欧洲版V180
     * pic : false
     * transmission : 自动变速箱
     */

    private String city;
    private String carNum;
    private String roomNum;
    private String carId;
    private String roadDistance;
    private String roadTime;
    private String province;
    private String brandId;
    private String brandName;
    private String childBrandId;
    private String childBrandName;
    private String modelId;
    private String modelName;
    private String pic;
    private String transmission;
    private String engineNum;

    public String getEngineNum() {
        return engineNum;
    }

    public void setEngineNum(String engineNum) {
        this.engineNum = engineNum;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getRoadDistance() {
        return roadDistance;
    }

    public void setRoadDistance(String roadDistance) {
        this.roadDistance = roadDistance;
    }

    public String getRoadTime() {
        return roadTime;
    }

    public void setRoadTime(String roadTime) {
        this.roadTime = roadTime;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getChildBrandId() {
        return childBrandId;
    }

    public void setChildBrandId(String childBrandId) {
        this.childBrandId = childBrandId;
    }

    public String getChildBrandName() {
        return childBrandName;
    }

    public void setChildBrandName(String childBrandName) {
        this.childBrandName = childBrandName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    /**
     * Returns the same static CREATOR instance, for callers that prefer a method over the field.
     */
    public static Creator<MyCarInfoBean> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, and no file descriptors travel in the
        // parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.carNum);
        dest.writeString(this.roomNum);
        dest.writeString(this.carId);
        dest.writeString(this.roadDistance);
        dest.writeString(this.roadTime);
        dest.writeString(this.province);
        dest.writeString(this.brandId);
        dest.writeString(this.brandName);
        dest.writeString(this.childBrandId);
        dest.writeString(this.childBrandName);
        dest.writeString(this.modelId);
        dest.writeString(this.modelName);
        dest.writeString(this.pic);
        dest.writeString(this.transmission);
        dest.writeString(this.engineNum);
    }

    /**
     * The no-argument constructor builds an empty bean to be filled through setters, with every
     * field null.
     */
    public MyCarInfoBean() {
    }

    /**
     * Reads back in writeToParcel's order. Swapping two lines would, for example, put the car
     * number into city without any error.
     */
    public MyCarInfoBean(Parcel in) {
        this.city = in.readString();
        this.carNum = in.readString();
        this.roomNum = in.readString();
        this.carId = in.readString();
        this.roadDistance = in.readString();
        this.roadTime = in.readString();
        this.province = in.readString();
        this.brandId = in.readString();
        this.brandName = in.readString();
        this.childBrandId = in.readString();
        this.childBrandName = in.readString();
        this.modelId = in.readString();
        this.modelName = in.readString();
        this.pic = in.readString();
        this.transmission = in.readString();
        // engineNum is written last and so must be read last.
        this.engineNum = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR by reflection when unparceling.
     * Without it, reading the bean from a Parcel or from Intent extras fails.
     */
    public static final Parcelable.Creator<MyCarInfoBean> CREATOR = new Parcelable.Creator<MyCarInfoBean>() {
        @Override
        public MyCarInfoBean createFromParcel(Parcel source) {
            return new MyCarInfoBean(source);
        }

        @Override
        public MyCarInfoBean[] newArray(int size) {
            return new MyCarInfoBean[size];
        }
    };

    @Override
    public String toString() {
        // Lists all sixteen fields in the parceling order. Null fields print as null.
        return "MyCarInfoBean{" +
                "city='" + city + '\'' +
                ", carNum='" + carNum + '\'' +
                ", roomNum='" + roomNum + '\'' +
                ", carId='" + carId + '\'' +
                ", roadDistance='" + roadDistance + '\'' +
                ", roadTime='" + roadTime + '\'' +
                ", province='" + province + '\'' +
                ", brandId='" + brandId + '\'' +
                ", brandName='" + brandName + '\'' +
                ", childBrandId='" + childBrandId + '\'' +
                ", childBrandName='" + childBrandName + '\'' +
                ", modelId='" + modelId + '\'' +
                ", modelName='" + modelName + '\'' +
                ", pic='" + pic + '\'' +
                ", transmission='" + transmission + '\'' +
                ", engineNum='" + engineNum + '\'' +
                '}';
    }
}
