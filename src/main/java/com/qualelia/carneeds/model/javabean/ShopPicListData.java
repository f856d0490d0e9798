/*
 * Wraps one shop picture reference and makes it Parcelable, so lists of pictures can be passed
 * between Android components.
 */
package com.qualelia.carneeds.model.javabean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门店图片bean
 */
public class ShopPicListData implements Parcelable {

    private String pic;

    public String getPic() {
        return pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the only value the Parcel constructor reads back, so the two
        // methods must stay in step.
        dest.writeString(this.pic);
    }

    public ShopPicListData() {
    }

    protected ShopPicListData(Parcel in) {
        this.pic = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ShopPicListData> CREATOR = new Parcelable.Creator<ShopPicListData>() {
        @Override
        public ShopPicListData createFromParcel(Parcel source) {
            return new ShopPicListData(source);
        }

        @Override
        public ShopPicListData[] newArray(int size) {
            return new ShopPicListData[size];
        }
    };
}
